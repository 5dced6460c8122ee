/*
 * A shotgun that fires a burst of short-lived pellets when used, then goes on cooldown. Pellets,
 * stats, sound and cooldown are all handled on the server only.
 */
package net.mcreator.upgun.item;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class ShotgunItem extends Item {
	public ShotgunItem(Item.Properties properties) {
		super(properties.stacksTo(1).rarity(Rarity.RARE));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The cooldown check runs on both sides, but only the server sets the cooldown below.
		if (player.getCooldowns().isOnCooldown(stack))
			return InteractionResult.FAIL;
		if (!level.isClientSide()) {
			if (player instanceof ServerPlayer serverPlayer)
				UpGunMatchStats.recordShotgunFired(serverPlayer);
			// There are six pellets, each with 15 damage, speed 2.8, spread 8 and no gravity.
			for (int i = 0; i < 6; i++) {
				BalleEntity pellet = new BalleEntity(UpGunModEntities.BALLE.get(), player, level, stack);
				pellet.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, 2.8F, 8F);
				pellet.setNoGravity(true);
				pellet.setBaseDamage(15);
				// A life of 7 ticks keeps the pellets short-ranged.
				pellet.setMaxLifeTicks(7);
				pellet.setWeaponLabel("shotgun");
				pellet.pickup = AbstractArrow.Pickup.DISALLOWED;
				level.addFreshEntity(pellet);
			}
			// If custom sounds are turned off, a higher-pitched vanilla explosion plays instead.
			if (UpGunSoundManager.customSoundsEnabled())
				level.playSound(null, player.blockPosition(), UpGunModSounds.SHOTGUN_FIRE.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.15F, 1F);
			else
				level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.6F);
			// The cooldown is 120 ticks, which is 6 seconds at 20 ticks per second.
			player.getCooldowns().addCooldown(stack, 120);
		}
		return InteractionResult.SUCCESS;
	}
}
