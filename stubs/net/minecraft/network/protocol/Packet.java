// Stand-in for the game's Packet: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.protocol;

/** A vanilla packet for listener type T; sent in-process, never serialized. */
public interface Packet<T> {
}
