// Stand-in for the game's ItemDisplayContext: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    FIXED
}
