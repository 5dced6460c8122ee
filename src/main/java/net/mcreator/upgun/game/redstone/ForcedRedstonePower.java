/*
 * Keeps two separate per-level tables of reference counts keyed by packed block position: one for
 * forced positions and one for virtual redstone sources. Each acquire adds one to a position's
 * count, and each release takes one away. A position counts as forced or as a source while at
 * least one acquire has no matching release. Levels are weak keys, so an unreferenced level can be
 * collected. Every method synchronizes on the class, so callers on different threads see
 * consistent counts.
 */
package net.mcreator.upgun.game.redstone;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class ForcedRedstonePower {
	// Per level, reference counts keyed by packed block position
	private static final Map<Level, Map<Long, Integer>> FORCED = new WeakHashMap<>();
	/**
	 * Same layout as FORCED but a separate table, so a position can be a virtual source without
	 * being forced.
	 */
	private static final Map<Level, Map<Long, Integer>> VIRTUAL_SOURCES = new WeakHashMap<>();

	private ForcedRedstonePower() {
	}

	public static synchronized void acquire(Level level, BlockPos pos) {
		Map<Long, Integer> positions = FORCED.computeIfAbsent(level, ignored -> new HashMap<>());
		// merge stores 1 for a new key and otherwise adds one, so nested acquires of the same
		// position stack.
		positions.merge(pos.asLong(), 1, Integer::sum);
	}

	public static synchronized void release(Level level, BlockPos pos) {
		Map<Long, Integer> positions = FORCED.get(level);
		if (positions == null) {
			return;
		}
		long key = pos.asLong();
		// A release with no matching acquire reads 0 and gets -1, which takes the removal branch,
		// so no negative count is ever stored.
		int remaining = positions.getOrDefault(key, 0) - 1;
		if (remaining > 0) {
			positions.put(key, remaining);
		} else {
			positions.remove(key);
		}
		// Dropping the level's empty map keeps only levels with outstanding acquires in the table.
		if (positions.isEmpty()) {
			FORCED.remove(level);
		}
	}

	public static synchronized boolean isForced(Level level, BlockPos pos) {
		Map<Long, Integer> positions = FORCED.get(level);
		// containsKey is enough here, because any key still present has a count of at least 1.
		return positions != null && positions.containsKey(pos.asLong());
	}

	public static synchronized void acquireVirtualSource(Level level, BlockPos pos) {
		Map<Long, Integer> positions = VIRTUAL_SOURCES.computeIfAbsent(level, ignored -> new HashMap<>());
		positions.merge(pos.asLong(), 1, Integer::sum);
	}

	public static synchronized void releaseVirtualSource(Level level, BlockPos pos) {
		Map<Long, Integer> positions = VIRTUAL_SOURCES.get(level);
		if (positions == null) {
			return;
		}
		long key = pos.asLong();
		int remaining = positions.getOrDefault(key, 0) - 1;
		if (remaining > 0) {
			positions.put(key, remaining);
		} else {
			positions.remove(key);
		}
		if (positions.isEmpty()) {
			VIRTUAL_SOURCES.remove(level);
		}
	}

	public static synchronized boolean isVirtualSource(Level level, BlockPos pos) {
		Map<Long, Integer> positions = VIRTUAL_SOURCES.get(level);
		return positions != null && positions.containsKey(pos.asLong());
	}
}
