// Stand-in for the game's DataComponents: only what Up Gun calls (see README, stubs/).
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;

/** The item stack data kinds Up Gun reads or writes. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = type("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = type("custom_name");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = type("attribute_modifiers");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = type("enchantment_glint_override");
    /** Only ever removed by Up Gun, so its value type is left open. */
    public static final DataComponentType<Object> ENCHANTMENTS = type("enchantments");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = type("dyed_color");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = type("potion_contents");
    public static final DataComponentType<ResolvableProfile> PROFILE = type("profile");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> type(String name) {
        return new DataComponentType<>(ResourceLocation.withDefaultNamespace(name));
    }
}
