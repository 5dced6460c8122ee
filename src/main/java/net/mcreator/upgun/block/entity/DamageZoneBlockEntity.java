/*
 * Hurts entities inside a configurable box with generic damage, at most once per interval per
 * entity. configure sets the box corners, damage, interval and filter mode, and the same values
 * are saved, loaded, sent to clients through the update tag and packed into openPayload.
 * serverTick runs on the server each tick: it finds entities in bounds() that pass
 * TechnicalEntityFilter and uses nextDamageAt, keyed by UUID, to space out the hits.
 * saveAdditional does not write nextDamageAt, so the map starts empty after a load.
 */
package net.mcreator.upgun.block.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.mcreator.upgun.network.DamageZoneOpenPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** Technical damage box that hurts matching entities inside its bounds at a fixed interval. */
public class DamageZoneBlockEntity extends BlockEntity {
	private double x1;
	private double y1;
	private double z1;
	private double x2;
	private double y2;
	private double z2;
	private float damage = 2.0F;
	private int intervalTicks = 20;
	private int entityMode = TechnicalEntityFilter.LIVING;
	/**
	 * Holds the earliest game tick at which each entity may be hurt again. Entries are pruned once
	 * that tick is reached, so only entities still waiting out their interval stay in the map.
	 */
	private final Map<UUID, Long> nextDamageAt = new HashMap<>();

	public DamageZoneBlockEntity(BlockPos pos, BlockState state) {
		super(UpGunModBlockEntities.DAMAGE_ZONE.get(), pos, state);
		// The default box covers the block's footprint and the lowest 0.2 of its height. For
		// example, at pos (10,64,-3) it spans (10,64,-3) to (11,64.2,-2).
		x1 = pos.getX();
		y1 = pos.getY();
		z1 = pos.getZ();
		x2 = pos.getX() + 1.0D;
		y2 = pos.getY() + 0.2D;
		z2 = pos.getZ() + 1.0D;
	}

	public DamageZoneOpenPayload openPayload() {
		return new DamageZoneOpenPayload(worldPosition, x1, y1, z1, x2, y2, z2, damage, intervalTicks, entityMode);
	}

	public void configure(double x1, double y1, double z1, double x2, double y2, double z2, float damage,
			int intervalTicks, int entityMode) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
		// Damage is clamped to 0..10000 and the interval to 1..72000 ticks. An out-of-range filter
		// mode becomes LIVING.
		this.damage = Math.max(0.0F, Math.min(10_000.0F, damage));
		this.intervalTicks = Math.max(1, Math.min(72_000, intervalTicks));
		this.entityMode = TechnicalEntityFilter.clamp(entityMode);
		setChanged();
		// Pushes the new values to clients through getUpdatePacket. This is skipped while the
		// entity has no level.
		if (level != null) {
			BlockState state = getBlockState();
			level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}

	public AABB bounds() {
		// The corners may be given in either order, since min and max sort them per axis.
		double minX = Math.min(x1, x2);
		double minY = Math.min(y1, y2);
		double minZ = Math.min(z1, z2);
		double maxX = Math.max(x1, x2);
		double maxY = Math.max(y1, y2);
		double maxZ = Math.max(z1, z2);
		// A flat axis is widened by 0.001 so the box still has volume. For example, y1 = y2 = 64
		// gives 64 to 64.001.
		return new AABB(minX, minY, minZ,
				maxX == minX ? maxX + 0.001D : maxX,
				maxY == minY ? maxY + 0.001D : maxY,
				maxZ == minZ ? maxZ + 0.001D : maxZ);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, DamageZoneBlockEntity zone) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		long now = serverLevel.getGameTime();
		// A passed next-hit time acts as no entry, so it is dropped.
		zone.nextDamageAt.values().removeIf(next -> next <= now);
		for (Entity entity : serverLevel.getEntities((Entity) null, zone.bounds(),
				candidate -> TechnicalEntityFilter.matches(candidate, zone.entityMode))) {
			// An entity with no entry defaults to Long.MIN_VALUE, so it is hit on its first tick
			// inside. With interval 20, a hit at tick 100 stores 120, ticks 101 to 119 skip it,
			// and at 120 removeIf drops the entry so the entity is hit again.
			long next = zone.nextDamageAt.getOrDefault(entity.getUUID(), Long.MIN_VALUE);
			if (now < next) {
				continue;
			}
			entity.hurtServer(serverLevel, serverLevel.damageSources().generic(), zone.damage);
			// The next-hit time is stored whatever hurtServer returns.
			zone.nextDamageAt.put(entity.getUUID(), now + zone.intervalTicks);
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing key falls back to the constructor defaults. Loading applies only the lower
		// limits on damage and interval, not the upper limits that configure uses.
		x1 = input.getDoubleOr("X1", worldPosition.getX());
		y1 = input.getDoubleOr("Y1", worldPosition.getY());
		z1 = input.getDoubleOr("Z1", worldPosition.getZ());
		x2 = input.getDoubleOr("X2", worldPosition.getX() + 1.0D);
		y2 = input.getDoubleOr("Y2", worldPosition.getY() + 0.2D);
		z2 = input.getDoubleOr("Z2", worldPosition.getZ() + 1.0D);
		damage = Math.max(0.0F, input.getFloatOr("Damage", 2.0F));
		intervalTicks = Math.max(1, input.getIntOr("Interval", 20));
		entityMode = TechnicalEntityFilter.clamp(input.getIntOr("EntityMode", TechnicalEntityFilter.LIVING));
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putDouble("X1", x1);
		output.putDouble("Y1", y1);
		output.putDouble("Z1", z1);
		output.putDouble("X2", x2);
		output.putDouble("Y2", y2);
		output.putDouble("Z2", z2);
		output.putFloat("Damage", damage);
		output.putInt("Interval", intervalTicks);
		output.putInt("EntityMode", entityMode);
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
