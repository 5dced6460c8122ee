// Stand-in for the game's DyedItemColor: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
