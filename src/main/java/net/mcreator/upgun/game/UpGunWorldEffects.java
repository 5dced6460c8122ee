/*
 * Places short-lived fire blocks and removes them after FIRE_LIFETIME_TICKS game ticks. Each fire
 * is queued by expiry time and tracked under a dimension-and-position key, so a spot holds at most
 * one tracked fire. tick pops expired fires from the head of the queue, at most 24 per call,
 * restoring a replaced light block or clearing the fire. clearTemporaryFires restores every fire
 * at once and empties the queue and the key set together.
 */
package net.mcreator.upgun.game;

import java.util.Comparator;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class UpGunWorldEffects {
    /**
     * Ordered by expiry tick, so tick only needs to look at the head.
     */
    private static final PriorityQueue<TemporaryFire> TEMPORARY_FIRES =
            new PriorityQueue<>(Comparator.comparingLong(TemporaryFire::expiresAt));
    /**
     * Mirrors the queue one key per entry; a key stays taken until its fire is removed.
     */
    private static final Set<String> TEMPORARY_FIRE_KEYS = new HashSet<>();
    private static final int FIRE_LIFETIME_TICKS = 100;
    private static final int MAX_FIRE_REMOVALS_PER_TICK = 24;

    private UpGunWorldEffects() {
    }

    public static boolean placeTemporaryFire(ServerLevel level, BlockPos pos) {
        BlockState requestedState = level.getBlockState(pos);
        // Fire goes at pos when it is empty or a light block, otherwise one block above.
        BlockPos firePos = level.isEmptyBlock(pos) || requestedState.is(Blocks.LIGHT) ? pos : pos.above();
        BlockState replacedState = level.getBlockState(firePos);
        boolean replacesLight = replacedState.is(Blocks.LIGHT);
        if (!replacedState.isAir() && !replacesLight) {
            return false;
        }
        // A slab underneath allows fire even where the vanilla rule refuses; that path places
        // plain fire with only a client update.
        boolean validVanillaFire = BaseFireBlock.canBePlacedAt(level, firePos, Direction.UP);
        boolean supportedBySlab = level.getBlockState(firePos.below()).is(BlockTags.SLABS);
        if (!validVanillaFire && !supportedBySlab) {
            return false;
        }
        String key = fireKey(level, firePos);
        if (!TEMPORARY_FIRE_KEYS.add(key)) {
            return false;
        }
        level.setBlock(firePos, validVanillaFire ? BaseFireBlock.getState(level, firePos)
                : Blocks.FIRE.defaultBlockState(), validVanillaFire ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_CLIENTS);
        TEMPORARY_FIRES.add(new TemporaryFire(level.dimension(), firePos.immutable(),
                level.getGameTime() + FIRE_LIFETIME_TICKS, key, replacesLight ? replacedState : Blocks.AIR.defaultBlockState()));
        return true;
    }

    public static void tick(MinecraftServer server) {
        long debugStart = UpGunDebugProfiler.start();
        UpGunDebugProfiler.count("temporaryFires.active", TEMPORARY_FIRES.size());
        if (TEMPORARY_FIRES.isEmpty()) {
            UpGunDebugProfiler.end(server, "worldEffects.temporaryFireInternal", debugStart);
            return;
        }
        int removed = 0;
        // The first fire not yet expired ends the loop because everything behind it expires later;
        // any left over past the cap are handled on the next call.
        while (!TEMPORARY_FIRES.isEmpty() && removed < MAX_FIRE_REMOVALS_PER_TICK) {
            TemporaryFire fire = TEMPORARY_FIRES.peek();
            ServerLevel level = server.getLevel(fire.dimension);
            // A fire whose dimension no longer resolves is treated as expired and dropped without
            // restoring anything.
            if (level != null && level.getGameTime() < fire.expiresAt) {
                break;
            }
            TEMPORARY_FIRES.poll();
            TEMPORARY_FIRE_KEYS.remove(fire.key);
            if (level != null) {
                restoreReplacedBlock(level, fire);
            }
            removed++;
        }
        UpGunDebugProfiler.count("temporaryFires.removed", removed);
        UpGunDebugProfiler.end(server, "worldEffects.temporaryFireInternal", debugStart);
    }

    public static void clearTemporaryFires(MinecraftServer server) {
        for (TemporaryFire fire : TEMPORARY_FIRES) {
            ServerLevel level = server.getLevel(fire.dimension);
            if (level != null) {
                restoreReplacedBlock(level, fire);
            }
        }
        TEMPORARY_FIRES.clear();
        TEMPORARY_FIRE_KEYS.clear();
    }

    private static String fireKey(ServerLevel level, BlockPos pos) {
        return level.dimension().location() + ":" + pos.asLong();
    }

    /**
     * A spot that is no longer fire or air is left alone; a light block is put back over fire or
     * air, otherwise only remaining fire is removed.
     */
    private static void restoreReplacedBlock(ServerLevel level, TemporaryFire fire) {
        BlockState current = level.getBlockState(fire.pos);
        if (!current.is(BlockTags.FIRE) && !current.isAir()) {
            return;
        }
        if (fire.replacedState.is(Blocks.LIGHT)) {
            level.setBlock(fire.pos, fire.replacedState, Block.UPDATE_ALL);
        } else if (current.is(BlockTags.FIRE)) {
            level.removeBlock(fire.pos, false);
        }
    }

    private record TemporaryFire(ResourceKey<Level> dimension, BlockPos pos, long expiresAt, String key,
            BlockState replacedState) {
    }
}
