// Stand-in for the game's AbstractArrow: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow: flies with drag 0.99 and gravity 0.05, damages what it hits, sticks in blocks. */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }

    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private boolean inGround;
    @Nullable
    private BlockPos stuckIn;
    protected int inGroundTime;
    private ItemStack pickupItemStack;
    @Nullable
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() {
        return pickupItemStack.copy();
    }

    @Nullable
    @Override
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    public void setCritArrow(boolean crit) {
        this.critArrow = crit;
    }

    public boolean isInGround() {
        return inGround;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        if (shakeTime > 0)
            shakeTime--;
        if (inGround) {
            if (stuckIn != null && isSolid(stuckIn)) {
                if (++inGroundTime >= 1200)
                    discard();
                return;
            }
            inGround = false;
            inGroundTime = 0;
        }
        // Drag is 0.99 even under water; in the game an arrow in water slows by its water inertia
        // of 0.6 instead.
        flyStep(0.99);
        if (inGround)
            setDeltaMovement(Vec3.ZERO);
    }

    /** Damage = speed × base damage (rounded up); sticks the arrow count on living targets. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        // The crit flag adds nothing to damage here; in the game a critical arrow adds a random
        // bonus of up to half the damage plus one. Fire, piercing and enchantment effects are also
        // left out.
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE)));
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner == null ? this : owner);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                living.setArrowCount(living.getArrowCount() + 1);
                doKnockback(living, source);
                doPostHurtEffects(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            if (getDeltaMovement().lengthSqr() < 1.0E-7)
                discard();
        }
    }

    protected void doKnockback(LivingEntity target, DamageSource source) {
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    /** Sticks in the block, pulled back 0.05 along its flight. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 back = getDeltaMovement().lengthSqr() > 0.0 ? getDeltaMovement().normalize().scale(0.05) : Vec3.ZERO;
        setPos(result.getLocation().subtract(back));
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        stuckIn = result.getBlockPos();
        shakeTime = 7;
        setCritArrow(false);
    }

    /** Picked up by a touching player once stuck, if pickup allows it. */
    @Override
    public void playerTouch(Player player) {
        if ((inGround || noPhysics) && shakeTime <= 0 && tryPickup(player))
            discard();
    }

    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.getAbilities().instabuild;
            default -> false;
        };
    }
}
