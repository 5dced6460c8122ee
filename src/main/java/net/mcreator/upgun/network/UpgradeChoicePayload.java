/*
 * Carries the slot a player picked from the upgrade offers to the server, encoded as a single
 * varint. The handler runs on the main thread and passes the slot to the game manager without any
 * range check, so any value read from the wire reaches chooseUpgrade unchanged.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.UpGunGameManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpgradeChoicePayload(int slot) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpgradeChoicePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "upgrade_choice"));
    public static final StreamCodec<FriendlyByteBuf, UpgradeChoicePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeVarInt(packet.slot),
            buffer -> new UpgradeChoicePayload(buffer.readVarInt()));
    @Override
    public Type<UpgradeChoicePayload> type() { return TYPE; }
    public static void handle(UpgradeChoicePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The instanceof check skips the call whenever the context's player is not a server
            // player, so the manager is only ever reached on the server side.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                UpGunGameManager.chooseUpgrade(serverPlayer, payload.slot);
            }
        });
    }
}
