/*
 * A knife you throw: each use launches one BalleEntity that falls under gravity. Its damage comes
 * from the knife_damage upgrade level, and the stack is used up unless the player is in creative
 * mode.
 */
package net.mcreator.upgun.item;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class ThrowingKnifeItem extends Item {
	public ThrowingKnifeItem(Item.Properties properties) {
		super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// The client only reports success, and all spawning and stack changes happen on the
		// server.
		if (!(player instanceof ServerPlayer))
			return InteractionResult.SUCCESS;
		ItemStack stack = player.getItemInHand(hand);
		// Each throw is counted as a knife attack in the match stats.
		UpGunMatchStats.recordKnifeAttack((ServerPlayer) player);
		BalleEntity knife = new BalleEntity(UpGunModEntities.BALLE.get(), player, level, stack);
		knife.setThrownKnife(true);
		knife.setBaseDamage(throwingKnifeDamage((ServerPlayer) player));
		knife.setNoGravity(false);
		knife.setWeaponLabel("couteau de lancer");
		// A speed of 2.2 with spread 0.3 gives a fairly accurate throw that drops over distance.
		knife.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, 2.2F, 0.3F);
		level.addFreshEntity(knife);
		if (UpGunSoundManager.customSoundsEnabled())
			level.playSound(null, player.blockPosition(), UpGunModSounds.THROWING_KNIFE_THROW.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1F);
		// Stacks hold one item, so this removes the knife after a single throw.
		if (!player.getAbilities().instabuild)
			stack.shrink(1);
		return InteractionResult.SUCCESS;
	}

	private static double throwingKnifeDamage(ServerPlayer player) {
		// Damage is 50 by default and 80 or 140 at levels 1 and 2. Any other level gives 50.
		return switch (UpgradeEffects.level(player, "knife_damage")) {
		case 1 -> 80.0D;
		case 2 -> 140.0D;
		default -> 50.0D;
		};
	}
}
