// Stand-in for the game's Entity: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;

/**
 * Anything in a level: position, motion, rotation, bounding box, tags, persistent data, synched
 * data, fire and removal. move() applies motion with collision against solid blocks.
 */
public abstract class Entity implements ScoreHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public double fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = new EntityDimensions(type.getWidth(), type.getHeight());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION;
    }

    /** Width and height of the bounding box. */
    public record EntityDimensions(float width, float height) {
    }

    // ---- identity and level ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    /** Called by Level.addFreshEntity (and teleports across levels). */
    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null)
            persistentData = new CompoundTag();
        return persistentData;
    }

    /** Drops all persistent data (a respawned player starts with none, as a new entity would). */
    protected void resetPersistentData() {
        persistentData = null;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    // ---- names ----

    public Component getName() {
        // The fallback name here is the literal path part of the type's id, such as armor_stand,
        // whereas the game falls back to the type's translatable name.
        return customName != null ? customName : Component.literal(type.toShortString());
    }

    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    @Nullable
    public Scoreboard getScoreboard() {
        MinecraftServer server = getServer();
        return server == null ? null : server.getScoreboard();
    }

    @Nullable
    public PlayerTeam getTeam() {
        Scoreboard scoreboard = getScoreboard();
        return scoreboard == null ? null : scoreboard.getPlayersTeam(getScoreboardName());
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- position and rotation ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        xo = x;
        yo = y;
        zo = z;
    }

    /**
     * Eye height here is always 0.85 of the current height for every type and pose, unlike the
     * game, where each type can set its own eye height (a standing player's is 1.62).
     */
    public float getEyeHeight() {
        return dimensions.height() * 0.85F;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    /**
     * partialTick is ignored here, so the eye position never interpolates; the game blends the
     * previous and current position by the tick fraction.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** Unit vector of where the entity looks: yaw 0 is +Z, yaw 90 is -X, pitch 90 is straight down. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored here; the game interpolates between the previous and current
        // rotation when it is below 1.
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    /** Moves the entity within its level (no cross-level move). */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    /** Moves to the transition's level, position, rotation and motion; returns the entity moved. */
    @Nullable
    public Entity teleport(TeleportTransition transition) {
        Level target = transition.newLevel();
        if (target != null && target != level) {
            level.removeEntity(this);
            setLevel(target);
            target.addFreshEntity(this);
        }
        Vec3 pos = transition.position();
        moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        fallDistance = 0.0;
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    // ---- size and pose ----

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBox() {
        return makeBox(x, y, z);
    }

    private AABB makeBox(double px, double py, double pz) {
        double half = dimensions.width() / 2.0;
        return new AABB(px - half, py, pz - half, px + half, py + dimensions.height(), pz + half);
    }

    protected EntityDimensions getDimensions(Pose pose) {
        return new EntityDimensions(type.getWidth(), type.getHeight());
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    /** Sets the sneak bit of the shared flags, which the other players are sent at once. */
    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        // The game only sets the flag and lets its entity tracker send the change on its next
        // update to the players tracking this entity; here a packet goes at once to every other
        // player in the level.
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (shiftKeyDown ? flags | 2 : flags & ~2));
        if (level instanceof ServerLevel serverLevel)
            for (ServerPlayer other : serverLevel.players())
                if (other != this)
                    other.connection.send(new ClientboundSetEntityDataPacket(id,
                            List.of(SynchedEntityData.DataValue.create(DATA_SHARED_FLAGS_ID, entityData.get(DATA_SHARED_FLAGS_ID)))));
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
        hasImpulse = true;
    }

    public void push(Vec3 vec) {
        push(vec.x, vec.y, vec.z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return noGravity ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0)
            setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
    }

    public boolean isInWater() {
        // Always false in this stub, unlike the game, which reports whether the entity touches
        // water, so nothing here swims or is slowed by fluid.
        return false;
    }

    /** Moves by the given offset, stopped by solid blocks (axis by axis: Y, X, Z); tracks falls. */
    public void move(Vec3 offset) {
        if (noPhysics) {
            setPos(x + offset.x, y + offset.y, z + offset.z);
            return;
        }
        AABB box = getBoundingBox();
        double dy = collideAxis(box, 1, offset.y);
        box = box.move(0.0, dy, 0.0);
        double dx = collideAxis(box, 0, offset.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = collideAxis(box, 2, offset.z);
        setPos(x + dx, y + dy, z + dz);
        horizontalCollision = dx != offset.x || dz != offset.z;
        verticalCollision = dy != offset.y;
        boolean landed = verticalCollision && offset.y < 0.0;
        checkFallDamage(dy, landed);
        // Standing still on a block is on the ground too.
        onGround = landed || offset.y == 0.0 && collideAxis(getBoundingBox(), 1, -1.0E-3) > -1.0E-3;
        if (dx != offset.x)
            setDeltaMovement(0.0, deltaMovement.y, deltaMovement.z);
        if (dz != offset.z)
            setDeltaMovement(deltaMovement.x, deltaMovement.y, 0.0);
        if (verticalCollision)
            setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
    }

    protected void checkFallDamage(double dy, boolean landed) {
        if (landed) {
            if (fallDistance > 0.0)
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0;
        } else if (dy < 0.0) {
            fallDistance -= dy;
        }
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** How far the box can move along an axis (0 x, 1 y, 2 z) before touching a solid block. */
    private double collideAxis(AABB box, int axis, double d) {
        if (d == 0.0)
            return 0.0;
        double minX = box.minX + (axis == 0 ? Math.min(d, 0) : 0);
        double maxX = box.maxX + (axis == 0 ? Math.max(d, 0) : 0);
        double minY = box.minY + (axis == 1 ? Math.min(d, 0) : 0);
        double maxY = box.maxY + (axis == 1 ? Math.max(d, 0) : 0);
        double minZ = box.minZ + (axis == 2 ? Math.min(d, 0) : 0);
        double maxZ = box.maxZ + (axis == 2 ? Math.max(d, 0) : 0);
        double eps = 1.0E-7;
        for (int bx = (int) Math.floor(minX + eps); bx <= (int) Math.floor(maxX - eps); bx++)
            for (int by = (int) Math.floor(minY + eps); by <= (int) Math.floor(maxY - eps); by++)
                for (int bz = (int) Math.floor(minZ + eps); bz <= (int) Math.floor(maxZ - eps); bz++) {
                    if (!isSolid(new BlockPos(bx, by, bz)))
                        continue;
                    int blockMin = axis == 0 ? bx : axis == 1 ? by : bz;
                    double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    if (d > 0 && blockMin >= boxMax - eps)
                        d = Math.min(d, blockMin - boxMax);
                    else if (d < 0 && blockMin + 1 <= boxMin + eps)
                        d = Math.max(d, blockMin + 1 - boxMin);
                }
        return d;
    }

    /**
     * Any block with a non-empty collision shape counts here as a full 1×1×1 cube, so slabs,
     * stairs and fences block as whole blocks, unlike the game, which collides with the real
     * shapes and also lets entities step up short ledges.
     */
    protected boolean isSolid(BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    // ---- flags ----

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // ---- fire and freezing ----

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, Math.round(seconds * 20.0F)));
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    /**
     * Always false here; the game returns whether the entity's type is fire-immune.
     */
    public boolean fireImmune() {
        return false;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    // ---- damage ----

    /** Damage from any source; on the server it goes to hurtServer. */
    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, amount);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Nullable
    public ItemStack getWeaponItem() {
        return null;
    }

    /** Called each tick for every player touching this entity (pickups). */
    public void playerTouch(Player player) {
    }

    // ---- lifecycle ----

    /** One game tick; the base keeps the previous position, counts ticks and burns. */
    public void tick() {
        baseTick();
    }

    /**
     * Only position history, tick count, the below-world check and burning happen here; the game's
     * base tick also handles water, lava, portals and freezing, and water puts fire out.
     */
    public void baseTick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        if (y < level.getMinY() - 64)
            onBelowWorld();
        if (remainingFireTicks > 0) {
            if (fireImmune())
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0)
                    hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
    }

    /** Fell out of the world: removed (living entities take void damage instead). */
    protected void onBelowWorld() {
        discard();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /**
     * Only the first reason is recorded here; the game's removal also dismounts riders and
     * passengers and tells the level's callback, so the entity leaves the level.
     */
    public void remove(RemovalReason reason) {
        if (removalReason == null)
            removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Clears the removed state (used when a player entity is put back into play). */
    protected void unsetRemoved() {
        removalReason = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
