// Stand-in for the game's ThrownEnderpearl: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** An ender pearl: where it lands its owner is moved to, and takes 5 fall-type damage from it. */
public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity owner, ItemStack item) {
        super(EntityType.ENDER_PEARL, owner, level, item);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.ENDER_PEARL;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        result.getEntity().hurt(damageSources().thrown(this, getOwner()), 0.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (isRemoved())
            return;
        Entity owner = getOwner();
        // Any owner in the same level takes the 5 damage here, while the game damages only player
        // owners, may spawn an endermite and can move an owner across dimensions.
        if (level() instanceof ServerLevel serverLevel && owner != null && owner.isAlive() && owner.level() == level()) {
            owner.teleportTo(getX(), getY(), getZ());
            owner.fallDistance = 0.0;
            owner.hurtServer(serverLevel, new DamageSource(DamageSources.ENDER_PEARL, this, null), 5.0F);
        }
        discard();
    }
}
