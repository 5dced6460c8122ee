/*
 * Runs a redstone timer whose output is the block's POWERED state. Each server tick works in a
 * fixed order: end a pulse whose time is up, then turn on after a finished delay, then read the
 * input from the facing side and decide whether to start a new run. A start either powers the
 * output at once or sets waitingUntil, powering sets activeUntil, and switching off sets
 * cooldownUntil. Only the four settings are saved, so the run timestamps, lastInput and the toggle
 * latch begin afresh after a load.
 */
package net.mcreator.upgun.block.entity;

import net.mcreator.upgun.block.GoldenTimerBlock;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.mcreator.upgun.network.GoldenTimerOpenPayload;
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

/**
 * Delay/duration redstone timer.
 *
 * <p>When started, the output turns on after the configured delay, stays on for the configured
 * duration and then waits for the configured cooldown before another run can start.</p>
 */
public class GoldenTimerBlockEntity extends BlockEntity {
	/**
	 * Upper limit for delay, duration and cooldown, applied in configure and on load.
	 */
	public static final int MAX_TICKS = 72_000;
	/** Every rising edge of the input starts one run. */
	public static final int MODE_ONE_SHOT = 0;
	/** Runs are started repeatedly while the input is powered. */
	public static final int MODE_WHILE_POWERED = 1;
	/** Each rising edge of the input toggles repeated runs on or off. */
	public static final int MODE_TOGGLE_REPEAT = 2;

	private int delayTicks = 20;
	private int durationTicks = 20;
	private int cooldownTicks;
	private int repeatMode;
	/**
	 * Toggle-mode latch, flipped on each rising edge of the input.
	 */
	private boolean latchedRepeating;
	/**
	 * Input seen on the previous tick, used to detect rising edges.
	 */
	private boolean lastInput;
	/**
	 * The value -1 means no delayed start is pending. Otherwise it is the tick at which the output
	 * turns on.
	 */
	private long waitingUntil = -1L;
	/**
	 * Tick at which the current pulse ends; it is checked only while POWERED is true.
	 */
	private long activeUntil = -1L;
	/**
	 * Earliest tick at which a new run may start. It starts at 0, so the first run is not held
	 * back.
	 */
	private long cooldownUntil;

	public GoldenTimerBlockEntity(BlockPos pos, BlockState state) {
		super(UpGunModBlockEntities.GOLDEN_TIMER.get(), pos, state);
	}

	public GoldenTimerOpenPayload openPayload() {
		return new GoldenTimerOpenPayload(worldPosition, delayTicks, durationTicks, cooldownTicks,
				repeatMode);
	}

	public void configure(int delay, int duration, int cooldown, int repeatMode) {
		delayTicks = clamp(delay, 0, MAX_TICKS);
		durationTicks = clamp(duration, 1, MAX_TICKS);
		cooldownTicks = clamp(cooldown, 0, MAX_TICKS);
		this.repeatMode = clamp(repeatMode, MODE_ONE_SHOT, MODE_TOGGLE_REPEAT);
		// Leaving toggle mode clears the latch, so coming back to it starts with repeats off.
		if (this.repeatMode != MODE_TOGGLE_REPEAT) {
			latchedRepeating = false;
		}
		setChanged();
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, GoldenTimerBlockEntity timer) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		long now = serverLevel.getGameTime();
		boolean powered = state.getValue(GoldenTimerBlock.POWERED);
		// Example in one-shot mode with delay 10, duration 20 and cooldown 5: a rising edge at
		// tick 100 sets waitingUntil to 110, at 110 the output turns on until 130, at 130 it turns
		// off, and cooldownUntil becomes 135. The state is read again after each change so later
		// steps see the block as it now is.
		if (powered && now >= timer.activeUntil) {
			timer.setOutput(serverLevel, pos, state, false);
			state = serverLevel.getBlockState(pos);
			powered = false;
			timer.cooldownUntil = now + timer.cooldownTicks;
		}
		if (!powered && timer.waitingUntil >= 0L && now >= timer.waitingUntil) {
			timer.waitingUntil = -1L;
			timer.setOutput(serverLevel, pos, state, true);
			state = serverLevel.getBlockState(pos);
			powered = true;
			timer.activeUntil = now + timer.durationTicks;
		}

		// lastInput is updated every tick, so a rising edge that arrives while a run cannot start
		// is not remembered.
		boolean input = timer.readInput(serverLevel, pos, state);
		boolean rising = input && !timer.lastInput;
		if (timer.repeatMode == MODE_TOGGLE_REPEAT && rising) {
			timer.latchedRepeating = !timer.latchedRepeating;
			// Latching off cancels a pending delay, but an output already on still runs until
			// activeUntil.
			if (!timer.latchedRepeating) {
				timer.waitingUntil = -1L;
			}
		}
		// A run can start only with the output off, no delay pending and the cooldown over. In
		// while-powered and toggle modes this restarts the cycle as soon as each cooldown ends.
		boolean canStart = !powered && timer.waitingUntil < 0L && now >= timer.cooldownUntil;
		boolean shouldStart = switch (timer.repeatMode) {
			case MODE_WHILE_POWERED -> input;
			case MODE_TOGGLE_REPEAT -> timer.latchedRepeating;
			default -> rising;
		};
		if (canStart && shouldStart) {
			// With zero delay the output turns on in this same tick.
			if (timer.delayTicks == 0) {
				timer.setOutput(serverLevel, pos, state, true);
				timer.activeUntil = now + timer.durationTicks;
			} else {
				timer.waitingUntil = now + timer.delayTicks;
			}
		}
		timer.lastInput = input;
	}

	/** Reads the redstone signal arriving from the block on the facing side. */
	private boolean readInput(ServerLevel level, BlockPos pos, BlockState state) {
		Direction inputDirection = state.getValue(GoldenTimerBlock.FACING);
		BlockPos inputPos = pos.relative(inputDirection);
		int signal = level.getSignal(inputPos, inputDirection);
		BlockState inputState = level.getBlockState(inputPos);
		if (inputState.is(Blocks.REDSTONE_WIRE)) {
			// The wire's stored POWER is compared with getSignal, and the larger value decides the
			// input.
			signal = Math.max(signal, inputState.getValue(RedStoneWireBlock.POWER));
		}
		return signal > 0;
	}

	private void setOutput(ServerLevel level, BlockPos pos, BlockState state, boolean powered) {
		// Returns early when the state already matches, so no updates are sent.
		if (state.getValue(GoldenTimerBlock.POWERED) == powered)
			return;
		BlockState changed = state.setValue(GoldenTimerBlock.POWERED, powered);
		level.setBlock(pos, changed, Block.UPDATE_ALL);
		// Besides the usual neighbours, the neighbours of the block opposite the facing side are
		// updated too.
		level.updateNeighborsAt(pos, changed.getBlock(), null);
		level.updateNeighborsAt(pos.relative(changed.getValue(GoldenTimerBlock.FACING).getOpposite()),
				changed.getBlock(), null);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		delayTicks = clamp(input.getIntOr("Delay", 20), 0, MAX_TICKS);
		durationTicks = clamp(input.getIntOr("Duration", 20), 1, MAX_TICKS);
		cooldownTicks = clamp(input.getIntOr("Cooldown", 0), 0, MAX_TICKS);
		// When RepeatMode is absent, a boolean Repeat key maps true to MODE_WHILE_POWERED and
		// false to MODE_ONE_SHOT.
		repeatMode = clamp(input.getIntOr("RepeatMode", input.getBooleanOr("Repeat", false) ? MODE_WHILE_POWERED : MODE_ONE_SHOT),
				MODE_ONE_SHOT, MODE_TOGGLE_REPEAT);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("Delay", delayTicks);
		output.putInt("Duration", durationTicks);
		output.putInt("Cooldown", cooldownTicks);
		output.putInt("RepeatMode", repeatMode);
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
