// Stand-in for the game's DisplaySlot: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
