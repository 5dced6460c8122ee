/*
 * Each server tick, the ticker looks for entities in the block's own cell that pass
 * TechnicalEntityFilter's LIVING check. When it finds any, it calls trigger() on the
 * RedstoneTriggerBlockEntity, then advances that entity through serverTick. getSignal reads the
 * active flag and the per-face mask from the block entity. use sends the current distance,
 * direction mask and activation mode, for editing, to a player holding the trigger item. With no
 * collision shape, entities can walk into the cell.
 */
package net.mcreator.upgun.block;

import net.mcreator.upgun.block.entity.RedstoneTriggerBlockEntity;
import net.mcreator.upgun.block.entity.TechnicalEntityFilter;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.network.RedstoneTriggerOpenPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Invisible, passable trigger. It is triggered every tick a living entity (not a spectator) is
 * inside it; its block entity then powers its line.
 * While active it also outputs 15 on its enabled faces.
 */
public class InvisibleRedstoneTriggerBlock extends Block implements EntityBlock {
	public InvisibleRedstoneTriggerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new RedstoneTriggerBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// No ticker exists on the client at all, so scanning and triggering happen only on the
		// server.
		if (level.isClientSide() || type != UpGunModBlockEntities.REDSTONE_TRIGGER.get())
			return null;
		return (l, p, s, be) -> {
			RedstoneTriggerBlockEntity trigger = (RedstoneTriggerBlockEntity) be;
			// new AABB(p) is exactly the one-block cell at p; passing null as the excluded entity
			// leaves every entity eligible.
			if (!l.getEntities((Entity) null, new AABB(p), e -> TechnicalEntityFilter.matches(e, TechnicalEntityFilter.LIVING)).isEmpty())
				trigger.trigger();
			// trigger() runs before serverTick, so an entity found in this tick is already counted
			// by the same tick's serverTick.
			RedstoneTriggerBlockEntity.serverTick(l, p, s, trigger);
		};
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// An empty collision shape lets entities enter the cell, which the ticker's scan depends
		// on.
		return Shapes.empty();
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// direction points from the asking neighbour toward this block, so its opposite is the
		// face toward that neighbour. Example: a neighbour above asks with DOWN, and so the UP bit
		// has to be enabled.
		return level.getBlockEntity(pos) instanceof RedstoneTriggerBlockEntity trigger && trigger.isActive()
				&& trigger.isDirectionEnabled(direction.getOpposite()) ? 15 : 0;
	}

	/** Opens the config screen for a player holding the trigger item (the config payload requires it too). */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// isHolding checks both hands; any other click returns PASS, so it does not count as using
		// the block.
		if (!player.isHolding(UpGunModItems.REDSTONE_TRIGGER.get()))
			return InteractionResult.PASS;
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof RedstoneTriggerBlockEntity trigger)
			PacketDistributor.sendToPlayer(serverPlayer, new RedstoneTriggerOpenPayload(pos, trigger.getDistance(), trigger.getDirectionMask(), trigger.getActivationMode()));
		return InteractionResult.SUCCESS;
	}
}
