/*
 * Contract for an upgrade whose progress is stored as a per-player level. Defaults offer it while
 * the level is below maxLevel, and a choice raises the level by one, capped at the maximum.
 */
package net.mcreator.upgun.game.upgrade;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Scoreboard;

public interface GameUpgrade {
    String id();

    Component name();

    Component description();

    int maxLevel();

    default boolean canOffer(ServerPlayer player) {
        return getLevel(player) < maxLevel();
    }

    int getLevel(ServerPlayer player);

    void setLevel(ServerPlayer player, int level);

    default int nextLevel(ServerPlayer player) {
        // With maxLevel 3 and level 3 the result stays 3, so applyChoice at the cap rewrites the
        // same level.
        return Math.min(maxLevel(), getLevel(player) + 1);
    }

    default void applyChoice(ServerPlayer player) {
        setLevel(player, nextLevel(player));
    }

    void applyToGun(ServerPlayer player, ItemStack stack);

    /**
     * Optional hooks; the empty defaults let upgrades skip player effects or scoreboard setup.
     */
    default void applyToPlayer(ServerPlayer player) {
    }

    default void ensureObjective(Scoreboard scoreboard) {
    }
}
