/*
 * Server-to-client message that opens the golden timer configuration screen with a block position
 * and its delay, duration, cooldown and repeat mode. The codec uses the same field order as
 * GoldenTimerConfigPayload. On the client only, handle reflectively calls the screen's static open
 * method on the main thread.
 */
package net.mcreator.upgun.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GoldenTimerOpenPayload(BlockPos pos,
        int delay, int duration, int cooldown, int repeatMode) implements CustomPacketPayload {

    public static final Type<GoldenTimerOpenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("up_gun", "golden_timer_open"));

    public static final StreamCodec<FriendlyByteBuf, GoldenTimerOpenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The field order must match the read lambda below, or the decoded values shift
                // into the wrong fields.
                buf.writeBlockPos(p.pos);
                buf.writeVarInt(p.delay);
                buf.writeVarInt(p.duration);
                buf.writeVarInt(p.cooldown);
                buf.writeVarInt(p.repeatMode);
            },
            buf -> new GoldenTimerOpenPayload(buf.readBlockPos(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<GoldenTimerOpenPayload> type() {
        return TYPE;
    }

    public static void handle(GoldenTimerOpenPayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) {
                return;
            }
            // Looked up reflectively so client-only classes are never loaded on the server.
            try {
                Class<?> c = Class.forName("net.mcreator.upgun.client.screens.GoldenTimerConfigScreen");
                // The int.class entries match primitive int parameters; a screen method declared
                // with boxed Integer parameters would not be found, and the screen would silently
                // not open.
                c.getMethod("open", BlockPos.class,
                        int.class, int.class, int.class, int.class)
                        .invoke(null, p.pos, p.delay, p.duration, p.cooldown, p.repeatMode);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
