// Stand-in for the game's ClientGamePacketListener: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.protocol.game;

/** Marks packets the server sends to a client during play. */
public interface ClientGamePacketListener {
}
