// Stand-in for the game's LocalPlayer: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The client's view of its own player. Client and server run in one process, so it reads the
 * state of the ServerPlayer behind it instead of keeping a synced copy.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** What the chat screen sends: a command (leading "/") or a chat line. */
    public void sendChatOrCommand(String text) {
        MinecraftServer server = serverPlayer.level().getServer();
        if (text.startsWith("/"))
            server.runCommand(serverPlayer, text.substring(1));
        else
            server.chat(serverPlayer, text);
    }

    @Override
    public UUID getUUID() {
        return serverPlayer.getUUID();
    }

    @Override
    public float getHealth() {
        return serverPlayer.getHealth();
    }

    @Override
    public float getMaxHealth() {
        return serverPlayer.getMaxHealth();
    }

    @Override
    public float getAbsorptionAmount() {
        return serverPlayer.getAbsorptionAmount();
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public ItemStack getMainHandItem() {
        return serverPlayer.getMainHandItem();
    }

    @Override
    public boolean isHolding(Item item) {
        return serverPlayer.isHolding(item);
    }

    /** A line shown in the local chat; it lands in the player's log like a server message. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        serverPlayer.displayClientMessage(message, actionBar);
    }
}
