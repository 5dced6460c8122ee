/*
 * Runs a thrown grenade projectile whose flight, impact and blast change with the owner's upgrade
 * levels, and exposes the same blast math for use without an entity. Each tick, a normal grenade
 * runs the standard projectile step and counts down its fuse. A spawned child instead moves itself
 * with a cheaper step and explodes when it enters a solid block. Both paths end in explodeGrenade,
 * which damages nearby living entities, applies the optional upgrade effects and then discards the
 * entity. All instances share two static structures: a capped list of smoke zones that only
 * advance when tickSmokeZones is called, and a map from owner UUID to remote grenade that
 * remoteDetonate reads.
 */
package net.mcreator.upgun.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.upgun.game.UpGunDebugProfiler;
import net.mcreator.upgun.game.UpGunGameEvents;
import net.mcreator.upgun.game.UpGunGameManager;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.UpGunWorldEffects;
import net.mcreator.upgun.game.ability.AbilityManager;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GrenadeEntity extends ThrowableItemProjectile {

    /**
     * A lingering smoke area. It is keyed by dimension so tickSmokeZones can find its level, and
     * it is dropped once that level's game time passes expiresAt.
     */
    private record SmokeZone(ResourceKey<Level> dimension, Vec3 center, long expiresAt) {
    }

    /**
     * Kept in oldest-first order. addSmokeZone appends new zones and evicts index 0 once the cap
     * is reached.
     */
    private static final List<SmokeZone> SMOKE_ZONES = new ArrayList<>();
    private static final int MAX_SMOKE_ZONES = 24;
    /**
     * Passed to every fragment through setMaxLifeTicks.
     */
    private static final int FRAGMENT_LIFE_TICKS = 3;

    /**
     * Ticks left before detonation; the registry constructor keeps 50. The decrement happens
     * before the compare, so a fuse of 50 explodes on the 50th server tick.
     */
    private int fuse = 50;
    /**
     * Child grenades run tickChildGrenadeFast instead of super.tick, so they never reach onHit,
     * bounce or swap logic.
     */
    private boolean child;
    /**
     * Depth in the grenadeception chain, compared against the upgrade level. With level 2, the
     * root (0) spawns two children (1), each of those spawns two (2), and those spawn none, for 7
     * grenades in all.
     */
    private int generation;
    /**
     * Only updated on the server, on ticks where the current block has no collision shape. It
     * stays null until such a tick, and fragmentOrigin then falls back to the current position.
     */
    private Vec3 lastFreePosition;
    private boolean remoteControlled;
    /**
     * Holds one entry per owner UUID. A later configureRemote by the same owner replaces the
     * earlier grenade.
     */
    private static final Map<UUID, GrenadeEntity> REMOTE_GRENADES = new ConcurrentHashMap<>();
    /**
     * Limits the position swap to at most one per grenade, even if several entity hits are
     * reported.
     */
    private boolean swappedPositions;

    /**
     * Factory constructor: there is no owner, the fuse stays 50 and the grenade is not a child.
     */
    public GrenadeEntity(EntityType<? extends GrenadeEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Children start at generation 1 here. explodeGrenade then overwrites that with the parent's
     * generation plus one.
     */
    public GrenadeEntity(LivingEntity owner, Level level, int fuse, boolean child) {
        super(UpGunModEntities.GRENADE_PROJECTILE.get(), owner, level, new ItemStack(UpGunModItems.GRENADE.get()));
        this.fuse = fuse;
        this.child = child;
        this.generation = child ? 1 : 0;
    }

    @Override
    protected Item getDefaultItem() {
        return UpGunModItems.GRENADE.get();
    }

    @Override
    protected double getDefaultGravity() {
        // Only a ServerPlayer owner is checked, so only server-side instances can return zero
        // gravity.
        if (this.getOwner() instanceof ServerPlayer player && UpgradeEffects.level(player, "grenade_antigravity") > 0) {
            return 0.0;
        }
        return 0.055;
    }

    @Override
    public void tick() {
        long profileStart = UpGunDebugProfiler.start();
        // The position is sampled before this tick's movement, so it is the last spot known to be
        // outside a solid block.
        if (!this.level().isClientSide() && this.level().getBlockState(this.blockPosition()).getCollisionShape(this.level(), this.blockPosition()).isEmpty()) {
            this.lastFreePosition = this.position();
        }
        // Children return here, so the fuse countdown below never runs twice for them.
        if (this.child) {
            long childProfileStart = UpGunDebugProfiler.start();
            this.tickChildGrenadeFast();
            if (this.level() instanceof ServerLevel serverLevel) {
                UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.childFastTick", childProfileStart);
                UpGunDebugProfiler.end(serverLevel.getServer(), "entityTick.grenade", profileStart);
            }
            return;
        }
        long superTickStart = UpGunDebugProfiler.start();
        super.tick();
        if (this.level() instanceof ServerLevel serverLevel) {
            UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.superTick", superTickStart);
        }
        long fuseProfileStart = UpGunDebugProfiler.start();
        if (!this.level().isClientSide()) {
            // The client never counts down; detonation is decided on the server only.
            if (--this.fuse <= 0) {
                this.explodeGrenade();
            }
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.fuseAndExplosionStep", fuseProfileStart);
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            UpGunDebugProfiler.end(serverLevel.getServer(), "entityTick.grenade", profileStart);
        }
    }

    // Lightweight movement for spawned child grenades: no collision pass, explode on entering a solid block.
    private void tickChildGrenadeFast() {
        if (this.isRemoved()) {
            return;
        }
        // The position advances by the old velocity. Gravity is then subtracted from y before the
        // 0.96 drag. Example: a y velocity of 0.5 becomes (0.5 - 0.055) * 0.96 = 0.4272.
        Vec3 delta = this.getDeltaMovement();
        Vec3 next = this.position().add(delta);
        this.setPos(next.x, next.y, next.z);
        this.setDeltaMovement(delta.x * 0.96, (delta.y - this.getDefaultGravity()) * 0.96, delta.z * 0.96);
        // Client copies only move; block checks and explosions stay on the server.
        if (this.level().isClientSide()) {
            return;
        }
        BlockPos pos = this.blockPosition();
        // Stands in for collision detection: entities are passed through, and any non-empty
        // collision shape at the current block detonates the grenade.
        if (!this.level().getBlockState(pos).getCollisionShape(this.level(), pos).isEmpty()) {
            this.explodeGrenade();
            return;
        }
        if (--this.fuse <= 0) {
            this.explodeGrenade();
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // The swap needs an entity hit on another ServerPlayer, an owner with swap_grenade, and no
        // earlier swap by this grenade.
        if (!this.level().isClientSide() && result instanceof EntityHitResult entityHit && !this.swappedPositions && this.getOwner() instanceof ServerPlayer owner
                && UpgradeEffects.level(owner, "swap_grenade") > 0 && entityHit.getEntity() instanceof ServerPlayer target && target != owner) {
            this.swappedPositions = true;
            Vec3 ownerPos = owner.position();
            owner.teleportTo(target.getX(), target.getY(), target.getZ());
            target.teleportTo(ownerPos.x, ownerPos.y, ownerPos.z);
            // Resets the fall distance of both players so fall distance gathered before the
            // teleport does not carry over to their new spots.
            owner.fallDistance = 0.0;
            target.fallDistance = 0.0;
        }
        // With the reactive upgrade, any server-side hit on a block or entity detonates at once
        // and skips the bounce. A swap done just above still stands.
        if (!this.level().isClientSide() && this.getOwner() instanceof ServerPlayer player && UpgradeEffects.level(player, "grenade_reactive") > 0) {
            super.onHit(result);
            this.explodeGrenade();
            return;
        }
        // Non-sticky grenades handle block hits only through the bounce, while sticky ones pass
        // them to the default handling. Entity hits without the reactive upgrade do not explode
        // the grenade, so the fuse keeps running.
        if (result instanceof BlockHitResult blockHit && !this.isStickyGrenade()) {
            this.bounceFromBlock(blockHit);
            return;
        }
        super.onHit(result);
    }

    private boolean isStickyGrenade() {
        return this.getOwner() instanceof ServerPlayer player && UpgradeEffects.level(player, "sticky_grenade") > 0;
    }

    private void bounceFromBlock(BlockHitResult hit) {
        Direction face = hit.getDirection();
        Vec3 delta = this.getDeltaMovement();
        // The velocity part along the hit face's axis flips and keeps 32%, while the other two
        // keep 70% on a floor or 78% on other faces. Example: landing on a floor at (0.4, -0.5, 0)
        // gives (0.28, 0.16, 0).
        double bounce = 0.32;
        double horizontalDampening = face == Direction.UP ? 0.7 : 0.78;
        double x = delta.x;
        double y = delta.y;
        double z = delta.z;

        if (face.getAxis() == Direction.Axis.X) {
            x = -x * bounce;
            y *= horizontalDampening;
            z *= horizontalDampening;
        } else if (face.getAxis() == Direction.Axis.Y) {
            y = -y * bounce;
            x *= horizontalDampening;
            z *= horizontalDampening;
            // A small floor rebound is zeroed so the grenade settles. For example, a fall at 0.2
            // would rebound at 0.064, which is below 0.08.
            if (face == Direction.UP && Math.abs(y) < 0.08) {
                y = 0.0;
            }
        } else {
            z = -z * bounce;
            x *= horizontalDampening;
            y *= horizontalDampening;
        }

        Vec3 bounced = new Vec3(x, y, z);
        // Below a speed of 0.05 (0.0025 squared), the grenade stops fully.
        if (bounced.lengthSqr() < 0.0025) {
            bounced = Vec3.ZERO;
        }

        // Push slightly out of the hit face so the grenade does not stay inside the block
        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        this.setPos(hit.getLocation().add(normal.scale(0.04)));
        this.setDeltaMovement(bounced);
        // Marks the changed velocity so it is synced to clients.
        this.hasImpulse = true;
    }

    private void explodeGrenade() {
        long profileStart = UpGunDebugProfiler.start();
        // Guards against a second detonation, such as a remote trigger after the fuse already
        // fired, since discard only happens at the end.
        if (this.isRemoved()) {
            if (this.level() instanceof ServerLevel serverLevel) {
                UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode", profileStart);
            }
            return;
        }
        // With no player owner, every upgrade branch is skipped but base damage still applies.
        ServerPlayer player = this.getOwner() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        int knockbackLevel = player == null ? 0 : UpgradeEffects.level(player, "grenade_knockback");
        double radius = 5.0;
        // The box is a 10-block cube. The distance check below trims it to a 5-block sphere.
        AABB area = new AABB(this.position(), this.position()).inflate(radius);
        long damageProfileStart = UpGunDebugProfiler.start();
        // Excludes only the grenade itself, so the owner can be hit.
        this.level().getEntities(this, area, entity -> entity instanceof LivingEntity).forEach(entity -> {
            LivingEntity target = (LivingEntity) entity;
            double distance = Math.sqrt(this.distanceToSqr(target));
            if (distance > radius) {
                return;
            }
            // Damage falls off linearly: 50 at the center and 25 at 2.5 blocks. The 0.05 floor
            // skips targets from about 4.995 blocks outward.
            float damage = (float) Math.max(0.0, 50.0 * (1.0 - distance / radius));
            if (damage <= 0.05F) {
                return;
            }

            // Saved so the knockback from hurt can be undone when the knockback upgrade is absent.
            Vec3 originalDelta = target.getDeltaMovement();
            // Clearing invulnerability lets several blasts in the same moment, such as child
            // grenades, each deal damage.
            target.invulnerableTime = 0;
            // bomb_suit only spares the owner, and the owner's hit is then neither damaged nor
            // recorded.
            boolean applyDamage = player == null || target != player
                    || UpgradeEffects.level(player, "bomb_suit") <= 0;
            if (player != null && applyDamage) {
                UpGunGameEvents.recordUpGunDamage(target, player, "grenade");
            }
            if (applyDamage) {
                target.hurt(this.damageSources().generic(), damage);
            }
            if (player != null && UpgradeEffects.level(player, "cryo_grenade") > 0) {
                // Cryo lasts 120 ticks. The exposure timestamp is written for cryo_absorption
                // players even when cryo_armor blocks the slowness and freeze.
                long until = target.level().getGameTime() + 120L;
                boolean cryoResistant = target instanceof ServerPlayer hitPlayer
                        && UpgradeEffects.level(hitPlayer, "cryo_armor") > 0;
                if (target instanceof ServerPlayer hitPlayer && UpgradeEffects.level(hitPlayer, "cryo_absorption") > 0) {
                    hitPlayer.getPersistentData().putLong("up_gun_cryo_exposure_until", until);
                }
                if (!cryoResistant) {
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 1, false, true));
                    target.getPersistentData().putLong("up_gun_cryo_until", until);
                    target.setTicksFrozen(100);
                }
            }
            if (knockbackLevel <= 0) {
                // Restores the saved velocity and flags hurtMarked so the cancelled knockback
                // reaches the client.
                target.setDeltaMovement(originalDelta);
                target.hurtMarked = true;
            }
            if (knockbackLevel > 0) {
                // Pushes from the blast toward the target's mid-height, or straight up within 0.1
                // block. Strength is 1 + 0.45 per level, so level 2 gives 1.9. The vertical part
                // gets 0.35 added and is at least 0.35.
                Vec3 push = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(this.position());
                if (push.lengthSqr() < 0.01) {
                    push = new Vec3(0.0, 1.0, 0.0);
                }
                push = push.normalize().scale(1.0 + knockbackLevel * 0.45);
                target.push(push.x, Math.max(0.35, push.y + 0.35), push.z);
                target.hurtMarked = true;
                if (target instanceof ServerPlayer serverTarget) {
                    serverTarget.getPersistentData().putBoolean("up_gun_grenade_fall_immunity", true);
                }
            }
        });
        if (this.level() instanceof ServerLevel serverLevel) {
            UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode.damage", damageProfileStart);
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            long visualsProfileStart = UpGunDebugProfiler.start();
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY(), this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            if (knockbackLevel > 0) {
                serverLevel.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, this.getX(), this.getY(), this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            }
            UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode.visuals", visualsProfileStart);
        }
        if (UpGunSoundManager.customSoundsEnabled()) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), UpGunModSounds.GRENADE_EXPLODE.get(), SoundSource.PLAYERS, 1.15F, 1.0F);
        } else {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 0.9F);
        }
        if (player != null && UpgradeEffects.level(player, "grenade_smoke") > 0) {
            long smokeProfileStart = UpGunDebugProfiler.start();
            if (this.level() instanceof ServerLevel serverLevel) {
                // The zone lasts 120 ticks from now. Child grenades send 22 particles instead of
                // 45.
                addSmokeZone(new SmokeZone(this.level().dimension(), this.position(), this.level().getGameTime() + 120));
                serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, this.getX(), this.getY() + 1.5, this.getZ(),
                        child ? 22 : 45, 1.4, 1.8, 1.4, 0.025);
                UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode.smoke", smokeProfileStart);
            }
        }
        if (player != null && UpgradeEffects.level(player, "incendiary_grenade") > 0) {
            long fireProfileStart = UpGunDebugProfiler.start();
            igniteBlocksAround();
            if (this.level() instanceof ServerLevel serverLevel) {
                UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode.incendiary", fireProfileStart);
            }
        }
        // 225 is 15 squared, so this covers non-spectator players in the same level within 15
        // blocks, excluding the owner.
        if (player != null && UpgradeEffects.level(player, "grenade_sonar") > 0 && player.getServer() != null) {
            for (ServerPlayer target : player.getServer().getPlayerList().getPlayers()) {
                if (target != player && !target.isSpectator() && target.level() == this.level()
                        && target.distanceToSqr(this) <= 225.0) {
                    AbilityManager.revealSonar(player, target, 60);
                }
            }
        }
        if (player != null && UpgradeEffects.level(player, "grenade_fragmentation") > 0) {
            long fragmentationProfileStart = UpGunDebugProfiler.start();
            Vec3 origin = fragmentOrigin();
            // Spawns eight fragments in Gaussian directions with the vertical part halved, at
            // speed 1.8 and inaccuracy 5. The owner is set after construction.
            for (int i = 0; i < 8; i++) {
                BalleEntity fragment = new BalleEntity(UpGunModEntities.BALLE.get(), origin.x, origin.y, origin.z, this.level(), null);
                fragment.shoot(this.random.nextGaussian(), this.random.nextGaussian() * 0.5, this.random.nextGaussian(), 1.8F, 5.0F);
                fragment.setBaseDamage(3.0);
                fragment.setOwner(player);
                fragment.setFragment(true);
                fragment.setFragmentSource(this.getUUID());
                fragment.setWeaponLabel("eclats de grenade");
                fragment.setImpactUpgrades(false);
                fragment.setMaxLifeTicks(FRAGMENT_LIFE_TICKS);
                this.level().addFreshEntity(fragment);
            }
            if (this.level() instanceof ServerLevel serverLevel) {
                UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode.fragmentation", fragmentationProfileStart);
            }
        }
        int grenadeceptionLevel = player == null ? 0 : UpgradeEffects.level(player, "grenadeception");
        // A level above zero needs a player owner, so player is never null in this branch.
        if (this.generation < grenadeceptionLevel) {
            long grenadeceptionProfileStart = UpGunDebugProfiler.start();
            for (int i = 0; i < 2; i++) {
                GrenadeEntity child = new GrenadeEntity(player, this.level(), 25, true);
                child.generation = this.generation + 1;
                child.setPos(this.getX(), this.getY() + 0.2, this.getZ());
                // Children get a 25-tick fuse and spawn 0.2 above the blast. Their vertical
                // direction part ranges from 0.5 to 1.5 before the Gaussian spread.
                child.shoot(this.random.nextGaussian(), 0.5 + this.random.nextDouble(), this.random.nextGaussian(), 0.7F, 10.0F);
                this.level().addFreshEntity(child);
            }
            if (this.level() instanceof ServerLevel serverLevel) {
                UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode.grenadeception", grenadeceptionProfileStart);
            }
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
        }
        // Runs before discard so the detonator cleanup and grenade refund happen once, at the
        // moment of detonation.
        this.restoreRemoteGrenade();
        this.discard();
        if (this.level() instanceof ServerLevel serverLevel) {
            UpGunDebugProfiler.end(serverLevel.getServer(), "grenade.explode", profileStart);
        }
    }

    /**
     * Needs a ServerPlayer owner to register. Without one, the grenade is flagged as remote but
     * remoteDetonate cannot reach it.
     */
    public void configureRemote() {
        this.remoteControlled = true;
        if (this.getOwner() instanceof ServerPlayer player) {
            REMOTE_GRENADES.put(player.getUUID(), this);
        }
    }

    /**
     * Returns false when the owner has no registered grenade or it has already been removed.
     * Otherwise it detonates right away.
     */
    public static boolean remoteDetonate(ServerPlayer player) {
        GrenadeEntity grenade = REMOTE_GRENADES.get(player.getUUID());
        if (grenade == null || grenade.isRemoved()) {
            return false;
        }
        grenade.explodeGrenade();
        return true;
    }

    // Removes the detonator from the owner's inventory and gives back a grenade on cooldown during a round
    private void restoreRemoteGrenade() {
        // Only remote grenades with a player owner clean up.
        if (!this.remoteControlled || !(this.getOwner() instanceof ServerPlayer player)) {
            return;
        }
        // The two-argument remove only unregisters if this grenade is still the mapped one, so a
        // newer remote grenade stays registered.
        REMOTE_GRENADES.remove(player.getUUID(), this);
        player.getPersistentData().putLong("up_gun_remote_grenade_cooldown_until", player.level().getGameTime() + 100);
        // Clears every crimson button tagged as a remote detonator, across the whole inventory.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (stack.is(Items.CRIMSON_BUTTON) && data != null
                    && data.copyTag().getBooleanOr("up_gun_remote_detonator", false)) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
        // Outside an active round, the detonator is removed but no grenade is handed back.
        if (!UpGunGameManager.isRoundActive()) {
            return;
        }
        // A grenade with a 100-tick cooldown is given only if the inventory has no grenade stack
        // already.
        if (!player.getInventory().contains(new ItemStack(UpGunModItems.GRENADE.get()))) {
            ItemStack grenade = new ItemStack(UpGunModItems.GRENADE.get());
            player.getCooldowns().addCooldown(grenade, 100);
            player.addItem(grenade);
            player.inventoryMenu.broadcastChanges();
        }
    }

    /**
     * Shorthand that records damage under the label "grenade".
     */
    public static void explodeLikeGrenade(Level level, ServerPlayer player, double x, double y, double z, boolean knockback) {
        explodeLikeGrenade(level, player, x, y, z, knockback, "grenade");
    }

    /**
     * Uses the same falloff and knockback math as explodeGrenade, but damage is always applied and
     * there are no cryo, smoke, fire, sonar or spawn effects. Knockback needs both the flag and a
     * player.
     */
    public static void explodeLikeGrenade(Level level, ServerPlayer player, double x, double y, double z, boolean knockback, String weaponLabel) {
        int knockbackLevel = knockback && player != null ? UpgradeEffects.level(player, "grenade_knockback") : 0;
        Vec3 center = new Vec3(x, y, z);
        double radius = 5.0;
        AABB area = new AABB(center, center).inflate(radius);
        // Passing player as the excluded entity means the source player is never hit. A null
        // player excludes nobody.
        level.getEntities(player, area, entity -> entity instanceof LivingEntity).forEach(entity -> {
            LivingEntity target = (LivingEntity) entity;
            double distance = Math.sqrt(target.position().distanceToSqr(center));
            if (distance > radius) {
                return;
            }
            float damage = (float) Math.max(0.0, 50.0 * (1.0 - distance / radius));
            if (damage <= 0.05F) {
                return;
            }
            Vec3 originalDelta = target.getDeltaMovement();
            target.invulnerableTime = 0;
            if (player != null) {
                UpGunGameEvents.recordUpGunDamage(target, player, weaponLabel);
            }
            target.hurt(level.damageSources().generic(), damage);
            if (knockbackLevel <= 0) {
                target.setDeltaMovement(originalDelta);
                target.hurtMarked = true;
            } else {
                Vec3 push = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(center);
                if (push.lengthSqr() < 0.01) {
                    push = new Vec3(0.0, 1.0, 0.0);
                }
                push = push.normalize().scale(1.0 + knockbackLevel * 0.45);
                target.push(push.x, Math.max(0.35, push.y + 0.35), push.z);
                target.hurtMarked = true;
                if (target instanceof ServerPlayer serverTarget) {
                    serverTarget.getPersistentData().putBoolean("up_gun_grenade_fall_immunity", true);
                }
            }
        });
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            if (knockbackLevel > 0) {
                serverLevel.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        if (UpGunSoundManager.customSoundsEnabled()) {
            level.playSound(null, x, y, z, UpGunModSounds.GRENADE_EXPLODE.get(), SoundSource.PLAYERS, 1.15F, 1.0F);
        } else {
            level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 0.9F);
        }
    }

    // Spawn point for shards: last non-solid position, pulled back against the movement and lifted slightly
    private Vec3 fragmentOrigin() {
        // Example: falling straight down, the origin moves 0.35 up against the motion and then
        // 0.12 more, ending 0.47 above the last free spot.
        Vec3 base = this.lastFreePosition != null ? this.lastFreePosition : this.position();
        Vec3 delta = this.getDeltaMovement();
        if (delta.lengthSqr() > 0.0001) {
            base = base.subtract(delta.normalize().scale(0.35));
        }
        return base.add(0.0, 0.12, 0.0);
    }

    private static void addSmokeZone(SmokeZone zone) {
        // Caps the list at 24 zones; a 25th evicts the oldest.
        if (SMOKE_ZONES.size() >= MAX_SMOKE_ZONES) {
            SMOKE_ZONES.remove(0);
        }
        SMOKE_ZONES.add(zone);
    }

    private void igniteBlocksAround() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockPos center = this.blockPosition();
        int radius = 3;
        // Scans a 7x5x7 box and keeps positions within 3 blocks of the center. An offset of
        // (2,2,0) gives 8 and is kept, while (3,1,0) gives 10 and is skipped. Only air or light
        // blocks get temporary fire.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -2, -radius), center.offset(radius, 2, radius))) {
            if (pos.distSqr(center) <= radius * radius && (serverLevel.isEmptyBlock(pos) || serverLevel.getBlockState(pos).is(Blocks.LIGHT))) {
                UpGunWorldEffects.placeTemporaryFire(serverLevel, pos);
            }
        }
    }

    /**
     * Timing assumes one call per game tick. Smoke appears every 4th tick and blindness is applied
     * every 20th tick for 60 ticks, so anyone who stays inside remains blinded.
     */
    public static void tickSmokeZones(MinecraftServer server) {
        long profileStart = UpGunDebugProfiler.start();
        UpGunDebugProfiler.count("smokeZones.active", SMOKE_ZONES.size());
        if (SMOKE_ZONES.isEmpty()) {
            UpGunDebugProfiler.end(server, "smokeZones.tickInternal", profileStart);
            return;
        }
        // Counted before removal, so expired zones are included in the processed count.
        int zonesProcessed = SMOKE_ZONES.size();
        SMOKE_ZONES.removeIf(zone -> {
            ServerLevel level = server.getLevel(zone.dimension);
            // Zones whose level is gone or whose expiry has passed are dropped during the same
            // sweep.
            if (level == null || level.getGameTime() > zone.expiresAt) {
                return true;
            }
            if (level.getGameTime() % 4 == 0L) {
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, zone.center.x, zone.center.y + 1.5, zone.center.z, 8, 1.4, 1.9, 1.4, 0.015);
            }
            if (level.getGameTime() % 20L == 0L) {
                AABB box = new AABB(zone.center, zone.center).inflate(3.0, 3.0, 3.0);
                for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box)) {
                    // An entity counts as inside if its feet are within 3 blocks of the center or
                    // its eyes are within 3 blocks of the point 1.5 above it.
                    if (living.position().distanceToSqr(zone.center) <= 9.0 || living.getEyePosition().distanceToSqr(zone.center.add(0.0, 1.5, 0.0)) <= 9.0) {
                        living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, true));
                    }
                }
            }
            return false;
        });
        UpGunDebugProfiler.count("smokeZones.processed", zonesProcessed);
        UpGunDebugProfiler.end(server, "smokeZones.tickInternal", profileStart);
    }
}
