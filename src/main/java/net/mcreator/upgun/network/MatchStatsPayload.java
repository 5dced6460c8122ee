/*
 * Sends per-player match statistics as a list of entries and, on a client, hands that list to a
 * statistics screen method found by name. Each entry is a UUID, a name and fifteen numeric fields,
 * written as var-ints or floats in declaration order. read rebuilds each Entry with its
 * constructor arguments in that same order, so adding, removing or reordering an Entry field needs
 * the same change in both write and read.
 */
package net.mcreator.upgun.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MatchStatsPayload(List<Entry> entries) implements CustomPacketPayload {
	public static final Type<MatchStatsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "match_stats"));
	public static final StreamCodec<FriendlyByteBuf, MatchStatsPayload> STREAM_CODEC = StreamCodec.of(
			(buf, payload) -> write(buf, payload),
			buf -> read(buf)
	);

	/**
	 * At most 128 entries are sent and each player name is limited to 64 characters.
	 */
	private static final int MAX_PLAYERS = 128;
	private static final int MAX_NAME = 64;

	@Override
	public Type<MatchStatsPayload> type() {
		return TYPE;
	}

	private static void write(FriendlyByteBuf buf, MatchStatsPayload payload) {
		// Only the first 128 entries are written, e.g. 150 entries send a count of 128; the count
		// precedes the entries so read knows how many follow.
		int count = Math.min(MAX_PLAYERS, payload.entries.size());
		buf.writeVarInt(count);
		for (int i = 0; i < count; i++) {
			Entry entry = payload.entries.get(i);
			buf.writeUUID(entry.playerId);
			buf.writeUtf(entry.playerName, MAX_NAME);
			buf.writeVarInt(entry.kills);
			buf.writeVarInt(entry.deaths);
			buf.writeVarInt(entry.assists);
			buf.writeFloat(entry.damageDealt);
			buf.writeFloat(entry.healingReceived);
			buf.writeVarInt(entry.bulletsFired);
			buf.writeVarInt(entry.bulletsHit);
			buf.writeVarInt(entry.headshots);
			buf.writeVarInt(entry.bulletsReceived);
			buf.writeVarInt(entry.grenadesFired);
			buf.writeVarInt(entry.lasersFired);
			buf.writeVarInt(entry.shotgunShots);
			buf.writeVarInt(entry.knifeAttacks);
			buf.writeFloat(entry.maxBulletDamage);
			buf.writeFloat(entry.maxHitDamage);
		}
	}

	private static MatchStatsPayload read(FriendlyByteBuf buf) {
		// Clamps the received count into 0..128 before allocating the list.
		int count = Math.max(0, Math.min(MAX_PLAYERS, buf.readVarInt()));
		List<Entry> entries = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
				// Arguments are evaluated left to right, matching write: UUID, name, three
				// var-ints, two floats, eight var-ints, two floats.
				entries.add(new Entry(
						buf.readUUID(),
						buf.readUtf(MAX_NAME),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readFloat(),
						buf.readFloat(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readVarInt(),
						buf.readFloat(),
						buf.readFloat()
				));
			}
			// The record has no compact constructor, so only payloads decoded here are guaranteed
			// an unmodifiable list; payloads built elsewhere keep whatever list they were given.
			return new MatchStatsPayload(List.copyOf(entries));
	}

	/**
	 * On the main thread and only on a client, resolves the screen's static open(List) by name and
	 * passes the entries; reflective failures, including exceptions thrown inside open, are
	 * ignored.
	 */
	public static void handle(MatchStatsPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!FMLEnvironment.dist.isClient()) return;
			try {
				Class<?> screen = Class.forName("net.mcreator.upgun.client.screens.UpGunMatchStatsScreen");
				screen.getMethod("open", List.class).invoke(null, payload.entries);
			} catch (ReflectiveOperationException ignored) {
			}
		});
	}

	public record Entry(
			UUID playerId,
			String playerName,
			int kills,
			int deaths,
			int assists,
			float damageDealt,
			float healingReceived,
			int bulletsFired,
			int bulletsHit,
			int headshots,
			int bulletsReceived,
			int grenadesFired,
			int lasersFired,
			int shotgunShots,
			int knifeAttacks,
			float maxBulletDamage,
			float maxHitDamage
	) {
	}
}
