// Stand-in for the game's Scoreboard: only what Up Gun calls (see README, stubs/).
// Teams (a player name in one team at a time), objectives, display slots and integer scores.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    /** objective -> score holder name -> value */
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayObjectives = new EnumMap<>(DisplaySlot.class);

    public Collection<PlayerTeam> getPlayerTeams() {
        return teams.values();
    }

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name))
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        for (String player : team.getPlayers())
            teamsByPlayer.remove(player);
    }

    public PlayerTeam getPlayersTeam(String playerName) {
        return teamsByPlayer.get(playerName);
    }

    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        if (getPlayersTeam(playerName) != null)
            removePlayerFromTeam(playerName);
        teamsByPlayer.put(playerName, team);
        return team.getPlayers().add(playerName);
    }

    public boolean removePlayerFromTeam(String playerName) {
        PlayerTeam team = teamsByPlayer.remove(playerName);
        if (team == null)
            return false;
        team.getPlayers().remove(playerName);
        return true;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /**
     * Ignores displayAutoUpdate and numberFormat, which the game's Scoreboard keeps on the new
     * objective.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
        if (objectives.containsKey(name))
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(this, name, criteria, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    public void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        scores.remove(objective);
        displayObjectives.values().removeIf(shown -> shown == objective);
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null)
            displayObjectives.remove(slot);
        else
            displayObjectives.put(slot, objective);
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        Map<String, Integer> values = scores.computeIfAbsent(Objects.requireNonNull(objective, "objective"), key -> new HashMap<>());
        String name = holder.getScoreboardName();
        values.putIfAbsent(name, 0);
        // The score access set here only writes the number into the map; the game's score access
        // also reports each change to its scoreboard.
        return new ScoreAccess() {
            @Override
            public int get() {
                return values.getOrDefault(name, 0);
            }

            @Override
            public void set(int value) {
                values.put(name, value);
            }
        };
    }
}
