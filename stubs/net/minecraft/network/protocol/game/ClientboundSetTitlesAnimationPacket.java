// Stand-in for the game's ClientboundSetTitlesAnimationPacket: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
}
