/*
 * Block tied to a DamageZoneBlockEntity: getTicker routes every tick of that block-entity type to
 * the entity's static serverTick, and a right-click sends the clicking server player the payload
 * that the block entity builds from its current settings.
 */
package net.mcreator.upgun.block;

import net.mcreator.upgun.block.entity.DamageZoneBlockEntity;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** Map block whose block entity hurts matching entities in its box. Using it opens its config screen. */
public class DamageZoneBlock extends Block implements EntityBlock {
	public DamageZoneBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DamageZoneBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The type check ensures the cast only sees DAMAGE_ZONE block entities; for any other type
		// no ticker is returned. The ticker is handed out on both sides.
		return type == UpGunModBlockEntities.DAMAGE_ZONE.get() ? (l, p, s, be) -> DamageZoneBlockEntity.serverTick(l, p, s, (DamageZoneBlockEntity) be) : null;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only a ServerPlayer gets the packet; on the client the check fails, but SUCCESS is still
		// returned so the click is consumed.
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof DamageZoneBlockEntity zone)
			PacketDistributor.sendToPlayer(serverPlayer, zone.openPayload());
		return InteractionResult.SUCCESS;
	}
}
