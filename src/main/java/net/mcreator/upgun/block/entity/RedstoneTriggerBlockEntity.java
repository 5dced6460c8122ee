/*
 * Powers redstone along straight lines from the block for a short time after trigger() is called.
 * trigger extends activeUntil. serverTick compares isActive with outputActive so neighbours are
 * notified only on a change, and while active it scans up to distance blocks in each enabled
 * direction. Each scanned position is registered with ForcedRedstonePower as a virtual source, and
 * each redstone wire found is also forced. forcedWires and poweredLine record what this block
 * holds, so it can release exactly those positions when it goes inactive or is removed. Only
 * distance, the direction mask and the mode are saved.
 */
package net.mcreator.upgun.block.entity;

import java.util.HashSet;
import java.util.Set;

import net.mcreator.upgun.game.redstone.ForcedRedstonePower;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.mcreator.upgun.init.UpGunModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class RedstoneTriggerBlockEntity extends BlockEntity {
	public static final int MIN_DISTANCE = 1;
	public static final int MAX_DISTANCE = 64;
	public static final int MODE_CONTINUOUS = 0;
	public static final int MODE_PULSE = 1;

	private int distance = 8;
	/**
	 * One bit per Direction ordinal, six bits in all; the default is north only.
	 */
	private int directionMask = bit(Direction.NORTH);
	private int activationMode = MODE_CONTINUOUS;
	/**
	 * Last game tick, inclusive, at which the output counts as active; 0 means it has never been
	 * triggered.
	 */
	private long activeUntil;
	/**
	 * Tick of the latest trigger call, which pulse mode uses to detect a gap.
	 */
	private long lastSeenTick = Long.MIN_VALUE;
	private boolean outputActive;
	/**
	 * Wire positions this block has acquired forcing for; each is released once when dropped.
	 */
	private final Set<BlockPos> forcedWires = new HashSet<>();
	/**
	 * Every scanned position registered as a virtual source by this block.
	 */
	private final Set<BlockPos> poweredLine = new HashSet<>();

	public RedstoneTriggerBlockEntity(BlockPos pos, BlockState state) {
		super(UpGunModBlockEntities.REDSTONE_TRIGGER.get(), pos, state);
	}

	public static int bit(Direction direction) {
		return 1 << direction.ordinal();
	}

	public int getDistance() {
		return distance;
	}

	public int getDirectionMask() {
		return directionMask;
	}

	public int getActivationMode() {
		return activationMode;
	}

	public boolean isDirectionEnabled(Direction direction) {
		return (directionMask & bit(direction)) != 0;
	}

	public boolean isActive() {
		// The end tick is inclusive, so a trigger at tick 100 keeps the block active through tick
		// 102.
		return level != null && activeUntil > 0L && level.getGameTime() <= activeUntil;
	}

	public void trigger() {
		if (level == null) return;
		long now = level.getGameTime();
		if (activationMode == MODE_CONTINUOUS) {
			// Every trigger keeps the output active for two more ticks.
			activeUntil = Math.max(activeUntil, now + 2L);
		} else {
			// Pulse mode only reacts when the previous trigger was not in the last tick.
			if (lastSeenTick < now - 1L) {
				activeUntil = Math.max(activeUntil, now + 2L);
			}
		}
		lastSeenTick = now;
	}

	public void configure(int distance, int directionMask, int activationMode) {
		this.distance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, distance));
		// Only the six direction bits are kept.
		this.directionMask = directionMask & 0b111111;
		// Any value other than MODE_PULSE becomes continuous.
		this.activationMode = activationMode == MODE_PULSE ? MODE_PULSE : MODE_CONTINUOUS;
		setChanged();
		if (level != null) {
			BlockState state = getBlockState();
			level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, RedstoneTriggerBlockEntity trigger) {
		if (!(level instanceof ServerLevel serverLevel)) return;
		boolean active = trigger.isActive();
		if (active != trigger.outputActive) {
			trigger.outputActive = active;
			trigger.notifyTriggerNeighbors(serverLevel);
		}
		// Releasing runs only when something is held, so an idle block does no work.
		if (active) trigger.forceConfiguredWires(serverLevel);
		else if (!trigger.forcedWires.isEmpty() || !trigger.poweredLine.isEmpty()) trigger.releaseAllWires(serverLevel);
	}

	private void forceConfiguredWires(ServerLevel level) {
		Set<BlockPos> found = new HashSet<>();
		Set<BlockPos> foundLine = new HashSet<>();
		for (Direction direction : Direction.values()) {
			if (!isDirectionEnabled(direction)) continue;
			for (int step = 1; step <= distance; step++) {
				BlockPos target = worldPosition.relative(direction, step);
				// The scan does not stop at non-wire blocks, so every loaded position up to
				// distance joins the virtual line. It does stop at the first unloaded position, so
				// positions beyond it are released this tick and picked up again once loaded.
				if (!level.isLoaded(target)) break;
				foundLine.add(target.immutable());
				if (level.getBlockState(target).is(Blocks.REDSTONE_WIRE)) found.add(target.immutable());
			}
		}
		updateVirtualLine(level, foundLine);
		// Iterates over a copy because entries are removed from forcedWires inside the loop.
		for (BlockPos old : Set.copyOf(forcedWires)) {
			if (!found.contains(old)) {
				ForcedRedstonePower.release(level, old);
				forcedWires.remove(old);
				refreshWire(level, old);
			}
		}
		for (BlockPos wire : found) {
			// Acquires only wires that are newly added, so each held wire is acquired once.
			if (forcedWires.add(wire)) {
				ForcedRedstonePower.acquire(level, wire);
				refreshWire(level, wire);
			}
			// Runs for every found wire on every active tick. Any wire whose POWER is below 15 is
			// set back to 15 and its neighbours are updated.
			ensureForcedWireState(level, wire);
		}
	}

	private void updateVirtualLine(ServerLevel level, Set<BlockPos> foundLine) {
		for (BlockPos old : Set.copyOf(poweredLine)) {
			if (!foundLine.contains(old)) {
				ForcedRedstonePower.releaseVirtualSource(level, old);
				poweredLine.remove(old);
				refreshVirtualSource(level, old);
			}
		}
		for (BlockPos target : foundLine) {
			if (poweredLine.add(target)) {
				ForcedRedstonePower.acquireVirtualSource(level, target);
				refreshVirtualSource(level, target);
			}
		}
	}

	private static void refreshVirtualSource(ServerLevel level, BlockPos pos) {
		// neighborChanged makes the position itself re-evaluate, and updateNeighborsAt then
		// informs the blocks around it.
		level.neighborChanged(pos, UpGunModBlocks.REDSTONE_TRIGGER.get(), null);
		level.updateNeighborsAt(pos, UpGunModBlocks.REDSTONE_TRIGGER.get(), null);
	}

	private static void ensureForcedWireState(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (!state.is(Blocks.REDSTONE_WIRE)) return;
		if (state.getValue(RedStoneWireBlock.POWER) != 15) {
			level.setBlock(pos, state.setValue(RedStoneWireBlock.POWER, 15), Block.UPDATE_CLIENTS);
			level.updateNeighborsAt(pos, Blocks.REDSTONE_WIRE, null);
		}
	}

	private static void refreshWire(ServerLevel level, BlockPos pos) {
		level.neighborChanged(pos, UpGunModBlocks.REDSTONE_TRIGGER.get(), null);
		level.updateNeighborsAt(pos, Blocks.REDSTONE_WIRE, null);
	}

	private void releaseAllWires(ServerLevel level) {
		for (BlockPos wire : Set.copyOf(forcedWires)) {
			ForcedRedstonePower.release(level, wire);
			refreshWire(level, wire);
		}
		// The sets are cleared after the loops so that each held position gets exactly one
		// release.
		forcedWires.clear();

		for (BlockPos target : Set.copyOf(poweredLine)) {
			ForcedRedstonePower.releaseVirtualSource(level, target);
			refreshVirtualSource(level, target);
		}
		poweredLine.clear();
	}

	private void notifyTriggerNeighbors(Level level) {
		level.updateNeighborsAt(worldPosition, UpGunModBlocks.REDSTONE_TRIGGER.get(), null);
	}

	@Override
	public void setRemoved() {
		// Releases everything on removal so no forced power stays registered for this block.
		if (level instanceof ServerLevel serverLevel) releaseAllWires(serverLevel);
		super.setRemoved();
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		distance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, input.getIntOr("Distance", 8)));
		directionMask = input.getIntOr("Directions", bit(Direction.NORTH)) & 0b111111;
		activationMode = input.getIntOr("ActivationMode", MODE_CONTINUOUS) == MODE_PULSE ? MODE_PULSE : MODE_CONTINUOUS;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("Distance", distance);
		output.putInt("Directions", directionMask);
		output.putInt("ActivationMode", activationMode);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return saveWithoutMetadata(registries);
	}
}
