// Stand-in for the game's Options: only what Up Gun calls (see README, stubs/).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** Client settings; keyMappings holds every mapping that receives key presses. */
public class Options {
    public boolean hideGui;
    public int fov = 70;
    public final KeyMapping keyAttack = new KeyMapping("key.attack", true, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", true, 1, "key.categories.gameplay");
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping keyCommand = new KeyMapping("key.command", 47, "key.categories.multiplayer");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack, keyUse, keyChat, keyCommand));
}
