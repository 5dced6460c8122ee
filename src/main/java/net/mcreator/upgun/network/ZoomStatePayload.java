/*
 * Carries two flags, whether zoom is allowed and whether it is active, and passes them to the
 * client key-mapping class. The codec writes both booleans in record field order. The handler
 * queues work that returns early outside the client distribution.
 */
package net.mcreator.upgun.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ZoomStatePayload(boolean allowed, boolean active) implements CustomPacketPayload {
	public static final Type<ZoomStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "zoom_state"));
	public static final StreamCodec<FriendlyByteBuf, ZoomStatePayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL,
			ZoomStatePayload::allowed,
			ByteBufCodecs.BOOL,
			ZoomStatePayload::active,
			ZoomStatePayload::new);

	@Override
	public Type<ZoomStatePayload> type() {
		return TYPE;
	}

	public static void handle(final ZoomStatePayload message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!FMLEnvironment.dist.isClient())
				return;
			try {
				// The class is looked up by name, so this file has no compile-time link to client
				// code; if the class or method cannot be found or invoked, the exception is
				// swallowed and the update is dropped.
				Class<?> mappings = Class.forName("net.mcreator.upgun.client.UpGunModKeyMappings");
				mappings.getMethod("setServerZoomState", boolean.class, boolean.class).invoke(null, message.allowed, message.active);
			} catch (ReflectiveOperationException ignored) {
			}
		});
	}
}
