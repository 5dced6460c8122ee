// Stand-in for the game's InventoryMenu: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.inventory;

/** The player's inventory screen on the server; the stand-in has no client copy to sync. */
public class InventoryMenu {
    public void broadcastChanges() {
    }
}
