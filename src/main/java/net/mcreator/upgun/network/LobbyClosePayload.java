/*
 * Server-to-client message that closes the lobby participation screen and passes it a message
 * string. On the client only, handle reflectively calls the screen's static closeLobby method on
 * the main thread.
 */
package net.mcreator.upgun.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LobbyClosePayload(String message) implements CustomPacketPayload {

    public static final Type<LobbyClosePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "lobby_close"));

    /**
     * A message over 256 characters makes writeUtf throw when encoding, and readUtf rejects one on
     * decode. There is no null substitution here, so message must be non-null when sent.
     */
    public static final StreamCodec<FriendlyByteBuf, LobbyClosePayload> STREAM_CODEC =
            StreamCodec.of((buffer, payload) -> buffer.writeUtf(payload.message, 256),
                    buffer -> new LobbyClosePayload(buffer.readUtf(256)));

    @Override
    public Type<LobbyClosePayload> type() {
        return TYPE;
    }

    public static void handle(LobbyClosePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) {
                return;
            }
            // Looked up reflectively so client-only classes are never loaded on the server.
            try {
                Class<?> screen = Class.forName("net.mcreator.upgun.client.screens.UpGunParticipationScreen");
                // A failed lookup, or an exception thrown by closeLobby, is swallowed, so the
                // screen stays as it was.
                screen.getMethod("closeLobby", String.class).invoke(null, payload.message);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
