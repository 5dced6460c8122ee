// Stand-in for the game's EntityArgument: only what Up Gun calls (see README, stubs/).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument player() {
        return new EntityArgument(true, true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token = reader.readUnquotedString();
        if (token.isEmpty())
            throw new CommandSyntaxException("Expected a player name or selector");
        EntitySelector selector;
        // This stub reads only the bare token. It treats anything not starting with "@" as a
        // player name. The game also parses bracketed selector options such as @a[...] and accepts
        // an entity UUID.
        if (token.startsWith("@")) {
            if (!List.of("@a", "@e", "@p", "@r", "@s").contains(token)) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + token + "'");
            }
            selector = new EntitySelector(token.charAt(1), null);
        } else {
            selector = new EntitySelector(' ', token);
        }
        if (single && !selector.isSingle()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && selector.includesEntities()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
        }
        return selector;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty())
            throw new CommandSyntaxException("No player was found");
        return players.getFirst();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty())
            throw new CommandSyntaxException("No player was found");
        return players;
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (entities.isEmpty())
            throw new CommandSyntaxException("No entity was found");
        return entities;
    }
}
