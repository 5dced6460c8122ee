// Stand-in for the game's Abilities: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.player;

/** What a player's game mode allows. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
