/*
 * Defines a bullet projectile that is also reused as a throwable knife and as short-lived shards
 * split off a bullet. Firing code builds it through the static shoot helpers or the constructors,
 * then sets its type through the setters. On the server, tick enforces a lifetime, steers homing
 * shots and emits trail particles before the arrow base class moves it. The hit handlers then
 * apply upgrades read from the shooter: healing, headshot, fire, cryo, explosion, fragments, life
 * steal, ricochet and piercing. Shards from one bullet share a static tally that caps how often
 * each may hit a given target. Every path through tick and the hit handlers closes the profiler
 * span it opened.
 */
package net.mcreator.upgun.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.mcreator.upgun.game.UpGunDebugProfiler;
import net.mcreator.upgun.game.UpGunGameEvents;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class BalleEntity extends AbstractArrow implements ItemSupplier {
    /**
     * Default lifetime of a shard when no explicit maximum was set; spawnFragments also sets it
     * explicitly.
     */
    private static final int FRAGMENT_LIFE_TICKS = 3;
    private static final EntityDataAccessor<Boolean> DATA_THROWN_KNIFE = SynchedEntityData.defineId(BalleEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> DATA_KNIFE_STUCK = SynchedEntityData.defineId(BalleEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Integer> DATA_RICOCHETS_REMAINING = SynchedEntityData.defineId(BalleEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> DATA_PIERCING_ENABLED = SynchedEntityData.defineId(BalleEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Keyed by the UUID of the bullet that split, then by target UUID, holding how many shards of
	 * that bullet have hit that target. It is static so sibling shards, which are separate
	 * entities, see one shared count.
	 */
	private static final Map<UUID, Map<UUID, Integer>> FRAGMENT_HITS = new ConcurrentHashMap<>();
	private boolean homing;
		private boolean fragment;
		private boolean thrownKnife;
		/**
		 * Cleared on shards so their hits cannot explode or split again.
		 */
		private boolean impactUpgrades = true;
		/**
		 * Set once a ricochet or pierce attempt has happened, so a deflected shot can strike its
		 * own shooter.
		 */
		private boolean ownerCanBeHit;
		private boolean fireInfused;
		private boolean cryoInfused;
		/**
		 * Multiplied down by each ricochet (0.7) and each pierce (0.6), then applied to the base
		 * damage on hit.
		 */
		private double travelledDamageMultiplier = 1.0D;
		/**
		 * Copy of the base damage kept in step by setBaseDamage, used for all damage this class
		 * deals.
		 */
		private double upGunBaseDamage;
		/**
		 * Zero or below means use the default lifetime chosen in tick.
		 */
		private int maxLifeTicks = -1;
		private UUID fragmentSource;
		/**
		 * Compared against "gun" to gate healing bullets, life steal and main-gun stats.
		 */
		private String weaponLabel = "gun";
	public BalleEntity(EntityType<? extends BalleEntity> type, Level world) {
		super(type, world);
        setNoGravity(true);
	}

	public BalleEntity(EntityType<? extends BalleEntity> type, double x, double y, double z, Level world, @Nullable ItemStack firedFromWeapon) {
		super(type, x, y, z, world, projectileItem(), firedFromWeapon);
        setNoGravity(true);
	}

	public BalleEntity(EntityType<? extends BalleEntity> type, LivingEntity entity, Level world, @Nullable ItemStack firedFromWeapon) {
		super(type, entity, world, projectileItem(), firedFromWeapon);
        setNoGravity(true);
	}

	/**
	 * Registers default values for the synced flags so clients can read knife state, ricochet
	 * count and piercing.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_THROWN_KNIFE, false);
		builder.define(DATA_KNIFE_STUCK, false);
		builder.define(DATA_RICOCHETS_REMAINING, 0);
		builder.define(DATA_PIERCING_ENABLED, false);
	}

    /**
     * Supplies the rendered item: the knife item when thrown as a knife, otherwise the bullet
     * visual.
     */
    @Override
    public ItemStack getItem() {
	        if (isThrownKnife())
	            return new ItemStack(UpGunModItems.THROWING_KNIFE.get());
	        return projectileItem();
        }

    private static ItemStack projectileItem() {
        return new ItemStack(UpGunModItems.BULLET_VISUAL.get());
    }

	/**
	 * Only a knife yields an item when picked up; bullets return air so nothing drops.
	 */
	@Override
	protected ItemStack getDefaultPickupItem() {
		if (isThrownKnife())
			return new ItemStack(UpGunModItems.THROWING_KNIFE.get());
		return new ItemStack(Blocks.AIR);
	}

    @Override
    protected void doPostHurtEffects(LivingEntity entity) {
        super.doPostHurtEffects(entity);
        entity.setArrowCount(entity.getArrowCount() - 1);
    }

    @Override
    public void setBaseDamage(double damage) {
        super.setBaseDamage(damage);
        this.upGunBaseDamage = damage;
    }

    /**
     * Left empty so a hit adds no push from the arrow base class; onHitEntity also restores the
     * target's velocity.
     */
    @Override
    protected void doKnockback(final LivingEntity livingEntity, final DamageSource damageSource) {
    }

	@Override
	protected boolean canHitEntity(Entity target) {
		// Lets the shooter be struck once a ricochet or pierce has enabled it, as long as the
		// shooter accepts projectile hits.
		if (target == getOwner() && ownerCanBeHit)
			return target.canBeHitByProjectile();
		return super.canHitEntity(target);
	}

	@Override
	protected double getDefaultGravity() {
		// A knife uses the base gravity divided by 1.75, so it falls more slowly; this matters
		// only while gravity is enabled.
		return isThrownKnife() ? super.getDefaultGravity() / 1.75 : super.getDefaultGravity();
	}

	@Override
	public void tick() {
		long debugStart = UpGunDebugProfiler.start();
			// A stuck knife is frozen in place and skips the base tick entirely, so it does no
			// physics or collision until picked up.
			if (isThrownKnife() && isKnifeStuck()) {
				setDeltaMovement(Vec3.ZERO);
				this.noPhysics = true;
				setNoGravity(true);
				if (!level().isClientSide() && this.tickCount % 8 == 0 && level() instanceof ServerLevel serverLevel)
					serverLevel.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 0.15D, getZ(), 3, 0.18D, 0.08D, 0.18D, 0.01D);
				if (level() instanceof ServerLevel serverLevel)
				UpGunDebugProfiler.end(serverLevel.getServer(), "entityTick.bullet", debugStart);
				return;
			}
		if (!level().isClientSide()) {
				// An explicit maximum wins, then shards default to 3 ticks and bullets to 60. A
				// shard with no override is discarded on tick 4, when tickCount first exceeds 3.
				int maxLife = maxLifeTicks > 0 ? maxLifeTicks : (fragment ? FRAGMENT_LIFE_TICKS : 60);
				if (!isThrownKnife() && this.tickCount > maxLife) {
					// Clears the shared hit tally for this shard's parent bullet, which also
					// clears it for sibling shards still in flight.
					if (fragmentSource != null)
						FRAGMENT_HITS.remove(fragmentSource);
					discard();
					if (level() instanceof ServerLevel serverLevel)
					UpGunDebugProfiler.end(serverLevel.getServer(), "entityTick.bullet", debugStart);
					return;
				}
				if (isThrownKnife() && isInGround() && this.tickCount % 8 == 0 && level() instanceof ServerLevel serverLevel)
					serverLevel.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 0.15D, getZ(), 3, 0.18D, 0.08D, 0.18D, 0.01D);
				// Steering runs before super.tick so the adjusted velocity is used for this tick's
				// movement.
				if (homing)
					homeTowardNearestTarget();
				// Trail particles every other tick; cryo takes precedence when both infusions are
				// set.
				if (this.tickCount % 2 == 0 && level() instanceof ServerLevel serverLevel) {
					if (cryoInfused)
						serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY(), getZ(), 1, 0.03D, 0.03D, 0.03D, 0.0D);
					else if (fireInfused)
						serverLevel.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 1, 0.02D, 0.02D, 0.02D, 0.0D);
				}
			}
		super.tick();
		// A bullet that has lodged in a block is removed right after the base tick marks it in
		// ground; knives stay.
		if (!isThrownKnife() && isInGround())
			discard();
		if (level() instanceof ServerLevel serverLevel)
			UpGunDebugProfiler.end(serverLevel.getServer(), "entityTick.bullet", debugStart);
		}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		long debugStart = UpGunDebugProfiler.start();
		Entity target = result.getEntity();
		// Hitting a clone destroys it and consumes the bullet before any damage or stat logic
		// runs.
		if (!level().isClientSide() && target.getTags().contains("up_gun_clone") && getOwner() instanceof ServerPlayer shooter) {
			UpGunGameEvents.destroyCloneByBullet(target, shooter);
			discard();
			if (level() instanceof ServerLevel serverLevel)
					UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitEntity", debugStart);
			return;
		}
		// A knife deals its flat stored damage as a player attack, records it for the owner and is
		// removed, skipping all bullet upgrades.
		if (isThrownKnife()) {
			if (!level().isClientSide() && target instanceof LivingEntity living && getOwner() instanceof ServerPlayer owner) {
				Vec3 previousVelocity = living.getDeltaMovement();
					// Reset so the knife lands even if the target was hurt moments earlier.
					living.invulnerableTime = 0;
					UpGunGameEvents.recordUpGunDamage(living, owner, weaponLabel);
				living.hurt(owner.damageSources().playerAttack(owner), (float) upGunBaseDamage);
				living.setDeltaMovement(previousVelocity);
				living.hurtMarked = true;
				discard();
			}
			if (level() instanceof ServerLevel serverLevel)
				UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitEntity", debugStart);
			return;
		}
	        // Records contact between two different players; only non-shard shots labelled "gun"
	        // count as main-gun bullets.
	        if (!level().isClientSide() && getOwner() instanceof ServerPlayer owner && target instanceof ServerPlayer playerTarget && owner != playerTarget) {
	            boolean mainGunBullet = "gun".equals(weaponLabel) && !fragment;
	            UpGunMatchStats.recordBulletContact(owner, playerTarget, mainGunBullet, isHeadshot(result, playerTarget));
	        }
		if (!level().isClientSide() && "gun".equals(weaponLabel) && getOwner() instanceof ServerPlayer owner && target instanceof ServerPlayer ally) {
			// A teammate hit by a healing bullet gains 3 health and takes no damage; both players
			// must share a non-null team.
			if (ally != owner && owner.getTeam() != null && owner.getTeam() == ally.getTeam() && UpgradeEffects.level(owner, "healing_bullets") > 0) {
				ally.heal(3.0F);
				discard();
				if (level() instanceof ServerLevel serverLevel)
					UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitEntity", debugStart);
				return;
			}
		}
		if (!level().isClientSide() && target instanceof LivingEntity living && getOwner() instanceof ServerPlayer owner)
			UpGunGameEvents.recordUpGunDamage(living, owner, weaponLabel);
		// Fragments from the same bullet may hit a given target at most twice
		if (fragment && fragmentSource != null && target instanceof LivingEntity) {
			UUID targetId = target.getUUID();
			Map<UUID, Integer> hits = FRAGMENT_HITS.computeIfAbsent(fragmentSource, ignored -> new ConcurrentHashMap<>());
			int previousHits = hits.getOrDefault(targetId, 0);
			if (previousHits >= 2) {
				discard();
				if (level() instanceof ServerLevel serverLevel)
					UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitEntity", debugStart);
				return;
			}
			hits.put(targetId, previousHits + 1);
		}
		// When the shooter may not be hit, the bullet is nudged 0.35 blocks forward along its
		// travel so it leaves the shooter's box rather than colliding again.
		if (target == getOwner() && !ownerCanBeHit) {
			this.setPos(position().add(this.getDeltaMovement().normalize().scale(0.35D)));
			if (level() instanceof ServerLevel serverLevel)
				UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitEntity", debugStart);
			return;
		}
        Vec3 previousVelocity = target.getDeltaMovement();
			double originalBaseDamage = upGunBaseDamage;
	        // Doubled damage needs a living target, a hit point near eye level, and the headshot
	        // upgrade on the owner.
	        boolean headshot = target instanceof LivingEntity livingTarget
	                && isHeadshot(result, livingTarget)
	                && getOwner() instanceof ServerPlayer owner
	                && UpgradeEffects.level(owner, "headshot") > 0;
					// Example: base 14 after one ricochet gives 14 × 0.7 = 9.8, which rounds to
					// 10.0, or 20.0 on a headshot.
					double travelledDamage = roundToHalf(originalBaseDamage * travelledDamageMultiplier);
					double intendedDamage = headshot ? travelledDamage * 2.0D : travelledDamage;
					float targetHealthBefore = target instanceof LivingEntity livingTarget ? livingTarget.getHealth() : 0.0F;
			// Invulnerability is cleared before the hit so rapid bullets all count, and again
			// after it so the next one is not blocked.
			if (target instanceof LivingEntity livingTarget)
				livingTarget.invulnerableTime = 0;
	        if (!level().isClientSide()) {
		            // The owner is left out of the damage source when the shooter hits themselves.
		            target.hurt(damageSources().arrow(this, target == getOwner() ? null : getOwner()), (float) intendedDamage);
	            discard();
	        }
				float targetHealthAfter = target instanceof LivingEntity livingTarget ? livingTarget.getHealth() : targetHealthBefore;
				if (target instanceof LivingEntity livingTarget)
					livingTarget.invulnerableTime = 0;
	        // Restoring the pre-hit velocity cancels any motion the hit caused; hurtMarked makes
	        // the restored motion sync to clients.
	        target.setDeltaMovement(previousVelocity);
	        target.hurtMarked = true;
				// Impact upgrades apply only on the server, on living targets, with a player
				// owner, and not for shards.
				if (!level().isClientSide() && impactUpgrades && getOwner() instanceof ServerPlayer owner && target instanceof LivingEntity living) {
					if (fireInfused || UpgradeEffects.level(owner, "fire_bullets") > 0)
						living.igniteForSeconds(6);
					if (cryoInfused)
						applyCryoBullet(living);
	            if (UpgradeEffects.level(owner, "explosive_bullets") > 0)
	                doSmallBulletExplosion(owner);
	            // Only a non-shard bullet may split, so shards never produce more shards.
	            if (!fragment && UpgradeEffects.level(owner, "bullet_fragments") > 0)
	                spawnFragments(owner, UpgradeEffects.level(owner, "bullet_fragments"));
	        }
		if (!level().isClientSide() && "gun".equals(weaponLabel) && getOwner() instanceof ServerPlayer owner) {
			// Life steal heals the shooter 3 only when an enemy player's health actually dropped,
			// measured from the health before and after the hit.
			if (target instanceof ServerPlayer && target != owner && UpgradeEffects.level(owner, "life_steal") > 0) {
				float dealt = Math.max(0.0F, targetHealthBefore - targetHealthAfter);
				if (dealt > 0.0F)
					owner.heal(3.0F);
			}
		}
		if (level() instanceof ServerLevel serverLevel)
			UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitEntity", debugStart);
	}

	@Override
	protected void onHitBlock(BlockHitResult result) {
		long debugStart = UpGunDebugProfiler.start();
		// A knife is placed 0.18 blocks out from the struck face, frozen, silenced and flagged as
		// stuck through synced data so clients also stop moving it.
		if (isThrownKnife()) {
			Direction direction = result.getDirection();
				this.setPos(result.getLocation().add(new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ()).scale(0.18D)));
			setDeltaMovement(Vec3.ZERO);
			setNoGravity(true);
			this.noPhysics = true;
			setSilent(true);
			this.entityData.set(DATA_KNIFE_STUCK, true);
			if (level() instanceof ServerLevel serverLevel)
				UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitBlock", debugStart);
			return;
		}
		int ricochetsRemaining = this.entityData.get(DATA_RICOCHETS_REMAINING);
		// A ricochet uses one charge, allows hitting the shooter, and cuts the damage multiplier
		// by 30%.
		if (ricochetsRemaining > 0) {
			this.entityData.set(DATA_RICOCHETS_REMAINING, ricochetsRemaining - 1);
			this.ownerCanBeHit = true;
				this.travelledDamageMultiplier *= 0.7D;
			Direction.Axis axis = result.getDirection().getAxis();
			Vec3 velocity = getDeltaMovement();
			// Only the velocity part along the struck face's axis is flipped: (1, −0.5, 0.2)
			// hitting a floor becomes (1, 0.5, 0.2).
			setDeltaMovement(axis == Direction.Axis.X ? new Vec3(-velocity.x, velocity.y, velocity.z)
					: axis == Direction.Axis.Y ? new Vec3(velocity.x, -velocity.y, velocity.z)
							: new Vec3(velocity.x, velocity.y, -velocity.z));
			// Moved 0.25 blocks along the new direction so the next tick does not start inside the
			// block.
			this.setPos(result.getLocation().add(this.getDeltaMovement().normalize().scale(0.25D)));
			this.hasImpulse = true;
			if (level() instanceof ServerLevel serverLevel)
				UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitBlock", debugStart);
			return;
		}
			// Piercing is one use: the flag is cleared before the attempt, so a failed pierce is
			// not retried at the next block.
			if (impactUpgrades && this.entityData.get(DATA_PIERCING_ENABLED)) {
				this.ownerCanBeHit = true;
			this.entityData.set(DATA_PIERCING_ENABLED, false);
				if (tryPierceBlock(result)) {
					this.travelledDamageMultiplier *= 0.6D;
				if (level() instanceof ServerLevel serverLevel)
						UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitBlock", debugStart);
					return;
				}
			}
		// When neither ricochet nor pierce applies, block-impact upgrades fire and the base class
		// lodges the bullet, which tick then discards.
		if (!level().isClientSide() && impactUpgrades && getOwner() instanceof ServerPlayer owner) {
			if (UpgradeEffects.level(owner, "explosive_bullets") > 0)
				doSmallBulletExplosion(owner);
			if (!fragment && UpgradeEffects.level(owner, "bullet_fragments") > 0)
				spawnFragments(owner, UpgradeEffects.level(owner, "bullet_fragments"));
		}
		super.onHitBlock(result);
		if (level() instanceof ServerLevel serverLevel)
			UpGunDebugProfiler.end(serverLevel.getServer(), "bullet.onHitBlock", debugStart);
	}

		/**
		 * Samples points every 0.05 blocks along the travel direction, up to 1.75 blocks past the
		 * hit point. It succeeds at the first sample that is in open space after at least one
		 * solid sample, placing the bullet 0.08 beyond it. It fails if the bullet is nearly still,
		 * never enters solid space, or is still inside solid space at the far end.
		 */
		private boolean tryPierceBlock(BlockHitResult result) {
			Vec3 velocity = getDeltaMovement();
			if (velocity.lengthSqr() < 0.0001D)
				return false;
			Vec3 direction = velocity.normalize();
			boolean enteredSolid = false;
			for (double distance = 0.05D; distance <= 1.75D; distance += 0.05D) {
				Vec3 probe = result.getLocation().add(direction.scale(distance));
				BlockPos pos = BlockPos.containing(probe);
				boolean solid = !level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty();
				if (solid) {
					enteredSolid = true;
					continue;
				}
				if (enteredSolid) {
					this.setPos(probe.add(direction.scale(0.08D)));
					this.hasImpulse = true;
					return true;
				}
			}
			return false;
		}

		/**
		 * Rounds to the nearest 0.5: 9.8 becomes 19.6 → 20 → 10.0, and 9.7 becomes 19.4 → 19 →
		 * 9.5.
		 */
		private static double roundToHalf(double value) {
			return Math.round(value * 2.0D) / 2.0D;
		}

	/**
	 * Negative ricochet counts are clamped to zero. Ricochet and piercing are stored in synced
	 * data, homing only on this side.
	 */
	public void configureSpecialShots(int ricochets, boolean piercing, boolean homing) {
		this.entityData.set(DATA_RICOCHETS_REMAINING, Math.max(0, ricochets));
		this.entityData.set(DATA_PIERCING_ENABLED, piercing);
		this.homing = homing;
	}

	public void setFragment(boolean fragment) {
		this.fragment = fragment;
	}

	public void setFragmentSource(UUID fragmentSource) {
		this.fragmentSource = fragmentSource;
	}

	public void setMaxLifeTicks(int maxLifeTicks) {
		this.maxLifeTicks = maxLifeTicks;
	}

	public void setWeaponLabel(String weaponLabel) {
		this.weaponLabel = weaponLabel;
	}

	public String weaponLabel() {
		return weaponLabel;
	}

	/**
	 * Counts non-knife shots with any of the three bullet labels, including shards.
	 */
	public boolean countsAsBulletForStats() {
		return !isThrownKnife() && ("gun".equals(weaponLabel) || "shotgun".equals(weaponLabel) || "eclats de balle".equals(weaponLabel));
	}

	/**
	 * Sets both the local field and the synced flag, so either side sees the knife, and allows
	 * pickup only for knives.
	 */
	public void setThrownKnife(boolean thrownKnife) {
        this.thrownKnife = thrownKnife;
        this.entityData.set(DATA_THROWN_KNIFE, thrownKnife);
        this.pickup = thrownKnife ? Pickup.ALLOWED : Pickup.DISALLOWED;
    }

    private boolean isThrownKnife() {
        // The synced flag covers clients, where setThrownKnife may only have run on the server.
        return this.thrownKnife || this.entityData.get(DATA_THROWN_KNIFE);
    }

		private boolean isKnifeStuck() {
			return this.entityData.get(DATA_KNIFE_STUCK);
		}

		@Override
		public void playerTouch(Player player) {
			// A stuck knife goes straight into the toucher's inventory and is removed only if it
			// fitted; returning early skips the base arrow pickup.
			if (isThrownKnife() && !level().isClientSide() && isKnifeStuck()) {
				if (player.getInventory().add(new ItemStack(UpGunModItems.THROWING_KNIFE.get()))) {
					if (UpGunSoundManager.customSoundsEnabled())
						level().playSound(null, player.blockPosition(), UpGunModSounds.THROWING_KNIFE_PICKUP.get(), SoundSource.PLAYERS, 0.85F, 1.0F);
					discard();
				}
				return;
			}
			super.playerTouch(player);
		}

		public void setImpactUpgrades(boolean impactUpgrades) {
			this.impactUpgrades = impactUpgrades;
		}

		public void setFireInfused(boolean fireInfused) {
			this.fireInfused = fireInfused;
		}

		public void setCryoInfused(boolean cryoInfused) {
			this.cryoInfused = cryoInfused;
		}

	/**
	 * Cryo lasts 40 ticks. A player with cryo armor is marked only when they also have cryo
	 * absorption, using a separate key. Other players get the bullet key, and non-players get
	 * Slowness II instead.
	 */
	private void applyCryoBullet(LivingEntity target) {
		long until = target.level().getGameTime() + 40L;
		if (target instanceof ServerPlayer player && UpgradeEffects.level(player, "cryo_armor") > 0) {
			if (UpgradeEffects.level(player, "cryo_absorption") > 0)
				player.getPersistentData().putLong("up_gun_cryo_exposure_until", until);
		} else if (target instanceof ServerPlayer player) {
			player.getPersistentData().putLong("up_gun_cryo_bullet_until", until);
		} else {
			target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1, false, true));
		}
	}

	private void homeTowardNearestTarget() {
		// Seeks the nearest living, non-spectator player within 6 blocks of the bullet's box,
		// excluding the owner and, when the owner has a team, the owner's teammates.
		if (!(getOwner() instanceof ServerPlayer owner))
			return;
		ServerPlayer target = level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(6.0D),
				entity -> entity != owner && entity.isAlive() && !entity.isSpectator() && (owner.getTeam() == null || owner.getTeam() != entity.getTeam()))
			.stream().min((a, b) -> Double.compare(distanceToSqr(a), distanceToSqr(b))).orElse(null);
		if (target == null)
			return;
		Vec3 desired = target.getEyePosition().subtract(position()).normalize().scale(getDeltaMovement().length());
		// Blends 85% current velocity with 15% toward the target's eyes at the same speed: (2,0,0)
		// with a target straight along Y gives (1.7,0.3,0).
		setDeltaMovement(getDeltaMovement().scale(0.85D).add(desired.scale(0.15D)));
	}

	private void doSmallBulletExplosion(ServerPlayer owner) {
		double radius = 1.55D;
		// The box only pre-filters; the distance check keeps a sphere of 1.55 around the bullet,
		// excluding the owner but including the target just hit.
		AABB box = new AABB(position(), position()).inflate(radius);
		for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, box, entity -> entity != owner && entity.isAlive())) {
			double distance = Math.sqrt(distanceToSqr(living));
				if (distance > radius)
					continue;
				Vec3 previousVelocity = living.getDeltaMovement();
				living.invulnerableTime = 0;
				UpGunGameEvents.recordUpGunDamage(living, owner, "balle explosive");
				// Each entity in range takes a flat 3 generic damage, recorded under its own
				// label, with its velocity restored afterwards.
				living.hurt(damageSources().generic(), 3.0F);
				living.setDeltaMovement(previousVelocity);
				living.hurtMarked = true;
		}
		if (level() instanceof ServerLevel serverLevel)
			serverLevel.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 2, 0.2D, 0.2D, 0.2D, 0.0D);
	}

	private boolean isHeadshot(EntityHitResult result, LivingEntity target) {
		return result.getLocation().y >= target.getEyeY() - 0.25D;
	}

	private void spawnFragments(ServerPlayer owner, int level) {
		int count = 8;
			// All shards share this bullet's UUID so the hit cap in onHitEntity counts them
			// together.
			UUID source = this.getUUID();
		for (int i = 0; i < count; i++) {
			BalleEntity shard = new BalleEntity(UpGunModEntities.BALLE.get(), getX(), getY(), getZ(), level(), null);
				shard.setBaseDamage(3.0D);
			shard.setOwner(owner);
			shard.setNoGravity(true);
			shard.setFragment(true);
				shard.setFragmentSource(source);
				shard.setWeaponLabel("eclats de balle");
			shard.setImpactUpgrades(false);
			shard.setMaxLifeTicks(FRAGMENT_LIFE_TICKS);
				// Eight shards fly in random Gaussian directions with the vertical part halved, at
				// speed 1.8 with 8 inaccuracy, and live 3 ticks.
				shard.shoot(random.nextGaussian(), random.nextGaussian() * 0.5D, random.nextGaussian(), 1.8F, 8.0F);
			level().addFreshEntity(shard);
		}
	}

	/**
	 * Defaults: speed 2 along the shooter's view, damage 0.3.
	 */
	public static BalleEntity shoot(Level world, LivingEntity entity, RandomSource source) {
		return shoot(world, entity, source, 1f, 0.3d, 0);
	}

	public static BalleEntity shoot(Level world, LivingEntity entity, RandomSource source, float pullingPower) {
		return shoot(world, entity, source, pullingPower * 1f, 0.3d, 0);
	}

	/**
	 * Fires straight along the shooter's view at twice the given power with no spread, silenced so
	 * only the fire sound below plays.
	 */
	public static BalleEntity shoot(Level world, LivingEntity entity, RandomSource random, float power, double damage, int knockback) {
		BalleEntity entityarrow = new BalleEntity(UpGunModEntities.BALLE.get(), entity, world, null);
			entityarrow.shoot(entity.getViewVector(1).x, entity.getViewVector(1).y, entity.getViewVector(1).z, power * 2, 0);
		entityarrow.setSilent(true);
		entityarrow.setCritArrow(false);
		entityarrow.setBaseDamage(damage);
		world.addFreshEntity(entityarrow);
		if (UpGunSoundManager.customSoundsEnabled())
			world.playSound(null, entity.getX(), entity.getY(), entity.getZ(), UpGunModSounds.GUN_FIRE.get(), SoundSource.PLAYERS, 1.0F, 0.96F + random.nextFloat() * 0.08F);
		else
			world.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1f, 1f / (random.nextFloat() * 0.5f + 1) + (power / 2));
		return entityarrow;
	}

	/**
	 * Aims at the target's eye height minus 1.1 and adds an upward term of 0.2 per block of
	 * horizontal distance. It fires at speed 2 with 12 inaccuracy and 14 damage.
	 */
	public static BalleEntity shoot(LivingEntity entity, LivingEntity target) {
		BalleEntity entityarrow = new BalleEntity(UpGunModEntities.BALLE.get(), entity, entity.level(), null);
		double dx = target.getX() - entity.getX();
		double dy = target.getY() + target.getEyeHeight() - 1.1;
		double dz = target.getZ() - entity.getZ();
		entityarrow.shoot(dx, dy - entityarrow.getY() + Math.hypot(dx, dz) * 0.2F, dz, 2.0f, 12.0f);
		entityarrow.setSilent(true);
		entityarrow.setBaseDamage(14);
		entityarrow.setCritArrow(false);
		entity.level().addFreshEntity(entityarrow);
		if (UpGunSoundManager.customSoundsEnabled())
			entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), UpGunModSounds.GUN_FIRE.get(), SoundSource.PLAYERS, 1.0F, 0.96F + RandomSource.create().nextFloat() * 0.08F);
		else
			entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1f, 1f / (RandomSource.create().nextFloat() * 0.5f + 1));
		return entityarrow;
	}
}
