/*
 * Lets the client ask to start or stop zooming. The server decides whether the held item permits
 * zoom, stores the result in the player's persistent data, and replies with a ZoomStatePayload
 * carrying both the permission and the final state. The codec is a single boolean.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ZoomPayload(boolean zooming) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ZoomPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "zoom"));
    public static final StreamCodec<FriendlyByteBuf, ZoomPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, ZoomPayload::zooming, ZoomPayload::new);

    @Override
    public CustomPacketPayload.Type<ZoomPayload> type() {
        return TYPE;
    }

    public static void handle(ZoomPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Zoom is allowed with the laser, or with the gun once the scope upgrade is owned
                boolean allowed = player.getMainHandItem().is(UpGunModItems.LASER.get())
                        || (player.getMainHandItem().is(UpGunModItems.GUNITEM.get()) && UpgradeEffects.level(player, "scope") > 0);
                // A request is granted only when both the request and the permission are true; for
                // example, zooming=true while holding neither item gives allowed=false and
                // active=false, so the stored flag becomes false.
                boolean active = payload.zooming && allowed;
                player.getPersistentData().putBoolean("up_gun_zooming", active);
                // The reply is sent even when the request is refused, so the client always
                // receives the server's decision.
                PacketDistributor.sendToPlayer(player, new ZoomStatePayload(allowed, active));
            }
        });
    }
}
