/*
 * Client-to-server spectator command encoded as one var-int: -1 for previous, 0 for free camera, 1
 * for next. The handler forwards only values in that range, with the sending server player, to
 * UpGunGameManager.handleSpectatorControl.
 */
package net.mcreator.upgun.network;

import net.mcreator.upgun.game.UpGunGameManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpectatorControlPayload(int action) implements CustomPacketPayload {
    public static final int PREVIOUS = -1;
    public static final int FREE_CAMERA = 0;
    public static final int NEXT = 1;
    public static final Type<SpectatorControlPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "spectator_control"));
    /**
     * composite encodes the single action field through the record accessor and rebuilds the
     * record with its canonical constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, SpectatorControlPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            SpectatorControlPayload::action,
            SpectatorControlPayload::new
    );

    @Override
    public Type<SpectatorControlPayload> type() {
        return TYPE;
    }

    public static void handle(SpectatorControlPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Values outside -1..1, such as 2, are dropped here, so the manager only ever sees the
            // three named constants.
            if (context.player() instanceof ServerPlayer player && payload.action >= PREVIOUS && payload.action <= NEXT) {
                UpGunGameManager.handleSpectatorControl(player, payload.action);
            }
        });
    }
}
