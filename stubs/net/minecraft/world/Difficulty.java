// Stand-in for the game's Difficulty: only what Up Gun calls (see README, stubs/).
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
