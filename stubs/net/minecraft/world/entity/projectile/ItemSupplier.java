// Stand-in for the game's ItemSupplier: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

/** An entity that shows as an item (thrown item renderers). */
public interface ItemSupplier {
    ItemStack getItem();
}
