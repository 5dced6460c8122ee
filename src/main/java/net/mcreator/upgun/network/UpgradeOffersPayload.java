/*
 * Sends the client up to four upgrade offers and a count of reserve charges, then opens the choice
 * screen with them. write caps the list at MAX_OFFERS and clamps the charges to zero or more. read
 * applies the same caps again, so a malformed count cannot make the client allocate or loop past
 * four entries. The decoded list is made unmodifiable with List.copyOf before the handler forwards
 * it by reflection to the client screen.
 */
package net.mcreator.upgun.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpgradeOffersPayload(List<Offer> offers, int reserveCharges) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpgradeOffersPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "upgrade_offers"));
    public static final StreamCodec<FriendlyByteBuf, UpgradeOffersPayload> STREAM_CODEC = StreamCodec.of(UpgradeOffersPayload::write, UpgradeOffersPayload::read);
    private static final int MAX_OFFERS = 4;
    private static final int MAX_TEXT = 512;

    @Override
    public CustomPacketPayload.Type<UpgradeOffersPayload> type() {
        return TYPE;
    }

    private static void write(FriendlyByteBuf buf, UpgradeOffersPayload payload) {
        buf.writeVarInt(Math.max(0, payload.reserveCharges));
        // The count written is the capped size, and the loop below stops at the same cap, so the
        // count and the entries agree; with six offers, 4 is written and the last two offers are
        // dropped.
        buf.writeVarInt(Math.min(MAX_OFFERS, payload.offers.size()));
        for (int i = 0; i < payload.offers.size() && i < MAX_OFFERS; i++) {
            Offer offer = payload.offers.get(i);
            buf.writeVarInt(offer.slot);
            // writeUtf throws if any text field is longer than 512 characters, which fails the
            // whole packet.
            buf.writeUtf(offer.id, MAX_TEXT);
            buf.writeUtf(offer.name, MAX_TEXT);
            buf.writeUtf(offer.description, MAX_TEXT);
            buf.writeVarInt(offer.level);
        }
    }

    private static UpgradeOffersPayload read(FriendlyByteBuf buf) {
        int reserveCharges = Math.max(0, buf.readVarInt());
        // Clamped at both ends, so a negative count read from the buffer becomes 0 and an
        // oversized one becomes 4.
        int count = Math.max(0, Math.min(MAX_OFFERS, buf.readVarInt()));
        List<Offer> offers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            offers.add(new Offer(buf.readVarInt(), buf.readUtf(MAX_TEXT), buf.readUtf(MAX_TEXT), buf.readUtf(MAX_TEXT), buf.readVarInt()));
        }
        return new UpgradeOffersPayload(List.copyOf(offers), reserveCharges);
    }

    public static void handle(UpgradeOffersPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            // Screen class is looked up reflectively so this payload class stays loadable on a dedicated server
            try {
                Class<?> screen = Class.forName("net.mcreator.upgun.client.screens.UpGunUpgradeChoiceScreen");
                // The list is matched as List.class; if the screen class or its open method is
                // missing, the catch below swallows the error and no screen opens.
                screen.getMethod("open", List.class, int.class).invoke(null, payload.offers, payload.reserveCharges);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }

    public record Offer(int slot, String id, String name, String description, int level) {
    }
}
