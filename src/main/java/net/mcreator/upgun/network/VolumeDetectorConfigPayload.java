/*
 * Carries new settings for a volume detector block from the client to the server: the block
 * position, two corner points, a direction mask and two mode values. The codec writes and reads
 * the fields in identical order. On the server, the handler checks that the sender is a server
 * player within reach, then looks up the block entity at the given position and passes every value
 * to its configure method. A position that does not hold a volume detector is ignored, and the
 * numeric values are passed on without clamping.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.block.entity.VolumeDetectorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VolumeDetectorConfigPayload(BlockPos pos, double x1, double y1, double z1, double x2, double y2, double z2, int directionMask, int entityMode, int activationMode) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VolumeDetectorConfigPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "volume_detector_config"));
    public static final StreamCodec<FriendlyByteBuf, VolumeDetectorConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBlockPos(payload.pos);
                // All six coordinates share one type, so swapping two of them here or in the
                // reader would not fail; it would silently move the corners.
                buffer.writeDouble(payload.x1); buffer.writeDouble(payload.y1); buffer.writeDouble(payload.z1);
                buffer.writeDouble(payload.x2); buffer.writeDouble(payload.y2); buffer.writeDouble(payload.z2);
                buffer.writeVarInt(payload.directionMask); buffer.writeVarInt(payload.entityMode); buffer.writeVarInt(payload.activationMode);
            },
            buffer -> new VolumeDetectorConfigPayload(buffer.readBlockPos(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));

    @Override public CustomPacketPayload.Type<VolumeDetectorConfigPayload> type() { return TYPE; }

    public static void handle(VolumeDetectorConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only players within 8 blocks of the detector may reconfigure it
            if (!(context.player() instanceof ServerPlayer player) || player.distanceToSqr(payload.pos.getCenter()) > 64D) return;
            // The lookup uses the sender's own level, so the position is resolved in the dimension
            // the player is in, and it runs only after the squared distance check, where 64 is 8
            // squared.
            if (player.level().getBlockEntity(payload.pos) instanceof VolumeDetectorBlockEntity detector) {
                detector.configure(payload.x1, payload.y1, payload.z1, payload.x2, payload.y2, payload.z2, payload.directionMask, payload.entityMode, payload.activationMode);
            }
        });
    }
}
