package net.mcreator.upgun.item;

import net.mcreator.upgun.entity.GrenadeEntity;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class GrenadeItem extends Item {
	public GrenadeItem(Item.Properties properties) {
		super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (player.getCooldowns().isOnCooldown(stack))
			return InteractionResult.FAIL;
		// The client reports success only; the server throws.
		if (!(player instanceof ServerPlayer serverPlayer))
			return InteractionResult.SUCCESS;
		boolean remote = UpgradeEffects.level(serverPlayer, "remote_detonator") > 0;
		// A remote grenade waits up to 600 ticks for its detonator; a plain one explodes after 50.
		GrenadeEntity grenade = launch(level, serverPlayer, remote ? 600 : 50, 1.3F);
		if (UpGunSoundManager.customSoundsEnabled())
			level.playSound(null, player.blockPosition(), UpGunModSounds.GRENADE_THROW.get(), SoundSource.PLAYERS, 1F, 1F);
		if (remote) {
			// The grenade in hand becomes a flagged crimson button; the grenade entity removes the
			// button and gives a grenade back on cooldown once it explodes.
			grenade.configureRemote();
			ItemStack detonator = new ItemStack(Items.CRIMSON_BUTTON);
			CustomData.update(DataComponents.CUSTOM_DATA, detonator, tag -> tag.putBoolean("up_gun_remote_detonator", true));
			player.setItemInHand(hand, detonator);
		} else {
			// 100 ticks, the same wait as a grenade given back after a remote detonation.
			player.getCooldowns().addCooldown(stack, 100);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Spawns a grenade owned by the player, shot along the look direction; shared with the grenade
	 * launcher. Stats count it before it flies.
	 */
	public static GrenadeEntity launch(Level level, ServerPlayer player, int fuse, float speed) {
		UpGunMatchStats.recordGrenadeFired(player);
		GrenadeEntity grenade = new GrenadeEntity(player, level, fuse, false);
		grenade.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, speed, 1F);
		level.addFreshEntity(grenade);
		return grenade;
	}
}
