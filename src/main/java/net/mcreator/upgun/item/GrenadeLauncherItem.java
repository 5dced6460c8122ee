/*
 * Fires a grenade from a launcher that stays in hand: on the server the use spawns it through
 * GrenadeItem.launch, which also counts it in the match stats, then plays the launch sound when
 * custom sounds are on and puts the held stack on cooldown, while the client side only reports
 * success.
 */
package net.mcreator.upgun.item;

import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class GrenadeLauncherItem extends Item {
	public GrenadeLauncherItem(Item.Properties properties) {
		super(properties.stacksTo(1).rarity(Rarity.RARE));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// A use during the cooldown fails, so no grenade spawns and the cooldown is not restarted.
		if (player.getCooldowns().isOnCooldown(stack))
			return InteractionResult.FAIL;
		if (!(player instanceof ServerPlayer serverPlayer))
			return InteractionResult.SUCCESS;
		// Launched faster than a thrown grenade, with the same 50-tick fuse; the launcher is
		// never consumed.
		GrenadeItem.launch(level, serverPlayer, 50, 2.0F);
		if (UpGunSoundManager.customSoundsEnabled())
			level.playSound(null, player.blockPosition(), UpGunModSounds.GRENADE_LAUNCHER_FIRE.get(), SoundSource.PLAYERS, 1F, 1F);
		// 80 ticks is 4 seconds.
		player.getCooldowns().addCooldown(stack, 80);
		return InteractionResult.SUCCESS;
	}
}
