// Stand-in for the game's ClientPacketDistributor: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Sends payloads from the local client to the server, as its ServerPlayer; each one is also kept
 * in that player's inbox as "sent: <id> <payload>".
 */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return;
        send(player, payload);
        for (CustomPacketPayload more : payloads)
            send(player, more);
    }

    private static void send(LocalPlayer player, CustomPacketPayload payload) {
        player.serverPlayer().inbox.add("sent: " + payload.type().id() + " " + NetworkRegistry.describe(payload));
        NetworkRegistry.deliverToServer(player.serverPlayer(), payload);
    }
}
