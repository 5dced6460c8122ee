// Stand-in for the game's LanguageManager: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.resources.language;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * The client's language. While connected it is the language the local player's client reports
 * to the server (ServerPlayer.clientInformation()), so client and server agree.
 */
public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.serverPlayer().clientInformation().language() : selected;
    }
}
