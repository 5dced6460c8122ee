/*
 * A knife that strikes after a delay instead of on contact. `startDraw` stores a start tick and a
 * strike tick in the player's persistent data, marks the knife with a glint and shows a red
 * progress boss bar. `tickDraw` must run every tick: it advances the bar and, once the strike tick
 * is reached, hits the nearest valid target along the player's view and then calls `clearSwing`.
 * The bars are kept in a per-player map that is shared across the whole class.
 */
package net.mcreator.upgun.item;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.upgun.game.UpGunGameEvents;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.UpGunText;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KnifeItem extends Item {
	/**
	 * Holds the game tick when the pending strike lands. If it is absent or 0, no draw is in
	 * progress.
	 */
	private static final String STRIKE_AT = "up_gun_knife_strike_at";
	/**
	 * Holds the tick the draw began. It is used only to compute the bar's progress.
	 */
	private static final String START_AT = "up_gun_knife_start_at";
	/**
	 * Each player has at most one bar, keyed by UUID. It must be removed through clearSwing or
	 * replaced in startDraw so the bar leaves the player's screen.
	 */
	private static final Map<UUID, ServerBossEvent> DRAW_BARS = new ConcurrentHashMap<>();

	public KnifeItem(Item.Properties properties) {
		super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
	}

	/**
	 * A normal melee hit does nothing extra with this item. Knife damage is dealt only by
	 * forcedKnifeHit.
	 */
	@Override
	public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
	}

	public static boolean startSwing(ServerPlayer player) {
		return startDraw(player);
	}

	public static boolean startDraw(ServerPlayer player) {
		ItemStack stack = player.getMainHandItem();
		if (!stack.is(UpGunModItems.KNIFE.get()))
			return false;
		long now = player.level().getGameTime();
		// A new draw is refused while a strike tick lies in the future. A strike due this same
		// tick does not block it.
		if (player.getPersistentData().getLongOr(STRIKE_AT, 0) > now)
			return false;
		int delay = drawTicks(player);
		player.getPersistentData().putLong(START_AT, now);
		player.getPersistentData().putLong(STRIKE_AT, now + delay);
		stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		ServerBossEvent bar = new ServerBossEvent(UpGunText.literal(player, "Couteau : degainage", "Knife: drawing"), BossEvent.BossBarColor.RED,
				BossEvent.BossBarOverlay.PROGRESS);
		bar.setProgress(0.0F);
		bar.addPlayer(player);
		// If an older bar was replaced, it is taken off every player so no stale bar stays on
		// screen.
		ServerBossEvent old = DRAW_BARS.put(player.getUUID(), bar);
		if (old != null)
			old.removeAllPlayers();
		return true;
	}

	public static void tickDraw(ServerPlayer player) {
		long now = player.level().getGameTime();
		long strikeAt = player.getPersistentData().getLongOr(STRIKE_AT, 0);
		if (strikeAt <= 0)
			return;
		// Switching away from the knife cancels the draw without striking.
		if (!player.getMainHandItem().is(UpGunModItems.KNIFE.get())) {
			clearSwing(player);
			return;
		}
		player.getMainHandItem().set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		updateDrawBar(player, now, strikeAt);
		// The strike happens once: clearSwing removes STRIKE_AT, so the early return above stops
		// any repeats.
		if (now >= strikeAt) {
			forcedKnifeHit(player);
			clearSwing(player);
		}
	}

	private static void forcedKnifeHit(ServerPlayer player) {
		UpGunMatchStats.recordKnifeAttack(player);
		LivingEntity target = findKnifeTarget(player);
		// The swing, the stats entry and the sound happen even when nothing is hit.
		player.swing(InteractionHand.MAIN_HAND, true);
		if (UpGunSoundManager.customSoundsEnabled())
			player.level().playSound(null, player.blockPosition(), UpGunModSounds.KNIFE_ATTACK.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1.0F);
		if (target == null)
			return;
		float damage = UpgradeEffects.knifeDamage(player);
		float beforeHealth = target.getHealth();
		// Resetting invulnerableTime lets the hit land even if the target was hurt moments ago.
		target.invulnerableTime = 0;
		UpGunGameEvents.recordUpGunDamage(target, player, "couteau");
		target.hurt(player.damageSources().playerAttack(player), damage);
		// The heal triggers when the target's health before the hit was at most the damage plus
		// 0.1, so the blow was expected to kill. For example, 40 health and 40 damage heals the
		// player by 60.
		if (UpgradeEffects.level(player, "medical_knife") > 0 && beforeHealth <= damage + 0.1F)
			player.heal(60);
	}

	private static LivingEntity findKnifeTarget(ServerPlayer player) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getViewVector(1.0F);
		double reach = knifeReach(player);
		Vec3 end = eye.add(look.scale(reach));
		// The search box is the player's box swept along the view ray and padded by 0.65, so it
		// holds every candidate close to the ray.
		AABB searchBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(0.65D);
		LivingEntity best = null;
		double bestDistance = reach * reach;
		// Other players count as targets only if their team differs. Two players who both have no
		// team get the same null from getTeam and are skipped.
		for (Entity entity : player.level().getEntities(player, searchBox,
				entity -> entity instanceof LivingEntity living && living.isAlive() && !living.isSpectator() && (!(living instanceof ServerPlayer target) || target.getTeam() != player.getTeam()))) {
			AABB box = entity.getBoundingBox().inflate(0.35D);
			// Each candidate's box is padded by 0.35 and clipped against the eye-to-reach segment.
			// Entities the ray misses are ignored.
			Optional<Vec3> hit = box.clip(eye, end);
			if (hit.isEmpty())
				continue;
			double distance = eye.distanceToSqr(hit.get());
			// Starting from reach squared, the closest hit within reach wins.
			if (distance < bestDistance) {
				bestDistance = distance;
				best = (LivingEntity) entity;
			}
		}
		return best;
	}

	private static double knifeReach(ServerPlayer player) {
		// Reach is 3 blocks, or 3.75 with ice_pick.
		return 3.0D + (UpgradeEffects.level(player, "ice_pick") > 0 ? 0.75D : 0.0D);
	}

	private static void updateDrawBar(ServerPlayer player, long now, long strikeAt) {
		ServerBossEvent bar = DRAW_BARS.get(player.getUUID());
		if (bar == null)
			return;
		long startAt = player.getPersistentData().getLongOr(START_AT, now);
		// The total is kept at 1 or more to avoid dividing by zero. For example, start 100, strike
		// 160 and now 130 give a progress of 0.5, clamped to the range 0 to 1.
		long total = Math.max(1L, strikeAt - startAt);
		float progress = Math.max(0.0F, Math.min(1.0F, (float) (now - startAt) / total));
		bar.setProgress(progress);
	}

	public static void clearSwing(ServerPlayer player) {
		ServerBossEvent bar = DRAW_BARS.remove(player.getUUID());
		if (bar != null)
			bar.removeAllPlayers();
		player.getPersistentData().remove(START_AT);
		player.getPersistentData().remove(STRIKE_AT);
		// The glint is cleared on every knife in the inventory and the offhand, not just the one
		// in the main hand.
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(UpGunModItems.KNIFE.get()))
				stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
		}
		ItemStack offhand = player.getOffhandItem();
		if (offhand.is(UpGunModItems.KNIFE.get()))
			offhand.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
	}

	public static int drawTicks(ServerPlayer player) {
		// A draw takes 60 ticks by default and 45 or 30 at knife_speed levels 1 and 2. Any other
		// level gives 60.
		int ticks = switch (UpgradeEffects.level(player, "knife_speed")) {
		case 1 -> 45;
		case 2 -> 30;
		default -> 60;
		};
		// stock_knife halves the draw time with a floor of 10, so 60 becomes 30 and 30 becomes 15.
		if (UpgradeEffects.level(player, "stock_knife") > 0)
			ticks = Math.max(10, ticks / 2);
		return ticks;
	}
}
