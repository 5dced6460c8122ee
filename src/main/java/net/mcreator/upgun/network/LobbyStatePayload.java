/*
 * Carries a snapshot of the team lobby: teams with their members and ready flags, solo players,
 * spectator names, a selected team name, a ready flag and three counters. The codec's write emits
 * fields in a fixed order that read consumes in the same order, capping list sizes and string
 * lengths on both sides. handle passes the decoded record to a screen method found by name, and
 * only acts where the running distribution is a client.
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

public record LobbyStatePayload(
        List<TeamView> teams,
        List<MemberView> soloPlayers,
        List<String> spectators,
        String selectedTeam,
        boolean ready,
        int pendingRoleChoices,
        int readyPlayers,
        int participantCount
) implements CustomPacketPayload {
    public static final Type<LobbyStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("up_gun", "lobby_state"));
    public static final StreamCodec<FriendlyByteBuf, LobbyStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    /**
     * Caps applied while encoding and decoding: at most 32 teams, at most 64 entries in each
     * member list and in the spectator list, and 64 characters per string.
     */
    private static final int MAX_TEAMS = 32;
    private static final int MAX_MEMBERS = 64;
    private static final int MAX_NAME = 64;

    /**
     * Copies the three lists into unmodifiable lists, so later changes to the caller's lists do
     * not alter a payload already built; List.copyOf throws on a null list or null element.
     */
    public LobbyStatePayload {
        teams = List.copyOf(teams);
        soloPlayers = List.copyOf(soloPlayers);
        spectators = List.copyOf(spectators);
    }

    @Override
    public Type<LobbyStatePayload> type() {
        return TYPE;
    }

    private static void write(FriendlyByteBuf buf, LobbyStatePayload payload) {
        // The capped count goes before the entries so read knows how many follow; with 40 teams,
        // 32 is written and only the first 32 teams are encoded.
        buf.writeVarInt(Math.min(MAX_TEAMS, payload.teams.size()));
        for (int i = 0; i < payload.teams.size() && i < MAX_TEAMS; i++) {
            TeamView team = payload.teams.get(i);
            buf.writeUtf(team.id, MAX_NAME);
            buf.writeUtf(team.name, MAX_NAME);
            writeMembers(buf, team.members);
        }
        writeMembers(buf, payload.soloPlayers);
        buf.writeVarInt(Math.min(MAX_MEMBERS, payload.spectators.size()));
        for (int i = 0; i < payload.spectators.size() && i < MAX_MEMBERS; i++) {
            buf.writeUtf(payload.spectators.get(i), MAX_NAME);
        }
        buf.writeUtf(payload.selectedTeam, MAX_NAME);
        buf.writeBoolean(payload.ready);
        // Negative counters are sent as 0, e.g. -3 becomes 0, and read clamps again on arrival.
        buf.writeVarInt(Math.max(0, payload.pendingRoleChoices));
        buf.writeVarInt(Math.max(0, payload.readyPlayers));
        buf.writeVarInt(Math.max(0, payload.participantCount));
    }

    private static LobbyStatePayload read(FriendlyByteBuf buf) {
        // Clamps the received count into 0..32 before allocating, so a huge or negative value
        // cannot size the list past the cap.
        int teamCount = Math.max(0, Math.min(MAX_TEAMS, buf.readVarInt()));
        List<TeamView> teams = new ArrayList<>(teamCount);
        for (int i = 0; i < teamCount; i++) {
            teams.add(new TeamView(buf.readUtf(MAX_NAME), buf.readUtf(MAX_NAME), readMembers(buf)));
        }
        List<MemberView> solo = readMembers(buf);
        int spectatorCount = Math.max(0, Math.min(MAX_MEMBERS, buf.readVarInt()));
        List<String> spectators = new ArrayList<>(spectatorCount);
        for (int i = 0; i < spectatorCount; i++) {
            spectators.add(buf.readUtf(MAX_NAME));
        }
        // Java evaluates constructor arguments left to right, so the selected team, ready flag and
        // three counters are read in the same order write emits them.
        return new LobbyStatePayload(teams, solo, spectators, buf.readUtf(MAX_NAME), buf.readBoolean(), Math.max(0, buf.readVarInt()), Math.max(0, buf.readVarInt()), Math.max(0, buf.readVarInt()));
    }

    private static void writeMembers(FriendlyByteBuf buf, List<MemberView> members) {
        buf.writeVarInt(Math.min(MAX_MEMBERS, members.size()));
        for (int i = 0; i < members.size() && i < MAX_MEMBERS; i++) {
            MemberView member = members.get(i);
            buf.writeUtf(member.name, MAX_NAME);
            buf.writeBoolean(member.ready);
        }
    }

    private static List<MemberView> readMembers(FriendlyByteBuf buf) {
        int count = Math.max(0, Math.min(MAX_MEMBERS, buf.readVarInt()));
        List<MemberView> members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            members.add(new MemberView(buf.readUtf(MAX_NAME), buf.readBoolean()));
        }
        // Returns an unmodifiable list, since TeamView stores its member list as given.
        return List.copyOf(members);
    }

    /**
     * Runs on the main thread via enqueueWork and returns at once unless on a client. The screen
     * class and its static openOrUpdate(LobbyStatePayload) are resolved by name at run time; if
     * either is missing, or the call throws (wrapped as InvocationTargetException), the payload is
     * dropped silently.
     */
    public static void handle(LobbyStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            try {
                Class<?> screen = Class.forName("net.mcreator.upgun.client.screens.UpGunTeamLobbyScreen");
                screen.getMethod("openOrUpdate", LobbyStatePayload.class).invoke(null, payload);
            } catch (ReflectiveOperationException ignored) {
            }
        });
    }

    public record TeamView(String id, String name, List<MemberView> members) {
    }

    public record MemberView(String name, boolean ready) {
    }
}
