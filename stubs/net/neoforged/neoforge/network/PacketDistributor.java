// Stand-in for NeoForge's PacketDistributor: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Delivery stays in-process through NetworkRegistry, unlike NeoForge, which sends over the
        // player's connection.
        NetworkRegistry.deliverToClient(player, payload);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliverToClient(player, more);
        }
    }
}
