// Stand-in for the game's ItemAttributeModifiers: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item.component;

/** Only the empty set is used (cosmetic armor with no attribute bonus). */
public final class ItemAttributeModifiers {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers();
}
