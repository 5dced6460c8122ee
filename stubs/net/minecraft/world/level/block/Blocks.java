// Stand-in for the game's Blocks: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Vanilla blocks, registered in BuiltInRegistries.BLOCK under "minecraft:<name>". */
public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of()));
    public static final Block FIRE = register("fire", new BaseFireBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of()));
    /**
     * A plain full cube here, not thin bars.
     */
    public static final Block IRON_BARS = register("iron_bars", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT = register("light", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LODESTONE = register("lodestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(BlockBehaviour.Properties.of().noCollission()));
    /**
     * A plain block with no properties here, so reading the game's CHARGE property from its state
     * throws.
     */
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(BlockBehaviour.Properties.of()));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
