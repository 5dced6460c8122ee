/*
 * Carries a long mask and two nine-entry tick arrays from server to client for the ability HUD.
 * The compact constructor normalizes both arrays, so write can always index nine entries. read
 * rebuilds the arrays from the wire in the same order. handle then forwards the values, on the
 * client's main thread, to a static setter that it finds by reflection.
 */
package net.mcreator.upgun.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AbilityHudPayload(long mask, int[] remainingTicks, int[] totalTicks)
        implements CustomPacketPayload {
    public static final Type<AbilityHudPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "ability_hud"));

    public static final StreamCodec<FriendlyByteBuf, AbilityHudPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> write(buf, payload), AbilityHudPayload::read);

    private static final int SLOT_COUNT = 9;

    /**
     * Runs for every construction, including the one in read, so a shorter array is zero-padded, a
     * longer one is truncated and null becomes nine zeros; e.g. {5, -3} becomes {5, 0, 0, 0, 0, 0,
     * 0, 0, 0}.
     */
    public AbilityHudPayload {
        remainingTicks = normalized(remainingTicks);
        totalTicks = normalized(totalTicks);
    }

    @Override
    public Type<AbilityHudPayload> type() {
        return TYPE;
    }

    /**
     * The wire layout is the varlong mask followed by nine interleaved (remaining, total) pairs,
     * and read must consume them in exactly this order.
     */
    private static void write(FriendlyByteBuf buf, AbilityHudPayload payload) {
        buf.writeVarLong(payload.mask);
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            buf.writeVarInt(payload.remainingTicks[slot]);
            buf.writeVarInt(payload.totalTicks[slot]);
        }
    }

    private static AbilityHudPayload read(FriendlyByteBuf buf) {
        long mask = buf.readVarLong();
        int[] remaining = new int[SLOT_COUNT];
        int[] totals = new int[SLOT_COUNT];
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // The constructor clamps again, so a negative count read from the buffer ends up as
            // zero either way.
            remaining[slot] = Math.max(0, buf.readVarInt());
            totals[slot] = Math.max(0, buf.readVarInt());
        }
        return new AbilityHudPayload(mask, remaining, totals);
    }

    // Copies into a fixed-size array and clamps negative values to zero.
    private static int[] normalized(int[] values) {
        int[] result = new int[SLOT_COUNT];
        if (values != null) {
            System.arraycopy(values, 0, result, 0, Math.min(values.length, SLOT_COUNT));
        }
        for (int slot = 0; slot < result.length; slot++) {
            result[slot] = Math.max(0, result[slot]);
        }
        return result;
    }

    public static void handle(AbilityHudPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Outside a client distribution the work is dropped before any client class is named.
            if (!FMLEnvironment.dist.isClient()) {
                return;
            }
            // Looked up reflectively so client-only classes are never loaded on the server.
            try {
                Class<?> client = Class.forName("net.mcreator.upgun.client.UpGunModKeyMappings");
                // A missing class or method, or an exception thrown by the setter itself, lands in
                // the empty catch, so the update is silently dropped.
                client.getMethod("setAbilityHud", long.class, int[].class, int[].class)
                        .invoke(null, payload.mask, payload.remainingTicks, payload.totalTicks);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
