/*
 * Client-to-server request naming a specialization category as a string of at most 32 characters.
 * On the main thread the handler passes it unchanged, with the sending server player, to
 * UpGunGameManager.chooseSpecialization. Receiving it on a client does nothing because the
 * server-player check fails.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.UpGunGameManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpecializationChoicePayload(String category) implements CustomPacketPayload {
	public static final Type<SpecializationChoicePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "specialization_choice"));
	public static final StreamCodec<FriendlyByteBuf, SpecializationChoicePayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> buf.writeUtf(payload.category, 32), buf -> new SpecializationChoicePayload(buf.readUtf(32)));

	@Override
	public Type<SpecializationChoicePayload> type() {
		return TYPE;
	}

	public static void handle(SpecializationChoicePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				UpGunGameManager.chooseSpecialization(player, payload.category);
			}
		});
	}
}
