/*
 * Fieldless signal that asks a client to open the specialization selection screen.
 */
package net.mcreator.upgun.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpecializationPromptPayload() implements CustomPacketPayload {
	public static final SpecializationPromptPayload INSTANCE = new SpecializationPromptPayload();
	public static final Type<SpecializationPromptPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "specialization_prompt"));
	/**
	 * StreamCodec.unit writes no bytes and always decodes to the shared INSTANCE, since the record
	 * has no state.
	 */
	public static final StreamCodec<FriendlyByteBuf, SpecializationPromptPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<SpecializationPromptPayload> type() {
		return TYPE;
	}

	/**
	 * Runs on the main thread only on a client and calls the screen's static no-argument open,
	 * found by name; if the class or method is absent or the call throws, the signal is ignored.
	 */
	public static void handle(SpecializationPromptPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!FMLEnvironment.dist.isClient()) return;
			try {
				Class<?> screen = Class.forName("net.mcreator.upgun.client.screens.UpGunSpecializationScreen");
				screen.getMethod("open").invoke(null);
			} catch (ReflectiveOperationException ignored) {
			}
		});
	}
}
