// Stand-in for the game's TagKey: only what Up Gun calls (see README, stubs/).
package net.minecraft.tags;

/** A named tag of registry values (e.g. "minecraft:is_fall"). */
public record TagKey<T>(String location) {
}
