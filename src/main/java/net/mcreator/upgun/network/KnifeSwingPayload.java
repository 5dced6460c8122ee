/*
 * Defines an empty client-to-server request to start a knife swing. The codec writes no bytes and
 * always decodes to the shared instance. The handler queues work that calls KnifeItem.startSwing
 * only when the sender is a server player holding the knife in the main hand and that item is off
 * cooldown.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.item.KnifeItem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record KnifeSwingPayload() implements CustomPacketPayload {
	public static final KnifeSwingPayload INSTANCE = new KnifeSwingPayload();
	public static final Type<KnifeSwingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "knife_swing"));
	public static final StreamCodec<FriendlyByteBuf, KnifeSwingPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<KnifeSwingPayload> type() {
		return TYPE;
	}

	public static void handle(final KnifeSwingPayload message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			// The request carries no data, so the server re-checks the held item and the cooldown
			// itself; a request that arrives after the player switched items or while the cooldown
			// runs does nothing.
			if (context.player() instanceof ServerPlayer player
					&& player.getMainHandItem().is(UpGunModItems.KNIFE.get())
					&& !player.getCooldowns().isOnCooldown(player.getMainHandItem())) {
				KnifeItem.startSwing(player);
			}
		});
	}
}
