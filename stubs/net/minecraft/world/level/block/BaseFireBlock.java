// Stand-in for the game's BaseFireBlock: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Fire: it does not spread or burn out in the stand-in. */
public class BaseFireBlock extends Block {
    public BaseFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Fire fits in an air block standing on a sturdy top face. */
    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction direction) {
        BlockPos below = pos.below();
        return level.getBlockState(pos).isAir() && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    /** Soul fire on soul sand, plain fire elsewhere. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        return (level.getBlockState(pos.below()).is(Blocks.SOUL_SAND) ? Blocks.SOUL_FIRE : Blocks.FIRE).defaultBlockState();
    }
}
