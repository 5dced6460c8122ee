// Stand-in for the game's Items: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = vanilla("air");
    public static final Item ARROW = vanilla("arrow");
    public static final Item ENDER_PEARL = vanilla("ender_pearl", 16);
    public static final Item POTION = vanilla("potion", 1);
    /**
     * These are plain items here, unlike the game's block items for the head and the button, so
     * they place nothing and Item.byBlock maps no block to them.
     */
    public static final Item PLAYER_HEAD = vanilla("player_head");
    public static final Item CRIMSON_BUTTON = vanilla("crimson_button");
    public static final Item IRON_HELMET = vanilla("iron_helmet", 1);
    public static final Item LEATHER_HELMET = vanilla("leather_helmet", 1);
    public static final Item LEATHER_CHESTPLATE = vanilla("leather_chestplate", 1);
    public static final Item LEATHER_LEGGINGS = vanilla("leather_leggings", 1);
    public static final Item LEATHER_BOOTS = vanilla("leather_boots", 1);
    public static final Item CHAINMAIL_HELMET = vanilla("chainmail_helmet", 1);
    public static final Item CHAINMAIL_CHESTPLATE = vanilla("chainmail_chestplate", 1);
    public static final Item CHAINMAIL_LEGGINGS = vanilla("chainmail_leggings", 1);
    public static final Item CHAINMAIL_BOOTS = vanilla("chainmail_boots", 1);

    private static Item vanilla(String name) {
        return vanilla(name, 64);
    }

    private static Item vanilla(String name, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }
}
