// Stand-in for the game's Projectile: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown or shot entity with an owner. flyStep moves it one tick along its motion: the first
 * block or entity on the way is hit (onHit, then onHitEntity / onHitBlock), then drag and gravity.
 */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved())
            return cachedOwner;
        if (ownerUUID != null) {
            Entity found = level().getEntity(ownerUUID);
            if (found != null)
                cachedOwner = found;
            return found;
        }
        return null;
    }

    /** Sets the motion toward (x, y, z) at the given speed, with a gaussian spread. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();
        direction = direction.add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(direction);
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        setYRot((float) Math.toDegrees(Math.atan2(direction.x, direction.z)));
        setXRot((float) Math.toDegrees(Math.atan2(direction.y, horizontal)));
    }

    /** Shoots along the shooter's look rotation, adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    /** The owner is not hit until the projectile has left its box; spectators never. */
    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile() || target.isSpectator())
            return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || owner != target;
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY)
            onHitEntity((EntityHitResult) result);
        else if (result.getType() == HitResult.Type.BLOCK)
            onHitBlock((BlockHitResult) result);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    private void checkLeftOwner() {
        if (leftOwner)
            return;
        Entity owner = getOwner();
        leftOwner = owner == null || !owner.getBoundingBox().intersects(getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0));
    }

    /** One tick of flight: hit test, move (to the hit point if any), onHit, then drag and gravity. */
    protected void flyStep(double drag) {
        checkLeftOwner();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = noPhysics ? null : findHit(from, to);
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            onHit(hit);
            hasImpulse = true;
        } else {
            setPos(to);
        }
        if (isRemoved())
            return;
        setDeltaMovement(getDeltaMovement().scale(drag));
        applyGravity();
    }

    /** The nearest entity hit between from and to, else the first block hit (or a miss). */
    protected HitResult findHit(Vec3 from, Vec3 to) {
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.getType() != HitResult.Type.MISS ? block.getLocation() : to;
        EntityHitResult entity = findHitEntity(from, end);
        return entity != null ? entity : block;
    }

    @Nullable
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        Entity best = null;
        Vec3 bestPoint = null;
        double bestDistance = Double.MAX_VALUE;
        AABB sweep = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        for (Entity candidate : level().getEntities(this, sweep, this::canHitEntity)) {
            AABB box = candidate.getBoundingBox().inflate(0.3);
            Vec3 point;
            if (from.x >= box.minX && from.x <= box.maxX && from.y >= box.minY && from.y <= box.maxY && from.z >= box.minZ && from.z <= box.maxZ)
                point = from;
            else
                point = box.clip(from, to).orElse(null);
            if (point == null)
                continue;
            double distance = from.distanceToSqr(point);
            if (distance < bestDistance) {
                best = candidate;
                bestPoint = point;
                bestDistance = distance;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }
}
