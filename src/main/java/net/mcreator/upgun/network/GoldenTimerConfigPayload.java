/*
 * Client-to-server submission of a golden timer's settings: a position plus delay, duration,
 * cooldown and repeat mode as varints. On the server thread the handler checks that the sender is
 * within 8 blocks and that a GoldenTimerBlockEntity sits at the position. It then hands the four
 * values to that entity's configure method.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.block.entity.GoldenTimerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GoldenTimerConfigPayload(BlockPos pos,
        int delay, int duration, int cooldown, int repeatMode) implements CustomPacketPayload {

    public static final Type<GoldenTimerConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("up_gun", "golden_timer_config"));

    public static final StreamCodec<FriendlyByteBuf, GoldenTimerConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Written in the same order as the read lambda and as GoldenTimerOpenPayload.
                // Varints keep small values to one byte, but a negative value takes five.
                buf.writeBlockPos(p.pos);
                buf.writeVarInt(p.delay);
                buf.writeVarInt(p.duration);
                buf.writeVarInt(p.cooldown);
                buf.writeVarInt(p.repeatMode);
            },
            buf -> new GoldenTimerConfigPayload(buf.readBlockPos(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<GoldenTimerConfigPayload> type() {
        return TYPE;
    }

    public static void handle(GoldenTimerConfigPayload p, IPayloadContext context) {
        // Squared distance is compared with 64.0 (8 squared), which avoids a square root; e.g. a
        // player 9 blocks away gives 81 and is rejected.
        context.enqueueWork(() -> {
            // Only accept changes from a player within 8 blocks of the timer block.
            if (!(context.player() instanceof ServerPlayer player)
                    || player.distanceToSqr(p.pos.getCenter()) > 64.0)
                return;

            // The lookup uses the sender's own level. Nothing here bounds the four integers, so
            // their ranges are left to configure.
            if (player.level().getBlockEntity(p.pos) instanceof GoldenTimerBlockEntity timer) {
                timer.configure(p.delay, p.duration, p.cooldown, p.repeatMode);
            }
        });
    }
}
