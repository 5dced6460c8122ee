/*
 * An item that heals its holder on use and then goes on cooldown, with a bilingual action-bar
 * message from UpGunText. Healing, cooldown and message happen only on the server side.
 */
package net.mcreator.upgun.item;

import java.util.List;
import java.util.Optional;

import net.mcreator.upgun.game.UpGunText;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

public class AutoRepairItem extends Item {
	public AutoRepairItem(Item.Properties properties) {
		// Each stack holds one item and carries a healing potion-contents component set at
		// construction.
		super(properties.stacksTo(1).component(DataComponents.POTION_CONTENTS,
				new PotionContents(Optional.of(Potions.HEALING), Optional.of(14096672), List.of(), Optional.of("auto_repair"))));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The client returns SUCCESS without checking the cooldown, so only the server decides
		// whether the heal happens.
		if (player instanceof ServerPlayer serverPlayer) {
			if (player.getCooldowns().isOnCooldown(stack))
				return InteractionResult.FAIL;
			// Adds 20 health points, which matches the "+20 HP" text shown below.
			serverPlayer.heal(20);
			// 300 ticks is 15 seconds at the normal 20 ticks per second, and the check above
			// blocks reuse until then.
			player.getCooldowns().addCooldown(stack, 300);
			serverPlayer.displayClientMessage(UpGunText.literal(serverPlayer, "Auto reparation : +20 PV", "Auto repair: +20 HP"), true);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.SUCCESS;
	}
}
