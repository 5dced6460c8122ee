// Stand-in for the game's BlockEntityRendererProvider: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer gets at creation; the stand-in needs nothing in it. */
    class Context {
    }
}
