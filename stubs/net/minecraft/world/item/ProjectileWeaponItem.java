// Stand-in for the game's ProjectileWeaponItem: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }

    /** The off-hand stack if it matches, else the main-hand stack if it matches, else EMPTY. */
    public static ItemStack getHeldProjectile(LivingEntity entity, Predicate<ItemStack> isAmmo) {
        if (isAmmo.test(entity.getItemInHand(InteractionHand.OFF_HAND)))
            return entity.getItemInHand(InteractionHand.OFF_HAND);
        return isAmmo.test(entity.getItemInHand(InteractionHand.MAIN_HAND)) ? entity.getItemInHand(InteractionHand.MAIN_HAND) : ItemStack.EMPTY;
    }
}
