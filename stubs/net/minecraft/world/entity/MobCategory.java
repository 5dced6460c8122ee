// Stand-in for the game's MobCategory: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
