// Stand-in for the game's InteractionHand: only what Up Gun calls (see README, stubs/).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
