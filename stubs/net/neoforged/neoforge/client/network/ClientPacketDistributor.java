// Stand-in for the game's ClientPacketDistributor: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads from the local client to the server, as its ServerPlayer. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return;
        NetworkRegistry.deliverToServer(player.serverPlayer(), payload);
        for (CustomPacketPayload more : payloads)
            NetworkRegistry.deliverToServer(player.serverPlayer(), more);
    }
}
