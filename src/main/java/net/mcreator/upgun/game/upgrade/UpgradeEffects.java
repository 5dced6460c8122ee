/*
 * Turns a player's upgrade levels into combat and movement numbers for bullets, the knife, reloads
 * and walking speed. Upgrade levels are read through level(), which reports 0 for any upgrade
 * whose prerequisites are not met. Bullet damage starts from a base picked by multishot level and
 * gets flat additions. It is then scaled by multipliers from missing health, horizontal speed,
 * time since round start, Strength, and wins on the "upgun_wins" scoreboard objective. Zoom state,
 * round start time and cryo exposure are read from the player's persistent data.
 */
package net.mcreator.upgun.game.upgrade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.Objective;

public final class UpgradeEffects {
	private static final double GAME_BASE_MOVEMENT_SPEED = 0.12D;
	private static final double STEEL_CALVES_SPEED_PER_LEVEL = 0.018D;

	private UpgradeEffects() {
	}

	public static int level(ServerPlayer player, String id) {
		return UpgradeRegistry.prerequisitesMet(player, id) ? UpgradeRegistry.level(player, id) : 0;
	}

	public static double bulletDamage(ServerPlayer player) {
		// Example with no multishot or explosive bullets: base 14, trigger_discipline makes it 13,
		// two sharp_bullets levels make it 17, heavy_bullets makes it 21, and the multipliers
		// below then apply in order.
		double damage = switch (level(player, "multishot")) {
			case 1 -> 9D;
			case 2 -> 6D;
			default -> level(player, "explosive_bullets") > 0 ? 12D : 14D;
		};
		if (level(player, "trigger_discipline") > 0)
			damage = Math.max(1D, damage - 1D);
		damage += effectiveSharpBulletsLevel(player) * 2D;
		if (level(player, "heavy_bullets") > 0)
			damage += 4D;
		if (level(player, "will_to_live") > 0)
			damage *= willToLiveMultiplier(player);
		if (level(player, "running_rage") > 0)
			damage *= 1D + Math.min(0.75D, player.getDeltaMovement().horizontalDistance() * level(player, "running_rage"));
		// A player with no stored round start reads 0.
		long roundStart = player.getPersistentData().getLongOr("up_gun_round_start", 0L);
		// 20 * 7 is 140 ticks, seven seconds at the game's 20 ticks per second.
		if (level(player, "excitement") > 0 && player.level().getGameTime() - roundStart <= 20 * 7)
			damage *= 1.5D;
		if (player.hasEffect(MobEffects.STRENGTH))
			damage *= 1.5D;
		if (level(player, "glass_cannon") > 0 && roundWins(player) >= 2)
			damage *= 1.75D;
		return damage;
	}

	public static boolean fireAbsorptionActive(ServerPlayer player) {
		return level(player, "fire_absorption") > 0 && player.isOnFire();
	}

	public static boolean cryoAbsorptionActive(ServerPlayer player) {
		// Cryo absorption counts only while the stored expiry tick is still later than the current
		// game time.
		long until = player.getPersistentData().getLongOr("up_gun_cryo_exposure_until", 0L);
		return level(player, "cryo_absorption") > 0 && until > player.level().getGameTime();
	}

	public static boolean fireBulletsActive(ServerPlayer player) {
		return level(player, "fire_bullets") > 0 || fireAbsorptionActive(player);
	}

	/**
	 * Burning with fire_absorption adds one sharp_bullets level; the cap of 4 means sharp level 4
	 * plus fire still gives 4, so at most +8 damage.
	 */
	private static int effectiveSharpBulletsLevel(ServerPlayer player) {
		int level = level(player, "sharp_bullets");
		if (fireAbsorptionActive(player))
			level++;
		return Math.min(4, level);
	}

	private static int roundWins(ServerPlayer player) {
		Objective objective = player.getScoreboard().getObjective("upgun_wins");
		// A missing objective means no wins, so glass_cannon stays inactive.
		return objective == null ? 0 : player.getScoreboard().getOrCreatePlayerScore(player, objective).get();
	}

	/**
	 * Thresholds are tested from highest to lowest, so the first match wins; max health 100 and
	 * health 35 give 65 missing, which gives ×1.3.
	 */
	private static double willToLiveMultiplier(ServerPlayer player) {
		double missingHealth = Math.max(0D, player.getMaxHealth() - player.getHealth());
		if (missingHealth >= 90D)
			return 2D;
		if (missingHealth >= 80D)
			return 1.5D;
		if (missingHealth >= 70D)
			return 1.4D;
		if (missingHealth >= 60D)
			return 1.3D;
		if (missingHealth >= 40D)
			return 1.2D;
		if (missingHealth >= 20D)
			return 1.1D;
		return 1D;
	}

	public static float knifeDamage(ServerPlayer player) {
		float damage = switch (level(player, "knife_damage")) {
			case 1 -> 150F;
			case 2 -> 888F;
			default -> 80F;
		};
		// stock_knife scales the level-based value before Strength adds its flat 10.
		if (level(player, "stock_knife") > 0)
			damage *= 0.65F;
		if (player.hasEffect(MobEffects.STRENGTH))
			damage += 10F;
		return damage;
	}

	public static float bulletSpeed(ServerPlayer player) {
		// Each bullet_speed level adds 15% to 3.15; level 2 gives 4.095, and zooming with scope
		// and in_my_sights gives 6.1425.
		float speed = 3.15F * (1F + level(player, "bullet_speed") * 0.15F);
		if (player.getPersistentData().getBooleanOr("up_gun_zooming", false) && level(player, "scope") > 0 && level(player, "in_my_sights") > 0)
			speed *= 1.5F;
		return speed;
	}

	public static float inaccuracy(ServerPlayer player) {
		if (player.getPersistentData().getBooleanOr("up_gun_zooming", false) && level(player, "scope") > 0)
			return 0F;
		float base = level(player, "laser_sight") > 0 ? 0.25F : 0.7F;
		// Multishot widens the spread by 2.6 per level; laser_sight with multishot 1 gives 0.25 +
		// 2.6 = 2.85.
		return base + Math.max(0, level(player, "multishot")) * 2.6F;
	}

	/**
	 * With multishot, projectile index 0 flies straight when the player is zoomed with a scope or
	 * has a laser sight. Every other projectile takes the wide multishot spread.
	 */
	public static float inaccuracy(ServerPlayer player, int projectileIndex) {
		if (level(player, "multishot") <= 0)
			return primaryInaccuracy(player);
		if (projectileIndex <= 0 && hasPrecisionCombo(player))
			return 0F;
		return multishotBonusInaccuracy(player);
	}

	private static float primaryInaccuracy(ServerPlayer player) {
		if (player.getPersistentData().getBooleanOr("up_gun_zooming", false) && level(player, "scope") > 0)
			return 0F;
		if (level(player, "laser_sight") > 0)
			return 0F;
		return 0.7F;
	}

	private static boolean hasPrecisionCombo(ServerPlayer player) {
		return (player.getPersistentData().getBooleanOr("up_gun_zooming", false) && level(player, "scope") > 0) || level(player, "laser_sight") > 0;
	}

	private static float multishotBonusInaccuracy(ServerPlayer player) {
		// Multishot level 2 gives 0.7 + 5.2 = 5.9.
		return 0.7F + Math.max(1, level(player, "multishot")) * 2.6F;
	}

	public static int projectileCount(ServerPlayer player) {
		return 1 + level(player, "multishot");
	}

	public static int reloadTicks(ServerPlayer player) {
		// Each reload_pro level cuts 10 ticks from 40, floored at 16; level 2 gives 20 and level 3
		// gives 16, not 10.
		return Math.max(16, 40 - level(player, "reload_pro") * 10);
	}

	public static double movementSpeed(ServerPlayer player) {
		// Three steel_calves levels give 0.12 + 0.054 = 0.174.
		return GAME_BASE_MOVEMENT_SPEED + level(player, "steel_calves") * STEEL_CALVES_SPEED_PER_LEVEL;
	}
}
