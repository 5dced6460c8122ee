// Stand-in for the game's ClientboundClearTitlesPacket: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundClearTitlesPacket(boolean resetTimes) implements Packet<ClientGamePacketListener> {
}
