// Stand-in for the game's MinecraftServer: only what Up Gun calls (see README, stubs/).
// One overworld, the player list, scoreboard, game rules, the command tree and the tick loop.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private final ServerLevel overworld;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    /** Starts the server: creates the overworld and posts RegisterCommandsEvent into the dispatcher. */
    public MinecraftServer() {
        overworld = new ServerLevel(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        this.difficulty = difficulty;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues a task; queued tasks run at the start of the next tickServer(). */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    public void tickServer() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null)
            task.run();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels())
            level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** A player types "/line"; a syntax error comes back to them as a red chat line. */
    public int runCommand(ServerPlayer player, String line) {
        return performCommand(new CommandSourceStack(this, player), line);
    }

    /** Runs a command for any source (new CommandSourceStack(server, null) is the console, level 4). */
    public int performCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return commands.getDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** A player says a chat line: ServerChatEvent, then (unless cancelled) "<name> text" to everyone. */
    public void chat(ServerPlayer player, String text) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text));
        if (event.isCanceled())
            return;
        Component message = Component.literal("<" + player.getScoreboardName() + "> " + text);
        for (ServerPlayer receiver : List.copyOf(playerList.getPlayers()))
            receiver.sendSystemMessage(message);
    }
}
