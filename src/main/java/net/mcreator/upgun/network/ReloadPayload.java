package net.mcreator.upgun.network;

import net.mcreator.upgun.game.UpGunGameManager;
import net.mcreator.upgun.reload.GunReloadManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by the reload key. Carries no data; the server checks the held gun itself.
 */
public record ReloadPayload() implements CustomPacketPayload {
	public static final ReloadPayload INSTANCE = new ReloadPayload();
	public static final Type<ReloadPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "reload"));
	public static final StreamCodec<FriendlyByteBuf, ReloadPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<ReloadPayload> type() {
		return TYPE;
	}

	public static void handle(final ReloadPayload message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			// Reloads only count down during a game (GunReloadEvents), so the key does nothing outside one.
			if (context.player() instanceof ServerPlayer player && UpGunGameManager.isGameRunning())
				GunReloadManager.startReload(player);
		});
	}
}
