/*
 * Client-to-server request that applies a distance, a direction mask and an activation mode to a
 * redstone trigger block entity at a position. The handler accepts it only from a server player
 * holding the redstone trigger item within 8 blocks of the block's centre. It passes the three
 * integers to configure unchanged, so any range checks on them happen there.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.block.entity.RedstoneTriggerBlockEntity;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RedstoneTriggerConfigPayload(BlockPos pos, int distance, int directionMask, int activationMode) implements CustomPacketPayload {
	public static final Type<RedstoneTriggerConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "redstone_trigger_config"));
	public static final StreamCodec<FriendlyByteBuf, RedstoneTriggerConfigPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
		buf.writeBlockPos(payload.pos);
		buf.writeVarInt(payload.distance);
		buf.writeVarInt(payload.directionMask);
		buf.writeVarInt(payload.activationMode);
	}, buf -> new RedstoneTriggerConfigPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

	@Override
	public Type<RedstoneTriggerConfigPayload> type() {
		return TYPE;
	}

	public static void handle(RedstoneTriggerConfigPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) return;
			if (!player.isHolding(UpGunModItems.REDSTONE_TRIGGER.get())) return;
			// Compares squared distance, so no square root is needed: 64.0 is 8 blocks squared,
			// measured to the block centre, so a player 9 blocks away (81) is refused.
			if (player.distanceToSqr(payload.pos.getX() + 0.5D, payload.pos.getY() + 0.5D, payload.pos.getZ() + 0.5D) > 64.0D) return;
			// If the position holds no block entity of that type, the request is dropped.
			if (player.level().getBlockEntity(payload.pos) instanceof RedstoneTriggerBlockEntity trigger) {
				trigger.configure(payload.distance, payload.directionMask, payload.activationMode);
			}
		});
	}
}
