// Stand-in for the game's ItemUseAnimation: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE,
    BOW
}
