// Stand-in for the game's Rarity: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
