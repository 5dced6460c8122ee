/*
 * Carries a volume detector's current settings from the server to the client so the configuration
 * screen opens with them filled in. It has the same ten fields, in the same wire order, as the
 * config payload that travels from client to server. The handler runs on the main thread, returns
 * at once outside the client distribution, and calls the screen's static open method by
 * reflection.
 */
package net.mcreator.upgun.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VolumeDetectorOpenPayload(BlockPos pos, double x1, double y1, double z1, double x2, double y2, double z2, int directionMask, int entityMode, int activationMode) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VolumeDetectorOpenPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "volume_detector_open"));
    public static final StreamCodec<FriendlyByteBuf, VolumeDetectorOpenPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBlockPos(payload.pos);
                buffer.writeDouble(payload.x1); buffer.writeDouble(payload.y1); buffer.writeDouble(payload.z1);
                buffer.writeDouble(payload.x2); buffer.writeDouble(payload.y2); buffer.writeDouble(payload.z2);
                // The read lambda below must take the fields in exactly this order; the six
                // doubles share one type, so swapping any two would silently exchange corners or
                // axes.
                buffer.writeVarInt(payload.directionMask); buffer.writeVarInt(payload.entityMode); buffer.writeVarInt(payload.activationMode);
            },
            buffer -> new VolumeDetectorOpenPayload(buffer.readBlockPos(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));

    @Override public CustomPacketPayload.Type<VolumeDetectorOpenPayload> type() { return TYPE; }

    public static void handle(VolumeDetectorOpenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            // Screen class is looked up reflectively so this payload class stays loadable on a dedicated server
            try {
                Class<?> c = Class.forName("net.mcreator.upgun.client.screens.VolumeDetectorConfigScreen");
                // getMethod needs the ten parameter types in declaration order, as primitive
                // double and int; a mismatch raises NoSuchMethodException, which the catch below
                // swallows, so the screen simply does not open.
                c.getMethod("open", BlockPos.class, double.class, double.class, double.class, double.class, double.class, double.class, int.class, int.class, int.class).invoke(null, payload.pos, payload.x1, payload.y1, payload.z1, payload.x2, payload.y2, payload.z2, payload.directionMask, payload.entityMode, payload.activationMode);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
