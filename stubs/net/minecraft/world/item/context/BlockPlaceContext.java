// Stand-in for the game's BlockPlaceContext: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A block item placing its block against the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.player, context.hand, context.hit);
    }

    /** The cell in front of the clicked face, where the block goes. */
    @Override
    public BlockPos getClickedPos() {
        return hit.getBlockPos().relative(hit.getDirection());
    }
}
