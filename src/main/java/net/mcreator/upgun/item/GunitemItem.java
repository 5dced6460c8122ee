/*
 * An automatic gun that keeps firing while the use button is held. `use` starts the hold, and
 * `onUseTick` then calls `fire` every `shotDelay` ticks until the player reloads or runs out of
 * arrows. `fire` reads and clears two one-shot flags that GunReloadManager stores in the player's
 * persistent data. It scales damage through the UpgradeEffects levels, spawns one or more
 * BalleEntity projectiles and uses up an arrow. A last-shot timestamp, also kept in persistent
 * data, links each shot to the next.
 */
package net.mcreator.upgun.item;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModSounds;
import net.mcreator.upgun.reload.GunReloadManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GunitemItem extends Item {
	public GunitemItem(Item.Properties properties) {
		super(properties.rarity(Rarity.EPIC).stacksTo(1).fireResistant());
	}

	@Override
	public ItemUseAnimation getUseAnimation(ItemStack itemstack) {
		return ItemUseAnimation.BOW;
	}

	@Override
	public int getUseDuration(ItemStack itemstack, LivingEntity livingEntity) {
		// The very long duration makes the hold almost endless, and onUseTick derives the held
		// time from it.
		return 72000;
	}

	@Override
	public float getDestroySpeed(ItemStack itemstack, BlockState blockstate) {
		// Zero destroy speed means the gun cannot break blocks.
		return 0F;
	}

	@Override
	public InteractionResult use(Level world, Player entity, InteractionHand hand) {
		ItemStack itemstack = entity.getItemInHand(hand);
		if (entity.getCooldowns().isOnCooldown(itemstack))
			return InteractionResult.FAIL;
		// The hold starts on both sides, but the server may still return FAIL below when there is
		// no ammo or a reload is running. Creative (instabuild) players need no arrows.
		entity.startUsingItem(hand);
		if (entity instanceof ServerPlayer player) {
			if (!entity.getAbilities().instabuild && findAmmo(entity) == ItemStack.EMPTY)
				return InteractionResult.FAIL;
			if (GunReloadManager.isReloading(player))
				return InteractionResult.FAIL;
			return InteractionResult.CONSUME;
		} else {
			return InteractionResult.CONSUME;
		}
	}

	@Override
	public void onUseTick(Level world, LivingEntity entity, ItemStack itemstack, int time) {
		if (entity instanceof ServerPlayer player) {
			// Ending the use here stops the firing loop, so the player has to press use again
			// after reloading or picking up arrows.
			if (GunReloadManager.isReloading(player) || (!player.getAbilities().instabuild && findAmmo(player) == ItemStack.EMPTY)) {
				player.stopUsingItem();
				return;
			}
			// `time` counts down from 72000, so after 7 ticks of holding, heldTicks is 7. With the
			// default delay of 7, shots land at 7, 14, 21 and so on. Tick 0 never fires.
			int heldTicks = getUseDuration(itemstack, entity) - time;
			int delay = shotDelay(player);
			if (heldTicks > 0 && heldTicks % delay == 0)
				fire(world, player, itemstack);
		}
	}

	public static void fire(Level world, ServerPlayer player, ItemStack weapon) {
		if (world.isClientSide())
			return;
		// Both flags are read and then cleared at once, so a chambered-round crit or an aim bonus
		// applies to exactly one shot.
		boolean chamberedRound = player.getPersistentData().getBooleanOr(GunReloadManager.CHAMBERED_ROUND_TAG, false);
		boolean aimReady = player.getPersistentData().getBooleanOr(GunReloadManager.AIM_READY_TAG, false);
		player.getPersistentData().putBoolean(GunReloadManager.CHAMBERED_ROUND_TAG, false);
		player.getPersistentData().putBoolean(GunReloadManager.AIM_READY_TAG, false);
		// `&&` binds tighter than `||`, so the insurance upgrade forces a crit only when the
		// player also holds 5 arrows or fewer.
		boolean critical = chamberedRound || world.getRandom().nextFloat() < critChance(player)
				|| UpgradeEffects.level(player, "insurance") > 0 && GunReloadManager.countArrows(player) <= 5;
		double damage = UpgradeEffects.bulletDamage(player);
		if (UpgradeEffects.level(player, "trigger_discipline") > 0) {
			// When no shot has been recorded, the default puts the last shot 160 ticks back, so
			// the first shot gets the full bonus.
			long lastShot = player.getPersistentData().getLongOr("up_gun_last_gun_shot", player.level().getGameTime() - 160L);
			long waited = Math.max(0L, player.level().getGameTime() - lastShot);
			// The bonus grows from nothing at 80 ticks of waiting to double damage at 160 or more.
			// For example, 120 ticks gives (120-80)/80 = 0.5, so damage times 1.5.
			damage *= 1.0 + Math.min(1.0, Math.max(0.0, (waited - 80L) / 80.0));
		}
		if (aimReady)
			damage *= 1.2;
		if (critical)
			damage *= 1.5 + UpgradeEffects.level(player, "crit_power") * 0.5;
		int projectileCount = projectileCount(player);
		UpGunMatchStats.recordBulletFired(player, projectileCount);
		for (int i = 0; i < projectileCount; i++) {
			BalleEntity projectile = new BalleEntity(UpGunModEntities.BALLE.get(), player, world, weapon);
			projectile.setBaseDamage(damage);
			projectile.setCritArrow(false);
			// Bullets fly straight unless heavy_bullets is owned.
			projectile.setNoGravity(UpgradeEffects.level(player, "heavy_bullets") == 0);
			projectile.setFireInfused(UpgradeEffects.fireBulletsActive(player));
			projectile.setCryoInfused(UpgradeEffects.cryoAbsorptionActive(player));
			projectile.pickup = AbstractArrow.Pickup.DISALLOWED;
			projectile.configureSpecialShots(UpgradeEffects.level(player, "ricochet"), UpgradeEffects.level(player, "piercing_bullets") > 0,
					UpgradeEffects.level(player, "homing_bullets") > 0);
			// Only the first projectile of an aim-ready shot has no spread. Any extra projectiles
			// still scatter.
			float inaccuracy = aimReady && i == 0 ? 0.0F : UpgradeEffects.inaccuracy(player, i);
			projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, UpgradeEffects.bulletSpeed(player), inaccuracy);
			world.addFreshEntity(projectile);
		}
		if (UpGunSoundManager.customSoundsEnabled()) {
			// Pitch is randomised between 0.96 and 1.04.
			world.playSound(null, player.getX(), player.getY(), player.getZ(), UpGunModSounds.GUN_FIRE.get(), SoundSource.PLAYERS, 1, 0.96F + world.getRandom().nextFloat() * 0.08F);
		} else {
			// The vanilla fallback sound uses pitch 1/(1..1.5), roughly 0.67 to 1.
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1,
					1f / (world.getRandom().nextFloat() * 0.5f + 1));
		}
		// This is stored after the damage is computed, so trigger_discipline measures the gap
		// since the previous shot.
		player.getPersistentData().putLong("up_gun_last_gun_shot", player.level().getGameTime());
		if (UpgradeEffects.level(player, "recoil_motor") > 0) {
			Vec3 look = player.getLookAngle();
			Vec3 movement = player.getDeltaMovement();
			// Pushes the player opposite to where they look. Setting hurtMarked makes the server
			// send the new velocity to the client.
			player.setDeltaMovement(movement.add(-look.x * 0.42, -look.y * 0.38, -look.z * 0.42));
			player.hurtMarked = true;
		}
		// Each ghost_ammo level gives a 10% chance that the shot is free. For example, level 3
		// gives 30%.
		boolean ghostRound = UpgradeEffects.level(player, "ghost_ammo") > 0 && world.getRandom().nextFloat() < UpgradeEffects.level(player, "ghost_ammo") * 0.1F;
		if (!player.getAbilities().instabuild && !ghostRound) {
			ItemStack ammo = findAmmo(player);
			// findAmmo may return an empty stack, so shrink is skipped in that case.
			if (!ammo.isEmpty())
				ammo.shrink(1);
		}
	}

	private static int projectileCount(ServerPlayer player) {
		return UpgradeEffects.projectileCount(player);
	}

	/**
	 * Gives the ticks between automatic shots. Levels 1 to 3 give 6, 4 and 3, and any other level,
	 * including 0, gives 7.
	 */
	public static int shotDelay(ServerPlayer player) {
		return switch (UpgradeEffects.level(player, "rapid_fire")) {
		case 1 -> 6;
		case 2 -> 4;
		case 3 -> 3;
		default -> 7;
		};
	}

	private static float critChance(ServerPlayer player) {
		// The base chance is 5% plus 7% per level. For example, level 3 gives 0.26.
		return 0.05F + UpgradeEffects.level(player, "crit_chance") * 0.07F;
	}

	public static ItemStack findAmmo(Player player) {
		// Arrows held in a hand are checked first. Callers compare the result with ItemStack.EMPTY
		// by identity, so the no-ammo result must stay that shared constant.
		ItemStack stack = ProjectileWeaponItem.getHeldProjectile(player, itemstack -> itemstack.getItem() == Items.ARROW);
		if (stack == ItemStack.EMPTY) {
			// If no arrow is held, the first arrow stack in inventory slot order is returned.
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack teststack = player.getInventory().getItem(i);
				if (teststack != null && teststack.getItem() == Items.ARROW) {
					stack = teststack;
					break;
				}
			}
		}
		return stack;
	}
}
