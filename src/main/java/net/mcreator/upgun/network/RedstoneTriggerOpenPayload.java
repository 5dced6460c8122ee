/*
 * Carries the same four values as the config request, but is acted on only by a client: it opens
 * the trigger configuration screen pre-filled with a position, distance, direction mask and
 * activation mode. Fields are written and read in declaration order.
 */
package net.mcreator.upgun.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RedstoneTriggerOpenPayload(BlockPos pos, int distance, int directionMask, int activationMode) implements CustomPacketPayload {
	public static final Type<RedstoneTriggerOpenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "redstone_trigger_open"));
	public static final StreamCodec<FriendlyByteBuf, RedstoneTriggerOpenPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
		buf.writeBlockPos(payload.pos);
		buf.writeVarInt(payload.distance);
		buf.writeVarInt(payload.directionMask);
		buf.writeVarInt(payload.activationMode);
	}, buf -> new RedstoneTriggerOpenPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

	@Override
	public Type<RedstoneTriggerOpenPayload> type() {
		return TYPE;
	}

	/**
	 * On the main thread and only on a client, resolves the screen's static open(BlockPos, int,
	 * int, int) by name. The parameter types must match exactly or getMethod fails, and that
	 * failure, like any other reflective one, is ignored.
	 */
	public static void handle(RedstoneTriggerOpenPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!FMLEnvironment.dist.isClient()) return;
			try {
				Class<?> screen = Class.forName("net.mcreator.upgun.client.screens.RedstoneTriggerConfigScreen");
				screen.getMethod("open", BlockPos.class, int.class, int.class, int.class).invoke(null, payload.pos, payload.distance, payload.directionMask, payload.activationMode);
			} catch (ReflectiveOperationException ignored) {
			}
		});
	}
}
