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
 * state of the ServerPlayer behind it instead of keeping a synced copy. (The overrides fall back
 * to Player while the Player constructor runs, before serverPlayer is set.)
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
        return serverPlayer == null ? super.getUUID() : serverPlayer.getUUID();
    }

    @Override
    public float getHealth() {
        return serverPlayer == null ? super.getHealth() : serverPlayer.getHealth();
    }

    @Override
    public float getMaxHealth() {
        return serverPlayer == null ? super.getMaxHealth() : serverPlayer.getMaxHealth();
    }

    @Override
    public float getAbsorptionAmount() {
        return serverPlayer == null ? super.getAbsorptionAmount() : serverPlayer.getAbsorptionAmount();
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer != null && serverPlayer.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer != null && serverPlayer.isCreative();
    }

    @Override
    public ItemStack getMainHandItem() {
        return serverPlayer == null ? super.getMainHandItem() : serverPlayer.getMainHandItem();
    }

    @Override
    public boolean isHolding(Item item) {
        return serverPlayer == null ? super.isHolding(item) : serverPlayer.isHolding(item);
    }

    /** A line shown in the local chat; it lands in the player's log like a server message. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        serverPlayer.displayClientMessage(message, actionBar);
    }
}
