// Stand-in for the game's Orientation: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level.redstone;

/** The direction of a neighbour update; Up Gun always passes null and the stand-in ignores it. */
public final class Orientation {
    private Orientation() {
    }
}
