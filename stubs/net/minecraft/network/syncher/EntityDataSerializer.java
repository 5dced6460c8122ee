// Stand-in for the game's EntityDataSerializer: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.syncher;

/** The value type of a synched entity data entry (no bytes are written in the stand-in). */
public record EntityDataSerializer<T>(String name) {
}
