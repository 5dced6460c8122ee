// Stand-in for the game's Pose: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING,
    SWIMMING
}
