/*
 * Chooses French or English text for each player from the language their client reports, and wraps
 * it as chat components. text picks the string, literal builds and styles it, and send and
 * sendAction deliver it to one player. broadcast builds a separate message for each online player,
 * so each player receives their own language.
 */
package net.mcreator.upgun.game;

import java.util.Locale;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class UpGunText {
    private UpGunText() {
    }

    /**
     * Any code starting with "fr" in any case, e.g. "fr_ca" or "FR_FR", counts as French; a null
     * language or an exception falls back to English.
     */
    public static boolean french(ServerPlayer player) {
        try {
            String language = player.clientInformation().language();
            return language != null && language.toLowerCase(Locale.ROOT).startsWith("fr");
        } catch (Exception ignored) {
            return false;
        }
    }

    public static String text(ServerPlayer player, String fr, String en) {
        return french(player) ? fr : en;
    }

    public static MutableComponent literal(ServerPlayer player, String fr, String en) {
        return Component.literal(text(player, fr, en));
    }

    public static MutableComponent literal(ServerPlayer player, String fr, String en, ChatFormatting color) {
        return literal(player, fr, en).withStyle(color);
    }

    public static void send(ServerPlayer player, String fr, String en, ChatFormatting color) {
        player.sendSystemMessage(literal(player, fr, en, color));
    }

    public static void sendAction(ServerPlayer player, String fr, String en, ChatFormatting color) {
        // The true flag sends the message as an overlay above the hotbar instead of in chat.
        player.sendSystemMessage(literal(player, fr, en, color), true);
    }

    public static void broadcast(MinecraftServer server, Function<ServerPlayer, Component> messageFactory) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(messageFactory.apply(player));
        }
    }

    public static void broadcast(MinecraftServer server, String fr, String en, ChatFormatting color) {
        broadcast(server, player -> literal(player, fr, en, color));
    }
}
