/*
 * A thrown projectile that, when its owner is a server player, deals 9 damage to a living entity
 * it strikes. It then freezes at the impact point on an entity or block. While lodged it ignores
 * further entity collisions, and the owner can reclaim it by touch.
 */
package net.mcreator.upgun.entity;

import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ThrowingKnifeEntity extends ThrowableItemProjectile {

	/**
	 * Set once on impact and never cleared, so a knife stays lodged until discarded.
	 */
	private boolean lodged;

	public ThrowingKnifeEntity(EntityType<? extends ThrowingKnifeEntity> type, Level level) {
		super(type, level);
	}

	public ThrowingKnifeEntity(LivingEntity thrower, Level level) {
		super(UpGunModEntities.THROWING_KNIFE.get(), thrower, level, new ItemStack(Items.ARROW));
	}

	@Override
	protected Item getDefaultItem() {
		return Items.ARROW;
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		if (!this.level().isClientSide() && this.getOwner() instanceof ServerPlayer player && result.getEntity() instanceof LivingEntity target) {
			// Zeroing the hurt cooldown lets this hit land even if the target was just damaged.
			target.invulnerableTime = 0;
			target.hurt(player.damageSources().thrown(this, player), 9.0f);
		}
		this.lodge(result);
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		if (result.getType() == HitResult.Type.BLOCK)
			this.lodge(result);
	}

	// Stops the knife where it hit so it stays in place until picked up
	private void lodge(HitResult result) {
		this.lodged = true;
		this.setPos(result.getLocation());
		this.setDeltaMovement(0.0, 0.0, 0.0);
		// Without this, gravity in later ticks would pull the stopped knife down.
		this.setNoGravity(true);
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		// Keeps a resting knife from hitting entities that walk into it.
		return !this.lodged && super.canHitEntity(target);
	}

	// Only the thrower can pick a lodged knife back up
	@Override
	public void playerTouch(Player player) {
		// Creative players reclaim without an item. Otherwise, addItem returning false on a full
		// inventory leaves the knife in place.
		if (!this.level().isClientSide() && this.lodged && player == this.getOwner()
				&& (player.getAbilities().instabuild || player.addItem(new ItemStack(UpGunModItems.THROWING_KNIFE.get()))))
			this.discard();
	}

	@Override
	public void tick() {
		super.tick();
		// Despawn after one minute
		if (this.tickCount > 1200)
			this.discard();
	}
}
