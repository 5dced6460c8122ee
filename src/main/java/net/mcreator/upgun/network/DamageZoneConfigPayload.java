/*
 * Client-to-server submission of a damage zone's settings: a block position, two corner
 * coordinates, damage, interval and entity mode. The codec writes and reads the fields in one
 * fixed order, matching DamageZoneOpenPayload field for field. On the server thread the handler
 * checks the sender's distance and then applies the values to the DamageZoneBlockEntity at that
 * position.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.block.entity.DamageZoneBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DamageZoneConfigPayload(BlockPos pos,
        double x1, double y1, double z1, double x2, double y2, double z2,
        float damage, int interval, int entityMode) implements CustomPacketPayload {

    public static final Type<DamageZoneConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("up_gun", "damage_zone_config"));

    public static final StreamCodec<FriendlyByteBuf, DamageZoneConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Field order here must match the read lambda exactly: the position, six
                // fixed-width doubles, a float, then two varints.
                buf.writeBlockPos(p.pos);
                buf.writeDouble(p.x1); buf.writeDouble(p.y1); buf.writeDouble(p.z1);
                buf.writeDouble(p.x2); buf.writeDouble(p.y2); buf.writeDouble(p.z2);
                buf.writeFloat(p.damage); buf.writeVarInt(p.interval); buf.writeVarInt(p.entityMode);
            },
            buf -> new DamageZoneConfigPayload(buf.readBlockPos(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<DamageZoneConfigPayload> type() {
        return TYPE;
    }

    public static void handle(DamageZoneConfigPayload p, IPayloadContext context) {
        // The work is enqueued so the block entity is read and changed on the main server thread
        // rather than on the network thread.
        context.enqueueWork(() -> {
            // Only accept changes from a player within 8 blocks of the zone block.
            if (!(context.player() instanceof ServerPlayer player)
                    || player.distanceToSqr(p.pos.getCenter()) > 64.0)
                return;

            // The position comes from the client, so this type check keeps a wrong or empty
            // position from doing anything. No ranges are checked here, and any bounds on the
            // values are left to configure.
            if (player.level().getBlockEntity(p.pos) instanceof DamageZoneBlockEntity zone) {
                zone.configure(p.x1, p.y1, p.z1, p.x2, p.y2, p.z2,
                        p.damage, p.interval, p.entityMode);
            }
        });
    }
}
