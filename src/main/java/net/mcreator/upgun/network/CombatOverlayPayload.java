/*
 * Sends a title, a subtitle and a display duration from server to client for a combat overlay. The
 * compact constructor replaces null strings with empty ones and clamps the duration, which bounds
 * the values both before encoding and after decoding. handle then calls a static client setter
 * through reflection.
 */
package net.mcreator.upgun.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CombatOverlayPayload(String title, String subtitle, int durationTicks)
        implements CustomPacketPayload {

    public static final Type<CombatOverlayPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "combat_overlay"));

    public static final StreamCodec<FriendlyByteBuf, CombatOverlayPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // writeUtf with a 128 limit throws if a string is longer, so callers must
                        // keep the title and subtitle within 128 characters; readUtf enforces the
                        // same bound on receipt.
                        buf.writeUtf(payload.title, 128);
                        buf.writeUtf(payload.subtitle, 128);
                        buf.writeVarInt(payload.durationTicks);
                    },
                    buf -> new CombatOverlayPayload(buf.readUtf(128), buf.readUtf(128), buf.readVarInt()));

    public CombatOverlayPayload {
        title = title == null ? "" : title;
        subtitle = subtitle == null ? "" : subtitle;
        // Clamped to 0..200 ticks; e.g. 500 becomes 200 and -5 becomes 0.
        durationTicks = Math.max(0, Math.min(200, durationTicks));
    }

    @Override
    public Type<CombatOverlayPayload> type() {
        return TYPE;
    }

    public static void handle(CombatOverlayPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            // Looked up reflectively so client-only classes are never loaded on the server.
            try {
                Class<?> client = Class.forName("net.mcreator.upgun.client.UpGunModKeyMappings");
                // Any reflective failure, including an exception inside the setter, is swallowed,
                // so the overlay simply does not appear.
                client.getMethod("setCombatOverlay", String.class, String.class, int.class)
                        .invoke(null, payload.title, payload.subtitle, payload.durationTicks);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
