// Stand-in for the game's ItemCooldowns: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A player's item cooldowns: remaining ticks per item, counted down by tick(). */
public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    public boolean isOnCooldown(ItemStack stack) {
        return remaining.containsKey(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks > 0)
            remaining.put(stack.getItem(), ticks);
    }

    public void removeCooldown(ResourceLocation id) {
        remaining.keySet().removeIf(item -> id.equals(BuiltInRegistries.ITEM.getKey(item)));
    }

    public void tick() {
        remaining.replaceAll((item, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
