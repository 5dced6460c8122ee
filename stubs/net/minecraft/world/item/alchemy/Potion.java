// Stand-in for the game's Potion: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item.alchemy;

public record Potion(String name) {
}
