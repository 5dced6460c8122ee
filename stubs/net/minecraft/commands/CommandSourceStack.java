// Stand-in for the game's CommandSourceStack: only what Up Gun calls (see README, stubs/).
// Who runs a command: a player (entity set) or the server console (entity null, level 4).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(MinecraftServer server, Entity entity) {
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player)
            return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Vec3 getPosition() {
        return entity != null ? entity.position() : Vec3.atBottomCenterOf(server.overworld().getSharedSpawnPos());
    }

    public boolean hasPermission(int level) {
        return entity instanceof ServerPlayer player ? player.hasPermissions(level) : entity == null;
    }

    /**
     * The broadcastToAdmins flag is ignored in this stub. In the game, a true flag also relays the
     * message to online operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player)
            player.sendSystemMessage(message);
        else if (entity == null)
            System.out.println("[server] " + message.getString());
    }
}
