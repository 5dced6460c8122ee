/*
 * Server-to-client message that opens the client's damage zone configuration screen with a block
 * position and its corner, damage, interval and entity-mode values. It uses the same fields and
 * the same wire order as DamageZoneConfigPayload. On the client only, handle finds the screen
 * class by reflection and calls its static open method with every field.
 */
package net.mcreator.upgun.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DamageZoneOpenPayload(BlockPos pos,
        double x1, double y1, double z1, double x2, double y2, double z2,
        float damage, int interval, int entityMode) implements CustomPacketPayload {

    public static final Type<DamageZoneOpenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("up_gun", "damage_zone_open"));

    public static final StreamCodec<FriendlyByteBuf, DamageZoneOpenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Any field added here has to go into the same position in the read lambda and in
                // the reflective open signature below.
                buf.writeBlockPos(p.pos);
                buf.writeDouble(p.x1); buf.writeDouble(p.y1); buf.writeDouble(p.z1);
                buf.writeDouble(p.x2); buf.writeDouble(p.y2); buf.writeDouble(p.z2);
                buf.writeFloat(p.damage); buf.writeVarInt(p.interval); buf.writeVarInt(p.entityMode);
            },
            buf -> new DamageZoneOpenPayload(buf.readBlockPos(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<DamageZoneOpenPayload> type() {
        return TYPE;
    }

    public static void handle(DamageZoneOpenPayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            // On a dedicated server the message is ignored before the client screen class is
            // named.
            if (!FMLEnvironment.dist.isClient()) {
                return;
            }
            // Looked up reflectively so client-only classes are never loaded on the server.
            try {
                Class<?> c = Class.forName("net.mcreator.upgun.client.screens.DamageZoneConfigScreen");
                // The parameter list must match the screen's open method exactly, including
                // primitive classes. A mismatch throws NoSuchMethodException, which the empty
                // catch swallows, so the screen silently never opens.
                c.getMethod("open", BlockPos.class,
                        double.class, double.class, double.class,
                        double.class, double.class, double.class,
                        float.class, int.class, int.class)
                        .invoke(null, p.pos, p.x1, p.y1, p.z1, p.x2, p.y2, p.z2,
                                p.damage, p.interval, p.entityMode);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
