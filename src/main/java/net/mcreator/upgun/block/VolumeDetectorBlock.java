/*
 * Detection happens in VolumeDetectorBlockEntity, which getTicker ticks with its static
 * serverTick. The block's state carries only the ACTIVE flag. getSignal combines that flag with
 * the block entity's per-face mask, so the output can be limited to chosen faces, and use sends
 * the block entity's settings payload to the clicking server player.
 */
package net.mcreator.upgun.block;

import net.mcreator.upgun.block.entity.VolumeDetectorBlockEntity;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** ACTIVE while its block entity sees a matching entity in its box; then outputs 15 on its enabled faces. */
public class VolumeDetectorBlock extends Block implements EntityBlock {
	/**
	 * A property of this block's own, named "active"; it exists only because
	 * createBlockStateDefinition adds it.
	 */
	public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

	public VolumeDetectorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// New detectors start inactive and emit nothing.
		registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(ACTIVE);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new VolumeDetectorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		return type == UpGunModBlockEntities.VOLUME_DETECTOR.get() ? (l, p, s, be) -> VolumeDetectorBlockEntity.serverTick(l, p, s, (VolumeDetectorBlockEntity) be) : null;
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		// Without this, neighbours would never ask getSignal.
		return true;
	}

	/** The neighbour touching face F asks with direction F.getOpposite(). */
	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// ACTIVE is tested first, so an inactive detector answers 0 without looking up the block
		// entity. Example: only the east face is enabled; the neighbour to the east asks with
		// WEST, whose opposite is EAST, so it gets 15 while ACTIVE.
		return state.getValue(ACTIVE) && level.getBlockEntity(pos) instanceof VolumeDetectorBlockEntity detector
				&& detector.isDirectionEnabled(direction.getOpposite()) ? 15 : 0;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The screen payload goes only to a ServerPlayer; SUCCESS is returned either way.
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof VolumeDetectorBlockEntity detector)
			PacketDistributor.sendToPlayer(serverPlayer, detector.openPayload());
		return InteractionResult.SUCCESS;
	}
}
