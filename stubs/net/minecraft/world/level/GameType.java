// Stand-in for the game's GameType: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
