/*
 * Client-to-server request naming a lobby team action and its argument as two strings, limited by
 * the codec to 24 and 32 characters. On the main thread the handler forwards them unchanged to
 * UpGunGameManager.handleLobbyTeamAction for the sending player, and that method decides which
 * strings are valid.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.UpGunGameManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LobbyTeamActionPayload(String action, String value) implements CustomPacketPayload {
	public static final Type<LobbyTeamActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "lobby_team_action"));
	public static final StreamCodec<FriendlyByteBuf, LobbyTeamActionPayload> STREAM_CODEC = StreamCodec.of(
			(buf, payload) -> {
				buf.writeUtf(payload.action, 24);
				buf.writeUtf(payload.value, 32);
			},
			buf -> new LobbyTeamActionPayload(buf.readUtf(24), buf.readUtf(32))
	);

	@Override
	public Type<LobbyTeamActionPayload> type() {
		return TYPE;
	}

	public static void handle(LobbyTeamActionPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			// Only acts when the sender is a server-side player, so receiving this on a client
			// does nothing.
			if (context.player() instanceof ServerPlayer player) {
				UpGunGameManager.handleLobbyTeamAction(player, payload.action, payload.value);
			}
		});
	}
}
