// Stand-in for the game's SoundSource: only what Up Gun calls (see README, stubs/).
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
