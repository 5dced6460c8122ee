// Stand-in for the game's Input: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.player;

/** The movement keys a player's client last reported as held. */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
    public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
}
