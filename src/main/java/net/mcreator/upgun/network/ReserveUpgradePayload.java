/*
 * Client-to-server request carrying one slot number as a var-int. On the main thread, and only
 * when the sender is a server player, the handler forwards the slot unchanged to
 * UpGunGameManager.reserveUpgrade, so any check on the slot value happens there.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.UpGunGameManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ReserveUpgradePayload(int slot) implements CustomPacketPayload {
	public static final Type<ReserveUpgradePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "reserve_upgrade"));
	public static final StreamCodec<FriendlyByteBuf, ReserveUpgradePayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> buf.writeVarInt(payload.slot), buf -> new ReserveUpgradePayload(buf.readVarInt()));

	@Override
	public Type<ReserveUpgradePayload> type() {
		return TYPE;
	}

	public static void handle(ReserveUpgradePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				UpGunGameManager.reserveUpgrade(player, payload.slot);
			}
		});
	}
}
