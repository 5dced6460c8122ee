// Stand-in for the game's ServerGamePacketListenerImpl: only what Up Gun calls (see README, stubs/).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: vanilla packets sent to it; title texts go to the player's inbox. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title)
            player.inbox.add("title: " + title.text().getString());
    }
}
