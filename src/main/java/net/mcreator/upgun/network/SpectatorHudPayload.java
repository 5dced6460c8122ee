/*
 * Carries a spectator HUD snapshot to the client: a mode, two names and three health figures. The
 * codec writes the fields in a fixed order and the reader reads them back in that same order, so
 * the two lambdas must change together. The compact constructor clamps every value, and it runs on
 * both sides because the reader also builds the record through it. The handler runs on the main
 * thread and passes the values by reflection to a static client setter.
 */
package net.mcreator.upgun.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpectatorHudPayload(int mode, String targetName, String teamName, float health, float maxHealth, float absorption) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpectatorHudPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "spectator_hud"));
    public static final StreamCodec<FriendlyByteBuf, SpectatorHudPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeVarInt(packet.mode);
                // writeUtf throws if a name is longer than 64 characters, which fails the whole
                // packet, and the reader applies the same 64 limit.
                buffer.writeUtf(packet.targetName, 64);
                buffer.writeUtf(packet.teamName, 64);
                buffer.writeFloat(packet.health);
                buffer.writeFloat(packet.maxHealth);
                buffer.writeFloat(packet.absorption);
            },
            buffer -> new SpectatorHudPayload(buffer.readVarInt(), buffer.readUtf(64), buffer.readUtf(64), buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));

    public SpectatorHudPayload {
        // Clamps mode into 0..3, so 7 becomes 3 and -2 becomes 0; null names become empty strings
        // and negative health figures become 0.
        mode = Math.max(0, Math.min(3, mode));
        targetName = targetName == null ? "" : targetName;
        teamName = teamName == null ? "" : teamName;
        health = Math.max(0.0F, health);
        maxHealth = Math.max(0.0F, maxHealth);
        absorption = Math.max(0.0F, absorption);
    }

    @Override
    public CustomPacketPayload.Type<SpectatorHudPayload> type() {
        return TYPE;
    }

    public static void handle(SpectatorHudPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            // Client class is looked up reflectively so this payload class stays loadable on a dedicated server
            try {
                Class<?> client = Class.forName("net.mcreator.upgun.client.UpGunModKeyMappings");
                // The receiver is null because the target is static, and the parameter types must
                // match its signature exactly; a missing class or method throws, and the catch
                // below drops the update silently.
                client.getMethod("setSpectatorHud", int.class, String.class, String.class, float.class, float.class, float.class).invoke(null, payload.mode, payload.targetName, payload.teamName, payload.health, payload.maxHealth, payload.absorption);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }
}
