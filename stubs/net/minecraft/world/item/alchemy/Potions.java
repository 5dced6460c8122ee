// Stand-in for the game's Potions: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item.alchemy;

public class Potions {
    public static final Potion WATER = new Potion("water");
    public static final Potion HEALING = new Potion("healing");
}
