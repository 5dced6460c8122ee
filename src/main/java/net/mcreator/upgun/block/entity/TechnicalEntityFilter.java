/*
 * Maps an integer mode to a target test: players only, any living entity, or every entity.
 * Spectators never match in any mode.
 */
package net.mcreator.upgun.block.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Shared target filters for technical zones. */
public final class TechnicalEntityFilter {
	public static final int PLAYERS = 0;
	public static final int LIVING = 1;
	public static final int ALL = 2;

	private TechnicalEntityFilter() {
	}

	public static int clamp(int mode) {
		// Out-of-range modes fall back to LIVING.
		return mode < PLAYERS || mode > ALL ? LIVING : mode;
	}

	public static boolean matches(Entity entity, int mode) {
		if (entity.isSpectator()) return false;
		return switch (clamp(mode)) {
			case PLAYERS -> entity instanceof Player;
			case LIVING -> entity instanceof LivingEntity;
			default -> true;
		};
	}
}
