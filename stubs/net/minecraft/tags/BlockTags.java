// Stand-in for the game's BlockTags: only what Up Gun calls (see README, stubs/).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> FIRE = new TagKey<>("minecraft:fire");
    public static final TagKey<Block> SLABS = new TagKey<>("minecraft:slabs");
}
