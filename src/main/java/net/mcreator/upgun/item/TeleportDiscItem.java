/*
 * A single-stack item that, when a server-side player uses it, throws an ender pearl owned by that
 * player and starts a 200-tick cooldown. It also sets two boolean flags in the player's persistent
 * data, and these stay set after this method returns.
 */
package net.mcreator.upgun.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TeleportDiscItem extends Item {
	public TeleportDiscItem(Item.Properties properties) {
		// The stack size is forced to 1, whatever the passed-in properties say.
		super(properties.stacksTo(1));
	}

	@Override
	public InteractionResult use(Level world, Player entity, InteractionHand hand) {
		ItemStack itemstack = entity.getItemInHand(hand);
		// Work happens only on the server player. On the client, use falls through to SUCCESS
		// without spawning anything.
		if (entity instanceof ServerPlayer player) {
			// A stack still on cooldown fails without throwing a pearl or setting the flags.
			if (entity.getCooldowns().isOnCooldown(itemstack))
				return InteractionResult.FAIL;
			ThrownEnderpearl pearl = new ThrownEnderpearl(world, player, itemstack);
			// Aims with the player's pitch and yaw and no extra pitch offset, at speed 1.8 with
			// 0.2 inaccuracy.
			pearl.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 1.8f, 0.2f);
			world.addFreshEntity(pearl);
			player.getPersistentData().putBoolean("up_gun_teleport_disc_immunity", true);
			player.getPersistentData().putBoolean("up_gun_grapple_fall_immunity", true);
			// 200 ticks is 10 seconds at 20 ticks per second.
			entity.getCooldowns().addCooldown(itemstack, 200);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.SUCCESS;
	}
}
