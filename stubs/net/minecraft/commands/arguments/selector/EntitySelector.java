// Stand-in for the game's EntitySelector: a player name or @a @e @p @r @s, resolved when read.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private static final Random RANDOM = new Random();
    /** 'a', 'e', 'p', 'r', 's', or ' ' for a player name. */
    private final char kind;
    private final String playerName;

    public EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public boolean isSingle() {
        return kind != 'a' && kind != 'e';
    }

    public boolean includesEntities() {
        return kind == 'e';
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        if (kind == 'e') {
            List<Entity> result = new ArrayList<>();
            for (ServerLevel level : source.getServer().getAllLevels())
                for (Entity entity : level.getAllEntities())
                    if (entity.isAlive())
                        result.add(entity);
            return result;
        }
        if (kind == 's')
            return source.getEntity() == null ? List.of() : List.of(source.getEntity());
        return findPlayers(source);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        switch (kind) {
            case 'a':
                return List.copyOf(players);
            case 'e':
                return findEntities(source).stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
            case 's':
                return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            // This stub keeps dead players as candidates for @p and @r. The game selects only
            // living players for those two, while its @a also takes dead ones.
            case 'p': {
                Vec3 position = source.getPosition();
                return players.stream().min(Comparator.comparingDouble(player -> player.position().distanceToSqr(position))).map(List::of).orElse(List.of());
            }
            case 'r':
                return players.isEmpty() ? List.of() : List.of(players.get(RANDOM.nextInt(players.size())));
            default: {
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
                return player == null ? List.of() : List.of(player);
            }
        }
    }
}
