// Stand-in for the game's RedstoneWireEvaluator: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level.redstone;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Computes the POWER of a connected run of wire: each wire takes the strongest of the signal its
 * non-wire neighbours give it (getBlockSignal, where Up Gun's mixin injects) and the power of an
 * adjacent wire minus one.
 */
public class RedstoneWireEvaluator {
    private static final Direction[] HORIZONTAL = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    protected final RedStoneWireBlock wireBlock;

    public RedstoneWireEvaluator(RedStoneWireBlock wireBlock) {
        this.wireBlock = wireBlock;
    }

    public void updatePowerStrength(Level level, BlockPos start) {
        Map<BlockPos, Integer> power = new LinkedHashMap<>();
        Deque<BlockPos> queue = new ArrayDeque<>(List.of(start.immutable()));
        power.put(start.immutable(), 0);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (Direction direction : HORIZONTAL) {
                BlockPos next = pos.relative(direction);
                if (!power.containsKey(next) && level.getBlockState(next).is(wireBlock)) {
                    power.put(next, 0);
                    queue.add(next);
                }
            }
        }
        for (BlockPos pos : power.keySet()) {
            power.put(pos, getBlockSignal(level, pos));
            queue.add(pos);
        }
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int spread = power.get(pos) - 1;
            for (Direction direction : HORIZONTAL) {
                BlockPos next = pos.relative(direction);
                Integer current = power.get(next);
                if (current != null && current < spread) {
                    power.put(next, spread);
                    queue.add(next);
                }
            }
        }
        List<BlockPos> changed = new ArrayList<>();
        power.forEach((pos, value) -> {
            BlockState state = level.getBlockState(pos);
            if (!state.getValue(RedStoneWireBlock.POWER).equals(value)) {
                level.setBlock(pos, state.setValue(RedStoneWireBlock.POWER, value), Block.UPDATE_CLIENTS);
                changed.add(pos);
            }
        });
        for (BlockPos pos : changed)
            level.updateNeighborsAt(pos, wireBlock, null);
    }

    /** The strongest signal the non-wire neighbours send into the wire at pos. */
    protected int getBlockSignal(Level level, BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            if (!level.getBlockState(neighbour).is(wireBlock))
                best = Math.max(best, level.getSignal(neighbour, direction));
        }
        return best;
    }
}
