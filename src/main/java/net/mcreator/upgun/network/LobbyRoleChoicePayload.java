/*
 * Client-to-server answer to the lobby role prompt. It carries a single boolean, playing, which
 * the handler passes along with the sending player to UpGunGameManager.chooseLobbyRole on the
 * server thread.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.UpGunGameManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LobbyRoleChoicePayload(boolean playing) implements CustomPacketPayload {

    public static final Type<LobbyRoleChoicePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "lobby_role_choice"));

    public static final StreamCodec<FriendlyByteBuf, LobbyRoleChoicePayload> STREAM_CODEC =
            StreamCodec.of((buffer, payload) -> buffer.writeBoolean(payload.playing),
                    buffer -> new LobbyRoleChoicePayload(buffer.readBoolean()));

    @Override
    public Type<LobbyRoleChoicePayload> type() {
        return TYPE;
    }

    public static void handle(LobbyRoleChoicePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a ServerPlayer sender gets through, so the payload does nothing if it arrives
            // elsewhere. There is no distance or state check here, so whether the player may
            // choose is left to chooseLobbyRole.
            if (context.player() instanceof ServerPlayer player) {
                UpGunGameManager.chooseLobbyRole(player, payload.playing);
            }
        });
    }
}
