/*
 * The block state holds only a horizontal FACING and the POWERED flag, and getSignal answers from
 * those two alone. The timing itself lives in GoldenTimerBlockEntity, which getTicker ticks and
 * which also builds the payload that use sends to open the settings screen. Placement sets FACING
 * from the player's view.
 */
package net.mcreator.upgun.block;

import net.mcreator.upgun.block.entity.GoldenTimerBlockEntity;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Redstone timer. Its input is the block on the FACING side; while POWERED it outputs 15 on the
 * opposite side. The block entity runs the delay, duration and cooldown.
 */
public class GoldenTimerBlock extends Block implements EntityBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	public GoldenTimerBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Default state is facing north with the output off.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Both properties have to be declared here; setValue on an undeclared property throws.
		builder.add(FACING, POWERED);
	}

	/** Like the game's repeater: the input faces the placing player, the output points ahead of them. */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Example: a player looking east places it with FACING west.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new GoldenTimerBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		return type == UpGunModBlockEntities.GOLDEN_TIMER.get() ? (l, p, s, be) -> GoldenTimerBlockEntity.serverTick(l, p, s, (GoldenTimerBlockEntity) be) : null;
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		// Marks the block as a redstone source, so neighbours ask getSignal at all.
		return true;
	}

	/** The neighbour on the side opposite FACING asks with direction == FACING. */
	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// Example: with FACING north, the neighbour to the south asks with NORTH and gets 15 while
		// POWERED; every other side always gets 0.
		return state.getValue(POWERED) && direction == state.getValue(FACING) ? 15 : 0;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only a ServerPlayer gets the screen payload; SUCCESS is returned on both sides.
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof GoldenTimerBlockEntity timer)
			PacketDistributor.sendToPlayer(serverPlayer, timer.openPayload());
		return InteractionResult.SUCCESS;
	}
}
