/*
 * Server-to-client signal with no data that opens the lobby participation screen. On the client
 * only, the handler reflectively calls the screen's static open method on the main thread.
 */
package net.mcreator.upgun.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LobbyRolePromptPayload() implements CustomPacketPayload {

    /**
     * One shared instance is used for all sends and decodes. StreamCodec.unit writes no bytes and
     * always decodes to INSTANCE.
     */
    public static final LobbyRolePromptPayload INSTANCE = new LobbyRolePromptPayload();

    public static final Type<LobbyRolePromptPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "lobby_role_prompt"));

    public static final StreamCodec<FriendlyByteBuf, LobbyRolePromptPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<LobbyRolePromptPayload> type() {
        return TYPE;
    }

    public static void handle(LobbyRolePromptPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) {
                return;
            }
            // Looked up reflectively so client-only classes are never loaded on the server.
            try {
                Class<?> screen = Class.forName("net.mcreator.upgun.client.screens.UpGunParticipationScreen");
                // A failed lookup, or an exception thrown by open, is swallowed, so the prompt
                // simply does not appear.
                screen.getMethod("open").invoke(null);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
