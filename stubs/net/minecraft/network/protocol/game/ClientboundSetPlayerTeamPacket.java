// Stand-in for the game's ClientboundSetPlayerTeamPacket: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.PlayerTeam;

/** A team as one client alone should see it: added/changed (with players), removed, or a player joining/leaving. */
public record ClientboundSetPlayerTeamPacket(PlayerTeam team, String method, Collection<String> players)
        implements Packet<ClientGamePacketListener> {
    public enum Action {
        ADD,
        REMOVE
    }

    public static ClientboundSetPlayerTeamPacket createAddOrModifyPacket(PlayerTeam team, boolean createNew) {
        return new ClientboundSetPlayerTeamPacket(team, createNew ? "add" : "modify", List.copyOf(team.getPlayers()));
    }

    public static ClientboundSetPlayerTeamPacket createRemovePacket(PlayerTeam team) {
        return new ClientboundSetPlayerTeamPacket(team, "remove", List.of());
    }

    public static ClientboundSetPlayerTeamPacket createPlayerPacket(PlayerTeam team, String playerName, Action action) {
        return new ClientboundSetPlayerTeamPacket(team, action == Action.ADD ? "join" : "leave", List.of(playerName));
    }
}
