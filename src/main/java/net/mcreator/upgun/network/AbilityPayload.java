/*
 * Client-to-server request to activate the ability in a numbered slot. The slot travels as a
 * single varint, and the handler passes it to AbilityManager on the server thread.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.ability.AbilityManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AbilityPayload(int slot) implements CustomPacketPayload {
    public static final Type<AbilityPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "ability"));

    public static final StreamCodec<FriendlyByteBuf, AbilityPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AbilityPayload::slot,
                    AbilityPayload::new);

    @Override
    public Type<AbilityPayload> type() {
        return TYPE;
    }

    public static void handle(AbilityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only slots 1 through 9 from a server-side player reach AbilityManager, so slot
            // numbers here are 1-based; 0, 10 or negative values are ignored without any reply.
            if (context.player() instanceof ServerPlayer player && payload.slot >= 1
                    && payload.slot <= 9) {
                AbilityManager.activate(player, payload.slot);
            }
        });
    }
}
