// Stand-in for the game's InteractionResult: only what Up Gun calls (see README, stubs/).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    FAIL,
    PASS;
}
