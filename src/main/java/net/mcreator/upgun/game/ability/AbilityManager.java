/*
 * Runs the server side of slot-bound player abilities and the lasting effects they leave behind.
 * Slot assignments, cooldown end ticks and most per-ability timers live in each player's
 * persistent data, so they are read and rewritten on each call rather than held in objects. The
 * enum ties each unlocked upgrade to its handler, and activate dispatches to it after refreshing
 * the slot table. tick(server) must run once per server tick: it advances tracked clones, delayed
 * fire and private marks, then each player's X-ray, charged shot, grapple, slide, dash, slam and
 * landing timers. Static UUID-keyed maps hold the shared state, and glow and team colours go as
 * packets to a single viewer, resent while active.
 */
package net.mcreator.upgun.game.ability;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.game.UpGunDebugProfiler;
import net.mcreator.upgun.game.UpGunGameEvents;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.UpGunText;
import net.mcreator.upgun.game.UpGunWorldEffects;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.game.upgrade.UpgradeRegistry;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.init.UpGunModSounds;
import net.mcreator.upgun.item.GunitemItem;
import net.mcreator.upgun.item.KnifeItem;
import net.mcreator.upgun.reload.GunReloadManager;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

public final class AbilityManager {
	/**
	 * Slots are numbered 1 to 9; the HUD mask gives each slot 4 bits, so 9 slots fill the low 36
	 * bits of a long.
	 */
	public static final int MAX_ABILITY_SLOTS = 9;
	/**
	 * Horizontal speed in blocks per tick, applied on activation and again on every remaining
	 * slide tick.
	 */
	private static final double SLIDE_SPEED = 0.85D;
	private static final int SLIDE_DURATION_TICKS = 13;
	/**
	 * Prefix + slot number holds the absolute game tick at which that slot can be used again; the
	 * duration key below holds the full length so the HUD can draw a ratio.
	 */
	private static final String COOLDOWN_PREFIX = "up_gun_ability_";
	private static final String COOLDOWN_DURATION_PREFIX = "up_gun_ability_duration_";
	private static final String CLONE_TAG = "up_gun_clone";
	private static final String CLONE_OWNER = "up_gun_clone_owner";
	private static final String CLONE_TRAITS = "up_gun_clone_traits";
	private static final String CLONE_SHOOT = "up_gun_clone_shoot";
	/**
	 * Prefix + slot number stores the enum constant name assigned to that slot.
	 */
	private static final String SLOT_PREFIX = "up_gun_ability_slot_";
	/**
	 * One boss bar per player, alive from charged-shot activation until the shot is neither
	 * charging nor firing.
	 */
	private static final Map<UUID, ServerBossEvent> CHARGED_BARS = new ConcurrentHashMap<>();
	/**
	 * Every spawned clone's UUID mapped to its dimension; tick walks this map and drops entries
	 * whose entity cannot be found or has died.
	 */
	private static final Map<UUID, ResourceKey<Level>> TRACKED_CLONES = new ConcurrentHashMap<>();
	/**
	 * Owner UUID to that owner's most recent clone, used first by findOwnedClone; older clones
	 * stay only in TRACKED_CLONES.
	 */
	private static final Map<UUID, UUID> OWNER_CLONES = new ConcurrentHashMap<>();
	private static final Map<UUID, XrayState> XRAY_STATES = new ConcurrentHashMap<>();
	/**
	 * Keyed by viewer and target together. A positive endsAt means the mark is showing; zero or
	 * negative means it has expired and only its exposure count is still decaying.
	 */
	private static final Map<ViewerTarget, MarkState> MARK_STATES = new ConcurrentHashMap<>();
	private static final Map<UUID, MarkTeams> MARK_TEAMS = new ConcurrentHashMap<>();
	private static final Map<UUID, SpectatorVisionState> SPECTATOR_VISION_STATES = new ConcurrentHashMap<>();
	/**
	 * First-in, first-out queue of delayed fires. tickScheduledFires stops at the first entry that
	 * is not yet due, so an entry is only reached once every entry ahead of it has been handled.
	 */
	private static final Queue<ScheduledFire> SCHEDULED_FIRES = new ArrayDeque<>();
	private static final int FIRE_DASH_DELAY_TICKS = 8;
	private static final int PIERCING_GAZE_COOLDOWN_TICKS = 300;
	private static final int PIERCING_GAZE_DURATION_TICKS = 120;
	/**
	 * Bit 6 of the entity shared-flags byte, the bit the client reads as glowing.
	 */
	private static final int GLOWING_FLAG = 1 << 6;
	/**
	 * Read once by reflection; when it is null, sendViewerGlowing sends nothing and every glow
	 * effect here is silently disabled.
	 */
	private static final EntityDataAccessor<Byte> SHARED_FLAGS = sharedFlagsAccessor();

	private AbilityManager() {
	}

	public static void activate(ServerPlayer player, int slot) {
		// Dead players and spectators cannot use abilities; the press is ignored without any
		// message.
		if (!player.isAlive() || player.isSpectator())
			return;
		// Refreshing first means a slot freed by a lost upgrade, or an ability unlocked since the
		// last call, is already placed before the slot is looked up.
		ensureAbilityAssignments(player);
		ActiveAbility ability = assignedAbility(player, slot);
		// The same message covers an out-of-range slot, an empty slot and an ability whose upgrade
		// is no longer owned.
		if (ability == null || !ability.isUnlocked(player)) {
			UpGunText.sendAction(player, "Aucune competence dans l'emplacement " + slot,
					"No ability in slot " + slot, ChatFormatting.RED);
			return;
		}
		ability.activate(player, slot);
	}

	public static long abilityHudMask(ServerPlayer player) {
		ensureAbilityAssignments(player);
		// Each occupied slot puts its ability code in its own nibble: slot 1 in bits 0-3, slot n
		// in bits 4(n-1) to 4(n-1)+3. Example: GRAPPLE (3) in slot 1 and DASH (6) in slot 2 give
		// 0x63; an empty nibble reads as 0.
		long mask = 0L;
		for (int slot = 1; slot <= MAX_ABILITY_SLOTS; slot++) {
			ActiveAbility ability = assignedAbility(player, slot);
			if (ability == null || !ability.isUnlocked(player))
				continue;
			// The cast to long happens before the shift; on an int, slot 9's shift of 32 would
			// wrap to 0 and overwrite slot 1.
			mask |= (long) ability.code << ((slot - 1) * 4);
		}
		return mask;
	}

	/**
	 * Both arrays are indexed by slot - 1 and hold 0 for empty slots or slots with nothing to
	 * show.
	 */
	public record AbilityHudState(int[] remainingTicks, int[] totalTicks) {
	}

	/**
	 * Server-side state used by the cooldown HUD.
	 *
	 * The cooldowns are persisted on the player with both their absolute end tick
	 * and their original duration, so the overlay can draw the remaining ratio.
	 */
	public static AbilityHudState abilityHudState(ServerPlayer player) {
		ensureAbilityAssignments(player);
		int[] remaining = new int[MAX_ABILITY_SLOTS];
		int[] totals = new int[MAX_ABILITY_SLOTS];
		long now = player.level().getGameTime();
		for (int slot = 1; slot <= MAX_ABILITY_SLOTS; slot++) {
			ActiveAbility ability = assignedAbility(player, slot);
			if (ability == null || !ability.isUnlocked(player)) continue;
			long availableAt = player.getPersistentData().getLongOr(COOLDOWN_PREFIX + slot, 0L);
			// A stored end tick in the past, or no key at all (read as 0), gives no remaining
			// time.
			long genericRemaining = Math.max(0L, availableAt - now);
			int genericTotal = Math.max(0, player.getPersistentData().getIntOr(COOLDOWN_DURATION_PREFIX + slot, 0));
			if (genericRemaining > 0L) {
				remaining[slot - 1] = (int) Math.min(Integer.MAX_VALUE, genericRemaining);
				// The total is never smaller than the remaining time, so the ratio stays at most 1
				// even when no duration was stored. Example: 50 ticks left with a stored total of
				// 0 shows 50/50.
				totals[slot - 1] = Math.max(remaining[slot - 1], genericTotal);
				continue;
			}
			// Dash does not use the slot cooldown; its HUD value comes from the charge system
			// instead, and only once every charge is spent. The total of 100 matches the 100-tick
			// recharge interval in consumeDashCharge.
			if (ability == ActiveAbility.DASH && UpgradeEffects.level(player, "dash") > 0) {
				int maxCharges = UpgradeEffects.level(player, "double_dash") > 0 ? 2 : 1;
				// A missing charge key counts as full, the same default consumeDashCharge uses.
				int charges = Math.min(maxCharges, Math.max(0, player.getPersistentData().getIntOr("up_gun_dash_charges", maxCharges)));
				long nextCharge = player.getPersistentData().getLongOr("up_gun_dash_next_charge", 0L);
				if (charges <= 0 && nextCharge > now) {
					remaining[slot - 1] = (int) Math.min(Integer.MAX_VALUE, nextCharge - now);
					totals[slot - 1] = 100;
				}
			}
		}
		return new AbilityHudState(remaining, totals);
	}

	private static boolean hasCloneUpgrade(ServerPlayer player) {
		// Any one of the four clone upgrades unlocks the clone ability.
		return UpgradeEffects.level(player, "clone") > 0 || UpgradeEffects.level(player, "explosive_clone") > 0
				|| UpgradeEffects.level(player, "armed_clone") > 0 || UpgradeEffects.level(player, "voodoo_clone") > 0;
	}

	/**
	 * Works in two passes. First it clears every slot whose ability is no longer unlocked. Then it
	 * gives each unlocked, unassigned ability the lowest empty slot, in enum declaration order. A
	 * stored name that matches no constant counts as empty and can be overwritten. An ability with
	 * no free slot stays unassigned.
	 */
	private static void ensureAbilityAssignments(ServerPlayer player) {
		for (int slot = 1; slot <= MAX_ABILITY_SLOTS; slot++) {
			ActiveAbility assigned = assignedAbility(player, slot);
			if (assigned == null || assigned.isUnlocked(player))
				continue;
			player.getPersistentData().remove(SLOT_PREFIX + slot);
		}
		for (ActiveAbility ability : ActiveAbility.values()) {
			if (!ability.isUnlocked(player) || isAssigned(player, ability))
				continue;
			int freeSlot = firstFreeSlot(player);
			if (freeSlot > 0)
				player.getPersistentData().putString(SLOT_PREFIX + freeSlot, ability.name());
		}
	}

	private static ActiveAbility assignedAbility(ServerPlayer player, int slot) {
		// Returns null for a slot outside 1..9, a missing key, or a stored name that valueOf
		// rejects.
		if (slot < 1 || slot > MAX_ABILITY_SLOTS)
			return null;
		String id = player.getPersistentData().getStringOr(SLOT_PREFIX + slot, "");
		if (id.isEmpty())
			return null;
		try {
			return ActiveAbility.valueOf(id);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static boolean isAssigned(ServerPlayer player, ActiveAbility ability) {
		for (int slot = 1; slot <= MAX_ABILITY_SLOTS; slot++) {
			if (ability == assignedAbility(player, slot))
				return true;
		}
		return false;
	}

	private static int firstFreeSlot(ServerPlayer player) {
		for (int slot = 1; slot <= MAX_ABILITY_SLOTS; slot++)
			if (assignedAbility(player, slot) == null)
				return slot;
		// -1 means every slot already holds a valid ability.
		return -1;
	}

	private static void activateChargedShot(ServerPlayer player, int slot) {
		// The gun check comes before ready, so refusing here does not start the 200-tick cooldown.
		if (!player.getMainHandItem().is(UpGunModItems.GUNITEM.get())) {
			UpGunText.sendAction(player, "Prends ton arme en main pour utiliser Tir charge.",
					"Hold your gun to use Charged Shot.", ChatFormatting.RED);
			return;
		}
		if (!ready(player, slot, 200))
			return;
		// The charge takes 40 ticks, counted down in tickChargedShot. The starting ammo (at least
		// 1, so the bar never divides by zero) is the 100% mark of the firing bar, and active
		// stays false until the countdown ends.
		player.getPersistentData().putInt("up_gun_charged_shot_ticks", 40);
		player.getPersistentData().putInt("up_gun_charged_shot_armor_stage", 0);
		player.getPersistentData().putInt("up_gun_charged_shot_initial_ammo", Math.max(1, GunReloadManager.countArrows(player)));
		player.getPersistentData().putBoolean("up_gun_charged_shot_active", false);
		player.level().playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.2F, 1.0F);
		ServerBossEvent bar = new ServerBossEvent(UpGunText.literal(player, "Tir charge", "Charged Shot"), BossEvent.BossBarColor.BLUE,
				BossEvent.BossBarOverlay.PROGRESS);
		bar.setProgress(0.0F);
		bar.addPlayer(player);
		// A new bar replaces any bar from an earlier activation, and the old one is hidden from
		// its players so it does not stay on screen.
		ServerBossEvent old = CHARGED_BARS.put(player.getUUID(), bar);
		if (old != null)
			old.removeAllPlayers();
		player.startUsingItem(InteractionHand.MAIN_HAND);
	}

	private static void activateBoost(ServerPlayer player, int slot) {
		// The upgrade level is checked before ready, so a player without local_boost never starts
		// the 400-tick cooldown.
		int boost = UpgradeEffects.level(player, "local_boost");
		if (boost <= 0 || !ready(player, slot, 400))
			return;
		int affected = 0;
		for (ServerPlayer target : player.level().players()) {
			// Reaches players within 10 blocks (100 is the squared distance) who share the user's
			// team object. Two players without a team both return null and count as teammates.
			if (target.distanceToSqr(player) <= 100.0D && (target == player || target.getTeam() == player.getTeam())) {
				affected++;
				// With multiplied_boost, each affected player gets one level more than the one
				// before, in the order the level lists its players. Example: boost 2, third player
				// affected: bonus 2, Strength amplifier 3 and Speed amplifier 4, for 160 ticks.
				int bonus = UpgradeEffects.level(player, "multiplied_boost") > 0 ? Math.max(0, affected - 1) : 0;
				target.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 160, Math.max(0, boost - 1 + bonus), false, true));
				target.addEffect(new MobEffectInstance(MobEffects.SPEED, 160, boost + bonus, false, true));
			}
		}
	}

	private static void activateDash(ServerPlayer player, int slot) {
		// Dash is limited by charges instead of the slot cooldown, so ready is never called here.
		if (UpgradeEffects.level(player, "dash") <= 0 || !consumeDashCharge(player))
			return;
		applyThermalPurge(player);
		Vec3 look = player.getLookAngle();
		double strength = 2.5D;
		// push adds to the current velocity rather than replacing it; the small lift (0.18 with
		// dash_impact, otherwise 0.08) helps the player clear ground friction.
		player.push(look.x * strength, UpgradeEffects.level(player, "dash_impact") > 0 ? 0.18D : 0.08D, look.z * strength);
		// Makes the server send the new velocity to the client; without it the push would only
		// exist on the server.
		player.hurtMarked = true;
		if (UpGunSoundManager.customSoundsEnabled())
			player.level().playSound(null, player.blockPosition(), UpGunModSounds.MOVEMENT_DASH.get(), SoundSource.PLAYERS, 0.9F,
				1.0F);
		// Opens a 10-tick window in which tick tries to hit one nearby entity; fire_dash
		// separately leaves 18 ticks of delayed fire trail.
		player.getPersistentData().putInt("up_gun_dash_impact_ticks", 10);
		if (UpgradeEffects.level(player, "fire_dash") > 0)
			player.getPersistentData().putInt("up_gun_fire_dash_ticks", 18);
	}

	private static void activateSlam(ServerPlayer player, int slot) {
		if (UpgradeEffects.level(player, "slam") <= 0)
			return;
		// The ground check comes before ready, so a slam attempted on the ground does not spend
		// the 100-tick cooldown.
		if (player.onGround()) {
			UpGunText.sendAction(player, "Slam s'utilise dans les airs.", "Slam can only be used in the air.", ChatFormatting.RED);
			return;
		}
		if (!ready(player, slot, 100))
			return;
		// Replaces the vertical speed with a fast fall while keeping horizontal motion; tick reads
		// the start height on landing to decide whether the slam deals damage.
		player.setDeltaMovement(player.getDeltaMovement().x, -2.2D, player.getDeltaMovement().z);
		player.hurtMarked = true;
		player.getPersistentData().putBoolean("up_gun_slamming", true);
		player.getPersistentData().putDouble("up_gun_slam_start_y", player.getY());
	}

	private static void activateSlide(ServerPlayer player, int slot) {
		if (UpgradeEffects.level(player, "slide") <= 0) return;
		if (!player.onGround()) {
			UpGunText.sendAction(player, "Glissade uniquement au sol.", "Slide can only be used on the ground.", ChatFormatting.RED);
			return;
		}
		// tactical_slide doubles the cooldown to 200 ticks; in exchange, tick calls the tactical
		// refill on the slide's last tick.
		int cooldown = UpgradeEffects.level(player, "tactical_slide") > 0 ? 200 : 100;
		if (!ready(player, slot, cooldown)) return;
		applyThermalPurge(player);
		// The look vector is flattened to horizontal. Looking straight up or down leaves almost no
		// length, so the yaw-based direction is used instead before normalising.
		Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (look.lengthSqr() < 1.0E-3D) look = Vec3.directionFromRotation(0.0F, player.getYRot()).multiply(1.0D, 0.0D, 1.0D);
		look = look.normalize();
		player.getPersistentData().putInt("up_gun_slide_ticks", SLIDE_DURATION_TICKS);
		player.getPersistentData().putDouble("up_gun_slide_direction_x", look.x);
		player.getPersistentData().putDouble("up_gun_slide_direction_z", look.z);
		// The swimming pose gives the lower hitbox; refreshDimensions applies it now rather than
		// on the next pose update.
		player.setPose(Pose.SWIMMING);
		player.refreshDimensions();
		player.setDeltaMovement(look.x * SLIDE_SPEED, 0.02D, look.z * SLIDE_SPEED);
		player.hurtMarked = true;
		if (UpGunSoundManager.customSoundsEnabled()) player.level().playSound(null, player.blockPosition(), UpGunModSounds.MOVEMENT_DASH.get(), SoundSource.PLAYERS, 0.72F, 0.9F);
	}

	private static void activateFlash(ServerPlayer player, int slot) {
		if (!ready(player, slot, 200)) return;
		Vec3 direction = player.getLookAngle().normalize();
		Vec3 eye = player.getEyePosition();
		// The slide passes only through a wall that starts within 3 blocks of the eyes.
		BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(direction.scale(3.0D)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (hit.getType() == HitResult.Type.MISS) {
			UpGunText.sendAction(player, "Aucun mur a moins de 3 blocs.", "No wall within 3 blocks.", ChatFormatting.RED);
			return;
		}
		boolean crossedWall = false;
		// Marches along the look ray in 0.2-block steps from just past the wall surface, for at
		// most 256 blocks. Each probe stands for the eyes, so the feet cell is found by
		// subtracting the eye height.
		for (double distance = eye.distanceTo(hit.getLocation()) + 0.15D; distance <= 256.0D; distance += 0.2D) {
			Vec3 probe = eye.add(direction.scale(distance));
			BlockPos feet = BlockPos.containing(probe.x, probe.y - player.getEyeHeight(), probe.z);
			double horizontalDistance = Math.hypot(feet.getX() + 0.5D - player.getX(), feet.getZ() + 0.5D - player.getZ());
			double verticalDistance = Math.abs(feet.getY() - player.getY());
			// Stops as soon as the candidate feet cell is more than 50 blocks away horizontally or
			// 10 vertically; looking level, that ends the march after about 50 blocks, well before
			// 256.
			if (horizontalDistance > 50.0D || verticalDistance > 10.0D) {
				UpGunText.sendAction(player, "Sortie trop eloignee pour Flash.", "Flash exit is too far away.", ChatFormatting.RED);
				return;
			}
			BlockState state = player.level().getBlockState(BlockPos.containing(probe));
			if (state.is(Blocks.IRON_BARS) || state.is(Blocks.BARRIER)) {
				UpGunText.sendAction(player, "Flash est bloque par ce mur.", "Flash is blocked by this wall.", ChatFormatting.RED);
				return;
			}
			// Solid cells only mark that a wall has been entered; the teleport is considered only
			// in a non-solid cell after at least one solid one.
			if (!state.getCollisionShape(player.level(), BlockPos.containing(probe)).isEmpty()) {
				crossedWall = true;
				continue;
			}
			// Teleports to the first free two-block space found after crossing a wall.
			if (crossedWall && player.level().getBlockState(feet).getCollisionShape(player.level(), feet).isEmpty()
					&& player.level().getBlockState(feet.above()).getCollisionShape(player.level(), feet.above()).isEmpty()) {
				// Lands centred on the block, and fall distance is reset so the jump does not turn
				// into fall damage.
				player.teleportTo(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
				player.fallDistance = 0.0F;
				return;
			}
		}
		UpGunText.sendAction(player, "Aucune sortie sure trouvee.", "No safe exit found.", ChatFormatting.RED);
	}

	/**
	 * Charges recharge one at a time, 100 ticks apart. The next-charge key holds the absolute tick
	 * of the next recharge, and 0 means none is pending because the charges are full.
	 */
	private static boolean consumeDashCharge(ServerPlayer player) {
		int maxCharges = UpgradeEffects.level(player, "double_dash") > 0 ? 2 : 1;
		long now = player.level().getGameTime();
		String chargeKey = "up_gun_dash_charges";
		String rechargeKey = "up_gun_dash_next_charge";
		int charges = player.getPersistentData().getIntOr(chargeKey, maxCharges);
		charges = Math.min(maxCharges, Math.max(0, charges));
		long nextCharge = player.getPersistentData().getLongOr(rechargeKey, 0L);
		// Catches up on every recharge that has passed since the last call. Example: max 2, 0
		// charges, next 1000, now 1250: charges 1 and next 1100, then charges 2 and next 0. Using
		// one leaves 1, with the next recharge at 1350.
		while (charges < maxCharges && nextCharge > 0L && now >= nextCharge) {
			charges++;
			nextCharge = charges < maxCharges ? nextCharge + 100L : 0L;
		}
		if (charges <= 0) {
			// Rounds up to whole seconds with a minimum of 1. Example: 25 ticks left gives
			// (25+19)/20 = 2 s.
			long seconds = Math.max(1L, (nextCharge - now + 19L) / 20L);
			UpGunText.sendAction(player, "Dash disponible dans " + seconds + " s", "Dash ready in " + seconds + "s", ChatFormatting.RED);
			// The caught-up values are saved even on refusal, so recharges already counted are not
			// lost.
			player.getPersistentData().putInt(chargeKey, charges);
			player.getPersistentData().putLong(rechargeKey, nextCharge);
			return false;
		}
		charges--;
		// A new recharge timer starts only when none is running, so using a second charge does not
		// push back a recharge already under way.
		if (nextCharge <= 0L) nextCharge = now + 100L;
		player.getPersistentData().putInt(chargeKey, charges);
		player.getPersistentData().putLong(rechargeKey, nextCharge);
		return true;
	}

	private static void applyThermalPurge(ServerPlayer player) {
		if (UpgradeEffects.level(player, "thermal_purge") <= 0) return;
		// Puts out the fire and grants 20 ticks of fire resistance, so fire from the player's own
		// trail cannot relight them right away.
		player.clearFire();
		player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20, 0, false, true));
	}

	private static void activateClone(ServerPlayer player, int slot) {
		// With clone_swap, a live clone that has not yet swapped trades places with the owner
		// instead of a new clone spawning, and this costs no cooldown. Each clone swaps only once;
		// after that the press falls through to spawning a new clone.
		if (UpgradeEffects.level(player, "clone_swap") > 0) {
			ArmorStand existing = findOwnedClone(player);
			if (existing != null && !existing.getPersistentData().getBooleanOr("up_gun_clone_swapped", false)) {
				Vec3 playerPosition = player.position();
				float playerYaw = player.getYRot();
				player.teleportTo(existing.getX(), existing.getY(), existing.getZ());
				existing.teleportTo(playerPosition.x, playerPosition.y, playerPosition.z);
				existing.setYRot(playerYaw);
				existing.getPersistentData().putBoolean("up_gun_clone_swapped", true);
				player.fallDistance = 0.0F;
				return;
			}
		}
		if (!ready(player, slot, 300))
			return;
		// Spawns 1.15 blocks ahead horizontally at the player's feet height, then drifts forward
		// at 0.44 blocks per tick; tickClone keeps it moving.
		Vec3 spawnOffset = player.getLookAngle().multiply(1.15D, 0.0D, 1.15D);
		ArmorStand clone = new ArmorStand(player.level(), player.getX() + spawnOffset.x, player.getY(),
				player.getZ() + spawnOffset.z);
		clone.setCustomName(Component.literal(player.getScoreboardName()));
		clone.setCustomNameVisible(true);
		clone.setNoGravity(false);
		clone.setInvulnerable(false);
		clone.setYRot(player.getYRot());
		clone.setXRot(player.getXRot());
		ItemStack head = new ItemStack(Items.PLAYER_HEAD);
		// The head item carries the owner's game profile so the clone wears the owner's own skin.
		head.set(DataComponents.PROFILE, new ResolvableProfile(player.getGameProfile()));
		clone.setItemSlot(EquipmentSlot.HEAD, head);
		clone.addTag(CLONE_TAG);
		clone.getPersistentData().putString(CLONE_OWNER, player.getUUID().toString());
		// Trait bits are fixed at spawn; upgrades gained later do not change clones already out.
		clone.getPersistentData().putInt(CLONE_TRAITS, cloneTraits(player));
		clone.setDeltaMovement(player.getLookAngle().multiply(0.44D, 0.0D, 0.44D));
		player.level().addFreshEntity(clone);
		TRACKED_CLONES.put(clone.getUUID(), player.level().dimension());
		// Only the newest clone is remembered per owner; earlier clones are still ticked through
		// TRACKED_CLONES.
		OWNER_CLONES.put(player.getUUID(), clone.getUUID());
	}

	/**
	 * Looks first for the clone recorded in OWNER_CLONES in every level, checking that its owner
	 * string matches. If that fails, drops the record only if it still names the same clone, then
	 * scans all tracked clones for any live clone of this owner. Returns null when none is found.
	 */
	private static ArmorStand findOwnedClone(ServerPlayer player) {
		UUID trackedId = OWNER_CLONES.get(player.getUUID());
		if (trackedId != null && player.getServer() != null) {
			for (ServerLevel level : player.getServer().getAllLevels()) {
				Entity entity = level.getEntity(trackedId);
				if (entity instanceof ArmorStand clone && clone.isAlive() && player.getUUID().toString().equals(clone.getPersistentData().getStringOr(CLONE_OWNER, "")))
					return clone;
			}
			OWNER_CLONES.remove(player.getUUID(), trackedId);
		}
		for (Map.Entry<UUID, ResourceKey<Level>> entry : TRACKED_CLONES.entrySet()) {
			ServerLevel level = player.getServer() == null ? null : player.getServer().getLevel(entry.getValue());
			if (level == null)
				continue;
			Entity entity = level.getEntity(entry.getKey());
			if (entity instanceof ArmorStand clone && clone.isAlive() && player.getUUID().toString().equals(clone.getPersistentData().getStringOr(CLONE_OWNER, "")))
				return clone;
		}
		return null;
	}

	private static int cloneTraits(ServerPlayer player) {
		// Bit 1 marks explosive, 2 armed, 4 voodoo and 8 the basic clone. Example: explosive plus
		// voodoo gives 5; tickClone and destroyClone test bits 0b0001, 0b0010 and 0b0100.
		int traits = 0;
		if (UpgradeEffects.level(player, "explosive_clone") > 0)
			traits |= 1;
		if (UpgradeEffects.level(player, "armed_clone") > 0)
			traits |= 2;
		if (UpgradeEffects.level(player, "voodoo_clone") > 0)
			traits |= 4;
		if (UpgradeEffects.level(player, "clone") > 0)
			traits |= 8;
		return traits;
	}

	private static void activateVision(ServerPlayer player, int slot) {
		// 300-tick cooldown for a 120-tick (6 s) reveal.
		if (!ready(player, slot, PIERCING_GAZE_COOLDOWN_TICKS)) return;
		startXray(player, PIERCING_GAZE_DURATION_TICKS);
	}

	/**
	 * Les ennemis d'une équipe Minecraft reçoivent toujours la même couleur de glow. On crée donc deux
	 * équipes virtuelles complètes : une pour les alliés et une pour les ennemis du joueur observé.
	 * Si le joueur est sans équipe, tous les autres sont rendus dans l'équipe "enemies" qui est rouge.
	 */
	private static void startXray(ServerPlayer viewer, int durationTicks) {
		// Tears down any reveal still running first, so its teams and glow do not outlive the new
		// ones.
		clearXray(viewer);
		long endsAt = viewer.level().getGameTime() + durationTicks;
		// The suffix comes from the viewer's UUID hash, giving each viewer differently named
		// teams.
		String suffix = Integer.toHexString(viewer.getUUID().hashCode()).replace("-", "");
		PlayerTeam allies = virtualXrayTeam(viewer.getScoreboard(), "upgun_xray_a_" + suffix, ChatFormatting.BLUE);
		PlayerTeam enemies = virtualXrayTeam(viewer.getScoreboard(), "upgun_xray_e_" + suffix, ChatFormatting.RED);
		// The target set is fixed now, so players who join or stop spectating during the reveal
		// are not shown.
		Set<UUID> targets = new HashSet<>();
		for (ServerPlayer target : viewer.level().players()) {
			if (target == viewer || target.isSpectator()) continue;
			boolean ally = viewer.getTeam() != null && viewer.getTeam() == target.getTeam();
			PlayerTeam team = ally ? allies : enemies;
			// The teams are built as detached objects and never registered on the server
			// scoreboard; they reach only this viewer through the packets below.
			team.getPlayers().add(target.getScoreboardName());
			sendViewerGlowing(viewer, target, true);
			targets.add(target.getUUID());
		}
		// Sent after every member is added, so the client receives each team with its full member
		// list in one packet.
		viewer.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(allies, true));
		viewer.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(enemies, true));
		XRAY_STATES.put(viewer.getUUID(), new XrayState(endsAt, allies, enemies, targets));
	}

	private static PlayerTeam virtualXrayTeam(Scoreboard scoreboard, String name, ChatFormatting color) {
		PlayerTeam team = new PlayerTeam(scoreboard, name);
		// The team colour decides both the glow outline colour and the name colour on the viewer's
		// client.
		team.setColor(color);
		team.setNameTagVisibility(Team.Visibility.ALWAYS);
		return team;
	}

	private static void tickXray(ServerPlayer viewer) {
		XrayState state = XRAY_STATES.get(viewer.getUUID());
		if (state == null) return;
		// Ends on the viewer's own level game time, the same clock startXray used to set endsAt.
		if (viewer.level().getGameTime() >= state.endsAt) {
			clearXray(viewer);
			return;
		}
		MinecraftServer server = viewer.getServer();
		if (server == null) return;
		// Glow is resent every tick for each target still online and not spectating, so a normal
		// server update of the target's flags does not remove the glow early.
		for (UUID uuid : state.targets) {
			ServerPlayer target = server.getPlayerList().getPlayer(uuid);
			if (target != null && !target.isSpectator()) sendViewerGlowing(viewer, target, true);
		}
	}

	public static void clearXray(ServerPlayer viewer) {
		XrayState state = XRAY_STATES.remove(viewer.getUUID());
		if (state == null) return;
		MinecraftServer server = viewer.getServer();
		if (server != null) {
			for (UUID uuid : state.targets) {
				ServerPlayer target = server.getPlayerList().getPlayer(uuid);
				// Glow is cleared before the virtual teams go, for every target still online.
				if (target != null) sendViewerGlowing(viewer, target, false);
			}
		}
		// Removing the virtual teams on the client leaves those players with no team there; the
		// loop below puts each back into its real team.
		viewer.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(state.allies));
		viewer.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(state.enemies));
		// Rétablit explicitement l'équipe Minecraft réelle de chaque joueur. Cela restaure ses
		// couleurs de nom et ses règles sans réinitialiser toutes les équipes du serveur.
		if (server != null) {
			for (UUID uuid : state.targets) {
				ServerPlayer target = server.getPlayerList().getPlayer(uuid);
				if (target != null && target.getTeam() instanceof PlayerTeam realTeam) {
					viewer.connection.send(ClientboundSetPlayerTeamPacket.createPlayerPacket(realTeam, target.getScoreboardName(), ClientboundSetPlayerTeamPacket.Action.ADD));
				}
			}
		}
	}

	private static void sendViewerGlowing(ServerPlayer viewer, Entity target, boolean glowing) {
		if (SHARED_FLAGS == null) return;
		// Starts from the target's current flags on the server and changes only bit 6, so the
		// other flags stay correct for this viewer. Example: flags 0b00000010 become 0b01000010
		// when glowing.
		byte flags = target.getEntityData().get(SHARED_FLAGS);
		byte patched = glowing ? (byte) (flags | GLOWING_FLAG) : (byte) (flags & ~GLOWING_FLAG);
		// The packet goes only to the viewer's connection; other players keep seeing the unpatched
		// flags.
		viewer.connection.send(new ClientboundSetEntityDataPacket(target.getId(),
				List.of(SynchedEntityData.DataValue.create(SHARED_FLAGS, patched))));
	}

	/**
	 * Shows a spectator the players revealed to the observed player by X-ray or by
	 * private marks, using private virtual teams sent only to that spectator.
	 * The glow is resent every five ticks while the revealed set is unchanged.
	 */
	public static void syncSpectatorVision(ServerPlayer spectator, ServerPlayer observed) {
		// Leaving spectator mode, observing nobody, or observing oneself clears any vision this
		// spectator had.
		if (observed == null || spectator == observed || !spectator.isSpectator()) {
			clearSpectatorVision(spectator);
			return;
		}
		MinecraftServer server = spectator.getServer();
		if (server == null) {
			clearSpectatorVision(spectator);
			return;
		}
		Set<UUID> visible = new HashSet<>();
		XrayState xray = XRAY_STATES.get(observed.getUUID());
		// X-ray expiry uses the observed player's level time, as tickXray does; marks use
		// overworld time, as tickPrivateMarks does.
		if (xray != null && observed.level().getGameTime() < xray.endsAt) visible.addAll(xray.targets);
		long markTime = server.overworld().getGameTime();
		// Scans every mark on the server, taking only those whose viewer is the observed player
		// and that are still showing.
		for (Map.Entry<ViewerTarget, MarkState> entry : MARK_STATES.entrySet()) {
			if (entry.getKey().viewer.equals(observed.getUUID()) && entry.getValue().endsAt > markTime) visible.add(entry.getKey().target);
		}
		Set<UUID> allies = new HashSet<>();
		Set<UUID> enemies = new HashSet<>();
		for (UUID uuid : visible) {
			ServerPlayer target = server.getPlayerList().getPlayer(uuid);
			if (target == null || target.isSpectator() || target == observed) continue;
			// Sides are decided from the observed player's team, not the spectator's, so the
			// spectator sees the same colours the observed player does.
			if (observed.getTeam() != null && observed.getTeam() == target.getTeam()) allies.add(uuid);
			else enemies.add(uuid);
		}
		SpectatorVisionState current = SPECTATOR_VISION_STATES.get(spectator.getUUID());
		// Teams are rebuilt only when the observed player or either member set differs; otherwise
		// the existing teams stay and only glow is refreshed.
		boolean changed = current == null || !current.observed.equals(observed.getUUID()) || !current.allies.equals(allies) || !current.enemies.equals(enemies);
		if (changed) {
			clearSpectatorVision(spectator);
			// With nothing to show, the state stays cleared and no teams are sent.
			if (allies.isEmpty() && enemies.isEmpty()) return;
			String suffix = Integer.toHexString(spectator.getUUID().hashCode()).replace("-", "");
			PlayerTeam allyTeam = virtualXrayTeam(spectator.getScoreboard(), "upgun_spec_a_" + suffix, ChatFormatting.BLUE);
			PlayerTeam enemyTeam = virtualXrayTeam(spectator.getScoreboard(), "upgun_spec_e_" + suffix, ChatFormatting.RED);
			addSpectatorVisionMembers(server, allyTeam, allies);
			addSpectatorVisionMembers(server, enemyTeam, enemies);
			spectator.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(allyTeam, true));
			spectator.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(enemyTeam, true));
			// Set.copyOf keeps an unmodifiable snapshot for the next comparison.
			current = new SpectatorVisionState(observed.getUUID(), allyTeam, enemyTeam, Set.copyOf(allies), Set.copyOf(enemies));
			SPECTATOR_VISION_STATES.put(spectator.getUUID(), current);
		}
		// Glow is sent on every rebuild and otherwise on every fifth server tick.
		if (current != null && (changed || server.getTickCount() % 5 == 0)) {
			for (UUID uuid : current.targets()) {
				ServerPlayer target = server.getPlayerList().getPlayer(uuid);
				if (target != null && !target.isSpectator()) sendViewerGlowing(spectator, target, true);
			}
		}
	}

	private static void addSpectatorVisionMembers(MinecraftServer server, PlayerTeam team, Set<UUID> targets) {
		// Targets who left between the visibility check and now are skipped rather than added by a
		// stale name.
		for (UUID uuid : targets) {
			ServerPlayer target = server.getPlayerList().getPlayer(uuid);
			if (target != null) team.getPlayers().add(target.getScoreboardName());
		}
	}

	/**
	 * Same three-step teardown as clearXray: drop the glow, remove both virtual teams, then
	 * restore each target's real team on the spectator's client.
	 */
	public static void clearSpectatorVision(ServerPlayer spectator) {
		SpectatorVisionState state = SPECTATOR_VISION_STATES.remove(spectator.getUUID());
		if (state == null) return;
		MinecraftServer server = spectator.getServer();
		if (server != null) {
			for (UUID uuid : state.targets()) {
				ServerPlayer target = server.getPlayerList().getPlayer(uuid);
				if (target != null) sendViewerGlowing(spectator, target, false);
			}
		}
		spectator.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(state.alliesTeam));
		spectator.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(state.enemiesTeam));
		if (server != null) {
			for (UUID uuid : state.targets()) {
				ServerPlayer target = server.getPlayerList().getPlayer(uuid);
				if (target != null && target.getTeam() instanceof PlayerTeam realTeam) {
					spectator.connection.send(ClientboundSetPlayerTeamPacket.createPlayerPacket(realTeam, target.getScoreboardName(), ClientboundSetPlayerTeamPacket.Action.ADD));
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static EntityDataAccessor<Byte> sharedFlagsAccessor() {
		try {
			Field field = Entity.class.getDeclaredField("DATA_SHARED_FLAGS_ID");
			field.setAccessible(true);
			return (EntityDataAccessor<Byte>) field.get(null);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	private static void activateGrapple(ServerPlayer player, int slot) {
		int pendulumTicks = player.getPersistentData().getIntOr("up_gun_pendulum_ticks", 0);
		// The anchor lasts until 100 ticks after the launch; the pendulum branch below handles
		// further presses while it lasts or while a swing is running.
		boolean anchorActive = player.getPersistentData().getLongOr("up_gun_grapple_anchor_until", 0L) >= player.level().getGameTime();
		if (UpgradeEffects.level(player, "pendulum_grapple") > 0 && (pendulumTicks > 0 || anchorActive)) {
			// Tant que l'ancre est active, un nouvel appui ne lance pas une deuxieme accroche :
			// il demarre le pendule, puis un appui suivant raccourcit le cable une seule fois.
			if (pendulumTicks <= 0) {
				player.getPersistentData().putInt("up_gun_pendulum_ticks", 100);
				player.getPersistentData().putBoolean("up_gun_pendulum_reel_used", false);
			} else if (!player.getPersistentData().getBooleanOr("up_gun_pendulum_reel_used", false)) {
				Vec3 anchor = grappleAnchor(player);
				Vec3 toAnchor = anchor.subtract(player.position());
				if (toAnchor.lengthSqr() > 0.01D) {
					// Example: 10 blocks from the anchor shortens the rope to 6.0, pulling the
					// player in at 1.65 blocks per tick; the rope never gets shorter than 1.75.
					double shortenedLength = Math.max(1.75D, toAnchor.length() * 0.60D);
					player.getPersistentData().putDouble("up_gun_grapple_rope_length", shortenedLength);
					player.setDeltaMovement(toAnchor.normalize().scale(1.65D));
					player.hurtMarked = true;
					if (UpGunSoundManager.customSoundsEnabled())
						player.level().playSound(null, player.blockPosition(), UpGunModSounds.GRAPPLE_RETRACT.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
				}
				player.getPersistentData().putBoolean("up_gun_pendulum_reel_used", true);
			}
			return;
		}
		// Without an active pendulum, casts a 40-block ray; enemy players are searched only up to
		// where the ray hits a block, or up to its end on a miss.
		Vec3 eye = player.getEyePosition();
		Vec3 end = eye.add(player.getLookAngle().scale(40.0D));
		BlockHitResult hit = player.level()
				.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		Entity targetEntity = findGrappleTarget(player, eye, hit.getType() == HitResult.Type.MISS ? end : hit.getLocation());
		if (hit.getType() == HitResult.Type.MISS && targetEntity == null) {
			// A complete miss still starts a short 60-tick cooldown.
			ready(player, slot, 60);
			return;
		}
		boolean pendulum = UpgradeEffects.level(player, "pendulum_grapple") > 0;
		// In pendulum mode the cooldown is only checked here; endPendulum starts the 200 ticks
		// when the swing ends, using the slot stored below. Without pendulum, 200 ticks start now.
		if (!(pendulum ? cooldownAvailable(player, slot) : ready(player, slot, 200)))
			return;
		// A gravity-free projectile shows the hook's flight; it deals 25 damage only with
		// sharp_grapple, and impact upgrades are turned off for it.
		BalleEntity visual = new BalleEntity(UpGunModEntities.BALLE.get(), player, player.level(), null);
		visual.setBaseDamage(UpgradeEffects.level(player, "sharp_grapple") > 0 ? 25.0D : 0.0D);
		visual.setImpactUpgrades(false);
		visual.setNoGravity(true);
		visual.shoot(player.getLookAngle().x, player.getLookAngle().y, player.getLookAngle().z, 4.0F, 0.0F);
		player.level().addFreshEntity(visual);
		// An entity anchor is that target's mid-height at launch; the anchor is not updated if the
		// target moves.
		Vec3 anchor = targetEntity == null ? hit.getLocation() : targetEntity.position().add(0.0D, targetEntity.getBbHeight() * 0.5D, 0.0D);
		if (pendulum) {
			player.getPersistentData().putDouble("up_gun_grapple_anchor_x", anchor.x);
			player.getPersistentData().putDouble("up_gun_grapple_anchor_y", anchor.y);
			player.getPersistentData().putDouble("up_gun_grapple_anchor_z", anchor.z);
			// The starting rope length is the current distance, at least 2 blocks.
			player.getPersistentData().putDouble("up_gun_grapple_rope_length", Math.max(2.0D, player.position().distanceTo(anchor)));
			player.getPersistentData().putLong("up_gun_grapple_anchor_until", player.level().getGameTime() + 100L);
			player.getPersistentData().putInt("up_gun_grapple_slot", slot);
			player.getPersistentData().putLong("up_gun_grapple_started_at", player.level().getGameTime());
			player.getPersistentData().putBoolean("up_gun_grapple_was_airborne", !player.onGround());
			player.getPersistentData().remove("up_gun_pendulum_reel_used");
		}
		if (UpgradeEffects.level(player, "sharp_grapple") > 0) {
			// invulnerableTime is zeroed so the 25 damage applies even if the target was hit
			// moments before. On a block hit, enemy players within 1.5 blocks of a player-sized
			// box moved to the anchor take the damage instead.
			if (targetEntity != null) {
				targetEntity.invulnerableTime = 0;
				targetEntity.hurt(player.damageSources().playerAttack(player), 25.0F);
			} else {
				for (Entity entity : player.level().getEntities(player, player.getBoundingBox().move(anchor.subtract(player.position())).inflate(1.5D),
						e -> e instanceof ServerPlayer target && target != player && target.getTeam() != player.getTeam())) {
					entity.invulnerableTime = 0;
					entity.hurt(player.damageSources().playerAttack(player), 25.0F);
				}
			}
		}
		// Pulls at 2.35 blocks per tick toward the anchor with at least 0.45 upward. Example: an
		// anchor level ahead gives pull.y 0, so the vertical speed becomes max(0.45, 0.30) = 0.45.
		Vec3 pull = anchor.subtract(player.position()).normalize().scale(2.35D);
		player.setDeltaMovement(pull.x, Math.max(0.45D, pull.y + 0.30D), pull.z);
		player.getPersistentData().putBoolean("up_gun_grapple_fall_immunity", true);
		player.hurtMarked = true;
		if (UpGunSoundManager.customSoundsEnabled())
			player.level().playSound(null, player.blockPosition(), UpGunModSounds.GRAPPLE_RETRACT.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
	}

	/**
	 * Le pendule retire toute vitesse qui eloigne le joueur de l'ancre et le ramene doucement
	 * quand il depasse la longueur du cable. Les touches avant / arriere / lateral servent à
	 * pomper l'oscillation.
	 */
	private static void tickPendulum(ServerPlayer player) {
		int ticks = player.getPersistentData().getIntOr("up_gun_pendulum_ticks", 0);
		// While no swing is running, an anchor whose time has passed still ends through
		// endPendulum, which starts the cooldown in pendulum mode.
		if (ticks <= 0) {
			long anchorUntil = player.getPersistentData().getLongOr("up_gun_grapple_anchor_until", 0L);
			if (anchorUntil > 0L && anchorUntil < player.level().getGameTime()) endPendulum(player);
			return;
		}
		if (player.isCrouching()) { endPendulum(player); return; }
		// The swing ends on its final tick without applying forces, so its full length is 99 ticks
		// of motion.
		if (ticks == 1) { endPendulum(player); return; }
		player.getPersistentData().putInt("up_gun_pendulum_ticks", ticks - 1);
		Vec3 anchor = grappleAnchor(player);
		// Falls back to a 4-block rope if no length is stored.
		double ropeLength = player.getPersistentData().getDoubleOr("up_gun_grapple_rope_length", 4.0D);
		Vec3 fromAnchor = player.position().subtract(anchor);
		if (player.level() instanceof ServerLevel serverLevel) {
			Vec3 rope = player.getEyePosition().subtract(anchor);
			// One dust particle about every 0.4 blocks from anchor to eyes, with at least 2
			// segments. Example: a 3-block rope gives ceil(7.5) = 8 segments and 9 particles.
			int segments = Math.max(2, (int) Math.ceil(rope.length() / 0.4D));
			for (int i = 0; i <= segments; i++) {
				Vec3 point = anchor.add(rope.scale((double) i / segments));
				serverLevel.sendParticles(new DustParticleOptions(0xA8A8A8, 0.65F), point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			}
		}
		double distance = fromAnchor.length();
		// Almost on top of the anchor there is no usable radial direction, so this tick applies no
		// forces.
		if (distance < 0.1D) return;
		Vec3 radial = fromAnchor.scale(1.0D / distance);
		// Loses 0.5% of speed per tick, then removes only the part moving away from the anchor;
		// inward motion is kept.
		Vec3 movement = player.getDeltaMovement().scale(0.995D);
		double outwardSpeed = movement.dot(radial);
		if (outwardSpeed > 0.0D) movement = movement.subtract(radial.scale(outwardSpeed));
		// Le pompage n'ajoute que de l'energie tangentielle. Le plafond et le ressort limitent
		// l'amplitude.
		Vec3 inputDirection = pendulumInputDirection(player);
		if (inputDirection.lengthSqr() > 1.0E-4D) {
			// Projects the input onto the plane at right angles to the rope, then adds 0.085 per
			// tick along it.
			Vec3 tangent = inputDirection.subtract(radial.scale(inputDirection.dot(radial)));
			if (tangent.lengthSqr() > 1.0E-4D) movement = movement.add(tangent.normalize().scale(0.085D));
		}
		Vec3 tangentialMovement = movement.subtract(radial.scale(movement.dot(radial)));
		// Tangential speed is capped at 1.65 blocks per tick, keeping direction while the radial
		// part stays the same.
		if (tangentialMovement.length() > 1.65D) movement = movement.subtract(tangentialMovement).add(tangentialMovement.normalize().scale(1.65D));
		// A spring pulls back 0.28 per block beyond the rope length, capped at 0.7. Example: 2
		// blocks beyond gives 0.56.
		if (distance > ropeLength) movement = movement.subtract(radial.scale(Math.min(0.7D, (distance - ropeLength) * 0.28D)));
		// 0.035 extra downward pull on top of normal gravity; fall distance is zeroed each tick so
		// the swing never causes fall damage.
		player.setDeltaMovement(movement.x, movement.y - 0.035D, movement.z);
		player.fallDistance = 0.0F;
		player.hurtMarked = true;
	}

	/**
	 * Termine le grappin au contact du sol, une fois le joueur passe par les airs ou
	 * au moins cinq ticks apres le lancer.
	 */
	private static void tickGrappleGroundContact(ServerPlayer player) {
		long anchorUntil = player.getPersistentData().getLongOr("up_gun_grapple_anchor_until", 0L);
		int pendulumTicks = player.getPersistentData().getIntOr("up_gun_pendulum_ticks", 0);
		// Returns early when neither an anchor nor a swing is active.
		if (anchorUntil <= 0L && pendulumTicks <= 0) return;
		if (!player.onGround()) {
			player.getPersistentData().putBoolean("up_gun_grapple_was_airborne", true);
			return;
		}
		// With no start tick stored, the launch is treated as happening now, so only the airborne
		// flag can end the grapple.
		long startedAt = player.getPersistentData().getLongOr("up_gun_grapple_started_at", player.level().getGameTime());
		boolean wasAirborne = player.getPersistentData().getBooleanOr("up_gun_grapple_was_airborne", false);
		if (wasAirborne || player.level().getGameTime() - startedAt >= 5L) endPendulum(player);
	}

	/**
	 * Missing anchor keys default to the player's own position, which gives a zero vector to the
	 * anchor; the reel check then skips the pull.
	 */
	private static Vec3 grappleAnchor(ServerPlayer player) {
		return new Vec3(player.getPersistentData().getDoubleOr("up_gun_grapple_anchor_x", player.getX()),
				player.getPersistentData().getDoubleOr("up_gun_grapple_anchor_y", player.getY()),
				player.getPersistentData().getDoubleOr("up_gun_grapple_anchor_z", player.getZ()));
	}

	/**
	 * Turns the WASD state into a horizontal world direction using yaw. Example: yaw 0 gives
	 * forward (0, 0, 1) and right (-1, 0, 0); a diagonal is normalised to length 1.
	 */
	private static Vec3 pendulumInputDirection(ServerPlayer player) {
		Input input = player.getLastClientInput();
		double forward = (input.forward() ? 1.0D : 0.0D) - (input.backward() ? 1.0D : 0.0D);
		double strafe = (input.right() ? 1.0D : 0.0D) - (input.left() ? 1.0D : 0.0D);
		if (forward == 0.0D && strafe == 0.0D) return Vec3.ZERO;
		double yaw = Math.toRadians(player.getYRot());
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		return new Vec3(-sin * forward - cos * strafe, 0.0D, cos * forward - sin * strafe).normalize();
	}

	/**
	 * Clears the swing and anchor timing keys; the anchor coordinates and rope length stay but are
	 * ignored without an anchor time. Only a grapple launched in pendulum mode stores a slot, so
	 * only that one starts the 200-tick cooldown here.
	 */
	private static void endPendulum(ServerPlayer player) {
		int slot = player.getPersistentData().getIntOr("up_gun_grapple_slot", 0);
		player.getPersistentData().remove("up_gun_pendulum_ticks");
		player.getPersistentData().remove("up_gun_grapple_anchor_until");
		player.getPersistentData().remove("up_gun_grapple_slot");
		player.getPersistentData().remove("up_gun_grapple_started_at");
		player.getPersistentData().remove("up_gun_grapple_was_airborne");
		player.getPersistentData().remove("up_gun_pendulum_reel_used");
		if (slot >= 1 && slot <= MAX_ABILITY_SLOTS) startCooldown(player, slot, 200);
	}

	/**
	 * Returns the nearest enemy player whose hitbox, grown by 0.4, crosses the segment before its
	 * end point. Starting the best distance at the segment end means a player behind the blocking
	 * wall is never chosen.
	 */
	private static Entity findGrappleTarget(ServerPlayer player, Vec3 start, Vec3 end) {
		Entity best = null;
		double bestDistance = start.distanceToSqr(end);
		for (Entity entity : player.level().getEntities(player, player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0D),
				entity -> entity instanceof ServerPlayer target && target != player && target.getTeam() != player.getTeam())) {
			Optional<Vec3> optional = entity.getBoundingBox().inflate(0.4D).clip(start, end);
			if (optional.isPresent()) {
				double distance = start.distanceToSqr(optional.get());
				if (distance < bestDistance) {
					bestDistance = distance;
					best = entity;
				}
			}
		}
		return best;
	}

	public static void tick(MinecraftServer server) {
		long debugStart = UpGunDebugProfiler.start();
		int clones = 0;
		// Clones whose level or entity can no longer be found, including clones in unloaded
		// chunks, are untracked for good.
		Iterator<Map.Entry<UUID, ResourceKey<Level>>> iterator = TRACKED_CLONES.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, ResourceKey<Level>> entry = iterator.next();
			ServerLevel level = server.getLevel(entry.getValue());
			if (level == null) {
				iterator.remove();
				continue;
			}
			Entity entity = level.getEntity(entry.getKey());
			if (!(entity instanceof ArmorStand clone) || !clone.isAlive() || !clone.getTags().contains(CLONE_TAG)) {
				iterator.remove();
				continue;
			}
			clones++;
			tickClone(level, clone);
		}
		UpGunDebugProfiler.count("ability.clonesTracked", TRACKED_CLONES.size());
		UpGunDebugProfiler.count("ability.clonesActive", clones);
		// Fires and marks run before the player loop, once per server tick.
		tickScheduledFires(server);
		tickPrivateMarks(server);
		long playerLoopDebug = UpGunDebugProfiler.start();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			tickXray(player);
			tickChargedShot(player);
			updateChargedShotBar(player);
			// Ground contact is checked before the pendulum tick, so landing ends the swing before
			// any more forces are applied.
			tickGrappleGroundContact(player);
			tickPendulum(player);
			tickLandingAndAirBrake(player);
			int slideTicks = player.getPersistentData().getIntOr("up_gun_slide_ticks", 0);
			// On each slide tick the pose is held and the horizontal speed is replaced with the
			// stored direction, keeping vertical speed.
			if (slideTicks > 0) {
				player.getPersistentData().putInt("up_gun_slide_ticks", slideTicks - 1);
				player.setPose(Pose.SWIMMING);
				player.refreshDimensions();
				double slideX = player.getPersistentData().getDoubleOr("up_gun_slide_direction_x", 0.0D);
				double slideZ = player.getPersistentData().getDoubleOr("up_gun_slide_direction_z", 0.0D);
				player.setDeltaMovement(slideX * SLIDE_SPEED, player.getDeltaMovement().y, slideZ * SLIDE_SPEED);
				player.hurtMarked = true;
				if (slideTicks == 1 && UpgradeEffects.level(player, "tactical_slide") > 0) GunReloadManager.tacticalSlideRefill(player);
			} else if (player.hasPose(Pose.SWIMMING) && player.onGround() && !player.isInWater()) {
				player.setPose(player.isCrouching() ? Pose.CROUCHING : Pose.STANDING);
				player.refreshDimensions();
				player.getPersistentData().remove("up_gun_slide_direction_x");
				player.getPersistentData().remove("up_gun_slide_direction_z");
			}
			// Landing on enemy players while falling deals 10 + 5 × fall distance, capped at 50.
			// Example: a 4-block fall deals 30. Fall distance is then zeroed, so any further
			// victims in the same tick take only 10.
			if (UpgradeEffects.level(player, "illegal_cleats") > 0 && player.fallDistance > 2.0F && player.getDeltaMovement().y < -0.2D) {
				for (Entity entity : player.level().getEntities(player, player.getBoundingBox().expandTowards(0.0D, -1.0D, 0.0D).inflate(0.15D),
						e -> e instanceof ServerPlayer target && target != player && target.getTeam() != player.getTeam())) {
					entity.invulnerableTime = 0;
					entity.hurt(player.damageSources().playerAttack(player), (float) Math.min(50.0D, 10.0D + player.fallDistance * 5.0D));
					player.fallDistance = 0.0F;
				}
			}
			int impactTicks = player.getPersistentData().getIntOr("up_gun_dash_impact_ticks", 0);
			if (impactTicks > 0) {
				// The impact window closes on the first entity hit, so each dash damages at most
				// one entity.
				player.getPersistentData().putInt("up_gun_dash_impact_ticks", impactTicks - 1);
				if (UpgradeEffects.level(player, "dash_impact") > 0 && damageFirstAround(player, 1.5D, 20.0F))
					player.getPersistentData().putInt("up_gun_dash_impact_ticks", 0);
			}
			int fireDashTicks = player.getPersistentData().getIntOr("up_gun_fire_dash_ticks", 0);
			if (fireDashTicks > 0) {
				player.getPersistentData().putInt("up_gun_fire_dash_ticks", fireDashTicks - 1);
				// Each of the 18 fire-dash ticks queues fire at the current feet position, placed
				// 8 ticks later.
				scheduleFireTrail(player);
			}
			if (player.getPersistentData().getBooleanOr("up_gun_slamming", false) && player.onGround()) {
				player.getPersistentData().putBoolean("up_gun_slamming", false);
				double slamStartY = player.getPersistentData().getDoubleOr("up_gun_slam_start_y", player.getY());
				// A slam that dropped less than 2 blocks ends quietly; the start height is removed
				// either way.
				if (slamStartY - player.getY() >= 2.0D) {
					slamAround(player, 3.5D, 30.0F);
					player.level().sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY(), player.getZ(), 2, 0.4D, 0.1D, 0.4D, 0.0D);
				}
				player.getPersistentData().remove("up_gun_slam_start_y");
			}
		}
		UpGunDebugProfiler.end(server, "ability.playersLoop", playerLoopDebug);
		UpGunDebugProfiler.end(server, "ability.tickInternal", debugStart);
	}

	private static void tickChargedShot(ServerPlayer player) {
		int chargeTicks = player.getPersistentData().getIntOr("up_gun_charged_shot_ticks", 0);
		// The first phase counts down the 40-tick charge and updates the armor stage; on its last
		// tick firing is switched on and the charge armor is removed.
		if (chargeTicks > 0) {
			player.getPersistentData().putInt("up_gun_charged_shot_ticks", chargeTicks - 1);
			updateChargedShotArmor(player, chargeTicks);
			if (chargeTicks == 1) {
				player.getPersistentData().putBoolean("up_gun_charged_shot_active", true);
				clearChargedShotArmor(player);
			}
			return;
		}
		if (!player.getPersistentData().getBooleanOr("up_gun_charged_shot_active", false))
			return;
		ItemStack weapon = player.getMainHandItem();
		// Firing stops as soon as the gun leaves the main hand, a reload starts, or a non-creative
		// player is out of ammo.
		if (!weapon.is(UpGunModItems.GUNITEM.get()) || GunReloadManager.isReloading(player)
				|| (!player.getAbilities().instabuild && GunReloadManager.countArrows(player) <= 0)) {
			player.getPersistentData().putBoolean("up_gun_charged_shot_active", false);
			clearChargedShotArmor(player);
			return;
		}
		// While active, the gun fires once every tick until ammo runs out.
		GunitemItem.fire(player.level(), player, weapon);
		if (!player.getAbilities().instabuild && GunReloadManager.countArrows(player) <= 0) {
			player.getPersistentData().putBoolean("up_gun_charged_shot_active", false);
			clearChargedShotArmor(player);
		}
	}


	private static void updateChargedShotArmor(ServerPlayer player, int chargeTicks) {
		// Stage rises every 10 ticks. Example: 40 ticks left gives stage 1, 30 gives 2, 20 gives 3
		// and 10 gives 4; the armor is only reapplied when the stage changes.
		int elapsed = 40 - chargeTicks;
		int stage = elapsed >= 30 ? 4 : elapsed >= 20 ? 3 : elapsed >= 10 ? 2 : 1;
		if (player.getPersistentData().getIntOr("up_gun_charged_shot_armor_stage", 0) == stage) return;
		player.getPersistentData().putInt("up_gun_charged_shot_armor_stage", stage);
		UpgradeRegistry.applyChargedShotArmor(player, stage);
	}

	private static void clearChargedShotArmor(ServerPlayer player) {
		// Stage 0 means no charge armor is worn, so cosmetic armor is not reapplied for nothing.
		if (player.getPersistentData().getIntOr("up_gun_charged_shot_armor_stage", 0) <= 0) return;
		player.getPersistentData().putInt("up_gun_charged_shot_armor_stage", 0);
		UpgradeRegistry.applyCosmeticArmor(player);
	}
	private static void updateChargedShotBar(ServerPlayer player) {
		ServerBossEvent bar = CHARGED_BARS.get(player.getUUID());
		if (bar == null)
			return;
		int chargeTicks = player.getPersistentData().getIntOr("up_gun_charged_shot_ticks", 0);
		boolean active = player.getPersistentData().getBooleanOr("up_gun_charged_shot_active", false);
		if (chargeTicks > 0) {
			bar.setName(UpGunText.literal(player, "Tir charge : charge", "Charged Shot: charging"));
			// Fills while charging. Example: 30 ticks left gives 1 - 30/40 = 0.25.
			bar.setProgress(1.0F - (chargeTicks / 40.0F));
			return;
		}
		if (active) {
			int initial = Math.max(1, player.getPersistentData().getIntOr("up_gun_charged_shot_initial_ammo", 1));
			bar.setName(UpGunText.literal(player, "Tir charge : decharge", "Charged Shot: firing"));
			// While firing, the bar shows remaining ammo against the ammo counted at activation,
			// clamped to 0..1.
			bar.setProgress(Math.max(0.0F, Math.min(1.0F, GunReloadManager.countArrows(player) / (float) initial)));
			return;
		}
		// With neither phase running, the bar is hidden and forgotten.
		bar.removeAllPlayers();
		CHARGED_BARS.remove(player.getUUID());
	}

	private static void tickClone(ServerLevel level, ArmorStand clone) {
		Vec3 horizontal = clone.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D);
		// A clone slowed below about 0.14 blocks per tick (squared 0.02) is pushed back to 0.44 in
		// its facing direction, so it keeps walking forward.
		if (horizontal.lengthSqr() < 0.02D)
			horizontal = Vec3.directionFromRotation(0.0F, clone.getYRot()).scale(0.44D);
		clone.setDeltaMovement(horizontal.x, clone.getDeltaMovement().y, horizontal.z);

		int traits = clone.getPersistentData().getIntOr(CLONE_TRAITS, 0);
		// Health is stored times 100 as an int. Example: 20.0 falling to 17.5 gives 2000 and 1750,
		// and a voodoo clone's owner takes 2.5 magic damage.
		int previousHealth = clone.getPersistentData().getIntOr("up_gun_clone_health",
				Math.round(clone.getHealth() * 100.0F));
		int currentHealth = Math.round(clone.getHealth() * 100.0F);
		ServerPlayer owner = owner(level.getServer(), clone);
		if ((traits & 0b0100) != 0 && owner != null && currentHealth < previousHealth) {
			owner.invulnerableTime = 0;
			owner.hurt(owner.damageSources().magic(), (previousHealth - currentHealth) / 100.0F);
		}
		clone.getPersistentData().putInt("up_gun_clone_health", currentHealth);

		int shoot = clone.getPersistentData().getIntOr(CLONE_SHOOT, 0) + 1;
		clone.getPersistentData().putInt(CLONE_SHOOT, shoot);
		// An armed clone fires every eighth tick: a 12-damage bullet from 62% of its height, 0.85
		// blocks ahead, at speed 2 with spread 1, credited to the owner.
		if ((traits & 0b0010) != 0 && owner != null && shoot % 8 == 0) {
			Vec3 direction = clone.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D);
			if (direction.lengthSqr() < 0.01D)
				direction = Vec3.directionFromRotation(0.0F, clone.getYRot());
			direction = direction.normalize();
			Vec3 muzzle = clone.position().add(0.0D, clone.getBbHeight() * 0.62D, 0.0D).add(direction.scale(0.85D));
			BalleEntity bullet = new BalleEntity(UpGunModEntities.BALLE.get(), muzzle.x, muzzle.y, muzzle.z, level,
					null);
			bullet.setOwner(owner);
			bullet.setBaseDamage(12.0D);
			bullet.setNoGravity(true);
			bullet.setWeaponLabel("clone arme");
			bullet.shoot(direction.x, direction.y, direction.z, 2.0F, 1.0F);
			level.addFreshEntity(bullet);
			// Son du fusil principal si les sons personnalisés sont actifs, sinon son de flèche.
			if (UpGunSoundManager.customSoundsEnabled())
				level.playSound(null, muzzle.x, muzzle.y, muzzle.z, UpGunModSounds.GUN_FIRE.get(), SoundSource.PLAYERS,
						0.72F, 1.06F + level.getRandom().nextFloat() * 0.08F);
			else
				level.playSound(null, muzzle.x, muzzle.y, muzzle.z, SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.72F,
						1.0F / (level.getRandom().nextFloat() * 0.5F + 1.0F));
		}

			// Horizontal collisions are first tried as a step; only an unresolved collision, or
			// any other player within 0.2 blocks, destroys the clone, and only after its first 5
			// ticks.
			boolean steppedUp = clone.horizontalCollision && tryStepCloneUp(level, clone, horizontal);
			boolean collided = clone.tickCount > 5 && (!steppedUp && clone.horizontalCollision || !level.getEntities(clone, clone.getBoundingBox().inflate(0.2D),
				e -> e instanceof ServerPlayer target && target != owner).isEmpty());
		// Destroyed with the explosion allowed, either on contact or after 200 ticks (10 s) alive.
		if (collided || clone.tickCount > 200)
			destroyClone(clone, true);
	}

	/**
	 * Tente de faire monter au clone une marche de 0,5 ou 0,6 bloc devant lui, seulement si
	 * l'espace au-dessus est libre.
	 */
	private static boolean tryStepCloneUp(ServerLevel level, ArmorStand clone, Vec3 horizontal) {
		Vec3 direction = horizontal.multiply(1.0D, 0.0D, 1.0D);
		if (direction.lengthSqr() < 1.0E-3D) return false;
		// Probes 0.35 blocks ahead, trying a 0.5 rise before 0.6; the clone is moved directly
		// rather than by velocity.
		Vec3 forward = direction.normalize().scale(0.35D);
		for (double height : new double[]{0.5D, 0.6D}) {
			if (!level.noCollision(clone, clone.getBoundingBox().move(forward.x, height, forward.z))) continue;
			clone.setPos(clone.getX() + forward.x, clone.getY() + height, clone.getZ() + forward.z);
			// Horizontal speed becomes the given horizontal vector, and any downward speed is
			// cancelled so the clone does not fall back off the step.
			clone.setDeltaMovement(direction.x, Math.max(0.0D, clone.getDeltaMovement().y), direction.z);
			clone.hurtMarked = true;
			return true;
		}
		return false;
	}

	public static void destroyClone(Entity entity, boolean allowExplosion) {
		// Any live armor stand passed here is discarded, tagged as a clone or not; a stand already
		// removed is ignored.
		if (!(entity instanceof ArmorStand clone) || clone.isRemoved())
			return;
		if (!(clone.level() instanceof ServerLevel level)) {
			clone.discard();
			return;
		}
		int traits = clone.getPersistentData().getIntOr(CLONE_TRAITS, 0);
		ServerPlayer owner = owner(level.getServer(), clone);
		// Only explosive clones blow up, and only when the caller allows it.
		if (allowExplosion && (traits & 0b0001) != 0) {
			cloneExplosionDamage(level, clone, owner);
			level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, clone.getX(), clone.getY(), clone.getZ(), 1, 0.0D, 0.0D,
					0.0D, 0.0D);
			level.playSound(null, clone.getX(), clone.getY(), clone.getZ(), SoundEvents.GENERIC_EXPLODE.value(),
					SoundSource.PLAYERS, 1.0F, 0.9F);
		}
		clone.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
		TRACKED_CLONES.remove(clone.getUUID());
		// The owner map entry is removed only if it still points to this clone, so a newer clone's
		// entry survives.
		if (owner != null) OWNER_CLONES.remove(owner.getUUID(), clone.getUUID());
		clone.discard();
	}

	/**
	 * Le clone explose sur place avec des dégâts décroissant selon la distance, sans
	 * modifier le monde.
	 */
	private static void cloneExplosionDamage(ServerLevel level, ArmorStand clone, ServerPlayer owner) {
		double radius = 5.0D;
		for (Entity entity : level.getEntities(clone, clone.getBoundingBox().inflate(radius), e -> e instanceof LivingEntity)) {
			if (entity == clone) continue;
			// The entity search uses a box, so the distance check trims its corners to a sphere of
			// radius 5.
			double distance = Math.sqrt(clone.distanceToSqr(entity));
			if (distance > radius) continue;
			// Damage falls off linearly with a floor of 10. Example: 50 at the centre, 25 at 2.5
			// blocks, 10 from 4 blocks out. Every living entity counts, the owner included.
			float damage = (float) Math.max(10.0D, 50.0D * (1.0D - distance / radius));
			entity.invulnerableTime = 0;
			// Damage credit is recorded against the owner only while the owner is online.
			if (owner != null && entity instanceof LivingEntity living) UpGunGameEvents.recordUpGunDamage(living, owner, "clone explosif");
			entity.hurt(clone.damageSources().generic(), damage);
		}
	}

	private static ServerPlayer owner(MinecraftServer server, ArmorStand clone) {
		// An empty or malformed owner string throws IllegalArgumentException and gives null; an
		// offline owner also gives null.
		try {
			return server.getPlayerList()
					.getPlayer(UUID.fromString(clone.getPersistentData().getStringOr(CLONE_OWNER, "")));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static void slamAround(ServerPlayer player, double radius, float damage) {
		Vec3 origin = player.position();
		// The search box is radius wide and half as tall, at least 1.5: radius 3.5 gives 1.75. It
		// hits every living entity except the user and players on the user's team.
		for (Entity entity : player.level().getEntities(player,
				player.getBoundingBox().inflate(radius, Math.max(1.5D, radius * 0.5D), radius),
				e -> e instanceof LivingEntity living && living != player
						&& (!(living instanceof ServerPlayer target) || target.getTeam() != player.getTeam()))) {
			Vec3 previousVelocity = entity.getDeltaMovement();
			entity.invulnerableTime = 0;
			entity.hurt(player.damageSources().playerAttack(player), damage);
			// Le souffle s'ajoute à la vitesse d'avant le coup, en s'éloignant du point d'impact.
			Vec3 direction = entity.position().subtract(origin);
			if (direction.lengthSqr() < 0.01D) direction = new Vec3(0.0D, 1.0D, 0.0D);
			direction = direction.normalize().scale(1.2D);
			entity.setDeltaMovement(previousVelocity.add(direction.x, Math.max(0.35D, direction.y + 0.35D), direction.z));
			entity.hurtMarked = true;
		}
	}

	/**
	 * Damages only the first entity the query returns and reports whether one was hit; the dash
	 * uses the result to close its window.
	 */
	private static boolean damageFirstAround(ServerPlayer player, double radius, float damage) {
		for (Entity entity : player.level().getEntities(player,
				player.getBoundingBox().inflate(radius, Math.max(1.5D, radius * 0.5D), radius),
				e -> e instanceof LivingEntity living && living != player
						&& (!(living instanceof ServerPlayer target) || target.getTeam() != player.getTeam()))) {
			entity.invulnerableTime = 0;
			entity.hurt(player.damageSources().playerAttack(player), damage);
			return true;
		}
		return false;
	}

	private static void scheduleFireTrail(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) return;
		BlockPos feet = player.blockPosition();
		// Fire lands 8 ticks after the player passes, at the feet position recorded now.
		long dueTick = level.getGameTime() + FIRE_DASH_DELAY_TICKS;
		SCHEDULED_FIRES.add(new ScheduledFire(level.dimension(), feet.immutable(), dueTick));
	}

	private static void tickScheduledFires(MinecraftServer server) {
		while (!SCHEDULED_FIRES.isEmpty()) {
			ScheduledFire fire = SCHEDULED_FIRES.peek();
			ServerLevel level = server.getLevel(fire.dimension);
			// Only the head of the queue is checked; once it is not yet due, the rest waits for a
			// later tick. Entries for an unloaded dimension are dropped.
			if (level != null && level.getGameTime() < fire.dueTick) return;
			SCHEDULED_FIRES.poll();
			if (level == null) continue;
			// Tries the feet cell and the one below; an occupied cell that is not a light block
			// moves up one. Example: standing on grass, both tries end at the feet cell.
			for (BlockPos pos : List.of(fire.pos, fire.pos.below())) {
				BlockPos firePos = pos;
				if (!level.isEmptyBlock(firePos) && !level.getBlockState(firePos).is(Blocks.LIGHT)) firePos = pos.above();
				if (level.isEmptyBlock(firePos) || level.getBlockState(firePos).is(Blocks.LIGHT)) {
					UpGunWorldEffects.placeTemporaryFire(level, firePos);
				}
			}
		}
	}

	private record ScheduledFire(ResourceKey<Level> dimension, BlockPos pos, long dueTick) {
	}

	/**
	 * targets is the set fixed at startXray; ticks and clearing both work from it.
	 */
	private record XrayState(long endsAt, PlayerTeam allies, PlayerTeam enemies, Set<UUID> targets) {
	}

	private record SpectatorVisionState(UUID observed, PlayerTeam alliesTeam, PlayerTeam enemiesTeam, Set<UUID> allies, Set<UUID> enemies) {
		/**
		 * Builds a new union of both sides on each call.
		 */
		private Set<UUID> targets() {
			Set<UUID> targets = new HashSet<>(allies);
			targets.addAll(enemies);
			return targets;
		}
	}

	/**
	 * Record equality on both UUIDs makes each viewer-target pair one mark.
	 */
	private record ViewerTarget(UUID viewer, UUID target) {
	}

	/**
	 * Marque privée d'un observateur sur une cible. exposureTicks cumule les révélations de la
	 * même paire : chaque nouvelle révélation dure moins longtemps, de 20 jusqu'à 4 ticks.
	 */
	private record MarkState(long endsAt, int exposureTicks) {
	}

	/**
	 * Deux équipes virtuelles propres à chaque observateur, envoyées à lui seul.
	 */
	private record MarkTeams(PlayerTeam allies, PlayerTeam enemies, Set<UUID> targets) {
	}

	/**
	 * Révèle la cible à l'attaquant qui possède Red Mark.
	 */
	public static void revealFromDamage(ServerPlayer viewer, ServerPlayer target) {
		if (viewer == target || UpgradeEffects.level(viewer, "red_mark") <= 0) return;
		ViewerTarget key = new ViewerTarget(viewer.getUUID(), target.getUUID());
		long now = viewer.level().getGameTime();
		MarkState previous = MARK_STATES.get(key);
		if (previous != null && previous.endsAt > now) return; // Une marque active n'est pas prolongée.
		// Example: exposures 0, 20, 35 give durations 20, 15 and 12 ticks (20 - exposure/4).
		// Exposure is capped at 160, where the floor of 4 ticks applies.
		int exposure = previous == null ? 0 : previous.exposureTicks;
		int duration = Math.max(4, 20 - (exposure / 4));
		MARK_STATES.put(key, new MarkState(now + duration, Math.min(160, exposure + duration)));
		applyPrivateMarkColor(viewer, target);
		sendViewerGlowing(viewer, target, true);
		UpGunText.sendAction(target, "Tu es revele pendant " + String.format(Locale.ROOT, "%.1f", duration / 20.0D) + " s",
				"You are revealed for " + String.format(Locale.ROOT, "%.1f", duration / 20.0D) + "s", ChatFormatting.RED);
	}

	/**
	 * Même mécanisme que Red Mark : glowing individuel et couleur d'équipe privée.
	 * La durée est prolongée, jamais raccourcie ; tickPrivateMarks efface la marque
	 * quand elle se termine ou quand un des joueurs quitte.
	 */
	public static void revealSonar(ServerPlayer viewer, ServerPlayer target, int durationTicks) {
		if (viewer == target) return;
		ViewerTarget key = new ViewerTarget(viewer.getUUID(), target.getUUID());
		long now = viewer.level().getGameTime();
		MarkState previous = MARK_STATES.get(key);
		int exposure = previous == null ? 0 : previous.exposureTicks;
		// Keeps whichever end is later, and an expired negative end counts as 0; exposure is not
		// raised, so sonar does not shorten later Red Mark reveals.
		MARK_STATES.put(key, new MarkState(Math.max(now + durationTicks, previous == null ? 0L : Math.max(0L, previous.endsAt)), exposure));
		applyPrivateMarkColor(viewer, target);
		sendViewerGlowing(viewer, target, true);
	}

	private static void applyPrivateMarkColor(ServerPlayer viewer, ServerPlayer target) {
		// One team pair per viewer, made and sent on the first mark; each target is added only
		// once, by a single-player add packet.
		MarkTeams teams = MARK_TEAMS.computeIfAbsent(viewer.getUUID(), ignored -> {
			String suffix = Integer.toHexString(viewer.getUUID().hashCode()).replace("-", "");
			PlayerTeam allies = virtualXrayTeam(viewer.getScoreboard(), "upgun_mark_a_" + suffix, ChatFormatting.BLUE);
			PlayerTeam enemies = virtualXrayTeam(viewer.getScoreboard(), "upgun_mark_e_" + suffix, ChatFormatting.RED);
			viewer.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(allies, true));
			viewer.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(enemies, true));
			return new MarkTeams(allies, enemies, ConcurrentHashMap.newKeySet());
		});
		if (!teams.targets.add(target.getUUID())) return;
		// The side is fixed when the target is first added and is not re-checked if teams change
		// later.
		boolean ally = viewer.getTeam() != null && viewer.getTeam() == target.getTeam();
		PlayerTeam team = ally ? teams.allies : teams.enemies;
		team.getPlayers().add(target.getScoreboardName());
		viewer.connection.send(ClientboundSetPlayerTeamPacket.createPlayerPacket(team, target.getScoreboardName(),
				ClientboundSetPlayerTeamPacket.Action.ADD));
	}

	private static void clearPrivateMarkColor(ServerPlayer viewer, ServerPlayer target) {
		MarkTeams teams = MARK_TEAMS.get(viewer.getUUID());
		if (teams == null || !teams.targets.remove(target.getUUID())) return;
		String name = target.getScoreboardName();
		teams.allies.getPlayers().remove(name);
		teams.enemies.getPlayers().remove(name);
		// Both teams are removed on the client and sent again with the remaining members; when
		// none remain they are forgotten and recreated on the next mark.
		viewer.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(teams.allies));
		viewer.connection.send(ClientboundSetPlayerTeamPacket.createRemovePacket(teams.enemies));
		if (teams.targets.isEmpty()) {
			MARK_TEAMS.remove(viewer.getUUID(), teams);
		} else {
			viewer.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(teams.allies, true));
			viewer.connection.send(ClientboundSetPlayerTeamPacket.createAddOrModifyPacket(teams.enemies, true));
		}
		// Finally puts the target back into its real team on the viewer's client.
		if (target.getTeam() instanceof PlayerTeam realTeam) {
			viewer.connection.send(ClientboundSetPlayerTeamPacket.createPlayerPacket(realTeam, name,
					ClientboundSetPlayerTeamPacket.Action.ADD));
		}
	}

	private static void tickPrivateMarks(MinecraftServer server) {
		// All mark times are read from the overworld clock.
		long now = server.overworld().getGameTime();
		Iterator<Map.Entry<ViewerTarget, MarkState>> iterator = MARK_STATES.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ViewerTarget, MarkState> entry = iterator.next();
			ServerPlayer viewer = server.getPlayerList().getPlayer(entry.getKey().viewer);
			ServerPlayer target = server.getPlayerList().getPlayer(entry.getKey().target);
			// If either player left, the entry is dropped without packets, with the viewer's mark
			// teams or the target's place in them, so they are sent again on the next mark.
			if (viewer == null || target == null) {
				if (viewer == null) MARK_TEAMS.remove(entry.getKey().viewer);
				else if (MARK_TEAMS.get(viewer.getUUID()) instanceof MarkTeams teams) teams.targets.remove(entry.getKey().target);
				iterator.remove();
				continue;
			}
			// On expiry the glow and colour are removed and endsAt is stored as -now, marking the
			// entry as expired while its exposure decays.
			if (entry.getValue().endsAt > 0L && now >= entry.getValue().endsAt) {
				sendViewerGlowing(viewer, target, false);
				clearPrivateMarkColor(viewer, target);
				entry.setValue(new MarkState(-now, entry.getValue().exposureTicks));
			} else if (entry.getValue().endsAt <= 0L && now % 20L == 0L) {
				// Every 20 ticks an expired mark loses 1 exposure and is removed at 0. Example:
				// exposure 47 takes 47 steps, about 940 ticks.
				int recovered = Math.max(0, entry.getValue().exposureTicks - 1);
				if (recovered == 0) iterator.remove();
				else entry.setValue(new MarkState(entry.getValue().endsAt, recovered));
			} else if (entry.getValue().endsAt > 0L && !target.isSpectator()) {
				// Resent every tick, as for X-ray, so a normal flags update of the target does not
				// end the glow early.
				sendViewerGlowing(viewer, target, true);
			}
		}
	}

	/**
	 * Checks and starts the cooldown together; on refusal the player sees the remaining seconds.
	 */
	private static boolean ready(ServerPlayer player, int slot, int cooldownTicks) {
		if (!cooldownAvailable(player, slot))
			return false;
		startCooldown(player, slot, cooldownTicks);
		return true;
	}

	private static void startCooldown(ServerPlayer player, int slot, int cooldownTicks) {
		// Stores the absolute end tick plus the full duration the HUD divides by.
		player.getPersistentData().putLong(COOLDOWN_PREFIX + slot, player.level().getGameTime() + cooldownTicks);
		player.getPersistentData().putInt(COOLDOWN_DURATION_PREFIX + slot, Math.max(0, cooldownTicks));
	}

	private static boolean cooldownAvailable(ServerPlayer player, int slot) {
		String key = COOLDOWN_PREFIX + slot;
		long now = player.level().getGameTime();
		long available = player.getPersistentData().getLongOr(key, 0L);
		if (now < available) {
			// Rounds up. Example: 21 ticks left shows 2 s.
			long seconds = (available - now + 19L) / 20L;
			UpGunText.sendAction(player, "Competence disponible dans " + seconds + " s", "Ability ready in " + seconds + "s", ChatFormatting.RED);
			return false;
		}
		return true;
	}

	/**
	 * Clears every slot cooldown along with charged-shot, dash and movement timers, hides the
	 * charge bar and refills ammo.
	 */
	public static void resetCooldowns(ServerPlayer player) {
		for (int slot = 1; slot <= MAX_ABILITY_SLOTS; slot++) {
			player.getPersistentData().putLong(COOLDOWN_PREFIX + slot, 0L);
			player.getPersistentData().putInt(COOLDOWN_DURATION_PREFIX + slot, 0);
		}
		player.getPersistentData().putInt("up_gun_charged_shot_ticks", 0);
		player.getPersistentData().putBoolean("up_gun_charged_shot_active", false);
		// Recharge toutes les charges de dash.
		player.getPersistentData().putInt("up_gun_dash_charges", UpgradeEffects.level(player, "double_dash") > 0 ? 2 : 1);
		player.getPersistentData().remove("up_gun_dash_next_charge");
		for (String key : List.of("up_gun_grapple_anchor_until", "up_gun_pendulum_ticks", "up_gun_slamming",
				"up_gun_slam_start_y", "up_gun_fire_dash_ticks", "up_gun_dash_impact_ticks", "up_gun_slide_ticks", "up_gun_remote_grenade_cooldown_until")) {
			player.getPersistentData().remove(key);
		}
		KnifeItem.clearSwing(player);
		clearChargedShotArmor(player);
		ServerBossEvent bar = CHARGED_BARS.remove(player.getUUID());
		if (bar != null)
			bar.removeAllPlayers();
		GunReloadManager.forceRefill(player);
	}

	private static void tickLandingAndAirBrake(ServerPlayer player) {
		// Dynamic landing keeps horizontal speed at 0.9 in the stored direction for 6 more ticks
		// after the landing tick.
		int boostTicks = player.getPersistentData().getIntOr("up_gun_dynamic_landing_ticks", 0);
		if (boostTicks > 0) {
			double x = player.getPersistentData().getDoubleOr("up_gun_dynamic_landing_x", 0.0D);
			double z = player.getPersistentData().getDoubleOr("up_gun_dynamic_landing_z", 0.0D);
			player.setDeltaMovement(x * 0.9D, player.getDeltaMovement().y, z * 0.9D);
			player.getPersistentData().putInt("up_gun_dynamic_landing_ticks", boostTicks - 1);
			player.hurtMarked = true;
		}
		if (!player.onGround()) {
			// The largest fall distance seen while airborne is stored so it is still there on the
			// landing tick.
			player.getPersistentData().putFloat("up_gun_airborne_fall",
					(float) Math.max(player.fallDistance, player.getPersistentData().getFloatOr("up_gun_airborne_fall", 0F)));
			// The air brake cuts horizontal speed to 20% once per airtime; landing resets the
			// flag.
			if (UpgradeEffects.level(player, "air_brake") > 0 && player.isCrouching() && !player.getPersistentData().getBooleanOr("up_gun_air_brake_used", false)) {
				Vec3 movement = player.getDeltaMovement();
				player.setDeltaMovement(movement.x * 0.2D, movement.y, movement.z * 0.2D);
				player.hurtMarked = true;
				player.getPersistentData().putBoolean("up_gun_air_brake_used", true);
			}
			return;
		}
		float fall = player.getPersistentData().getFloatOr("up_gun_airborne_fall", 0F);
		// A crouching landing after at least 3 blocks starts the boost, along the current
		// horizontal motion or, when nearly still, the flattened look direction.
		if (fall >= 3.0F && player.isCrouching() && UpgradeEffects.level(player, "dynamic_landing") > 0) {
			Vec3 movement = player.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D);
			Vec3 direction = movement.lengthSqr() > 0.01D ? movement.normalize() : player.getLookAngle().multiply(1.0D, 0.0D, 1.0D).normalize();
			player.getPersistentData().putDouble("up_gun_dynamic_landing_x", direction.x);
			player.getPersistentData().putDouble("up_gun_dynamic_landing_z", direction.z);
			player.getPersistentData().putInt("up_gun_dynamic_landing_ticks", 6);
			player.setDeltaMovement(direction.x * 0.9D, player.getDeltaMovement().y, direction.z * 0.9D);
			player.hurtMarked = true;
		}
		player.getPersistentData().remove("up_gun_airborne_fall");
		player.getPersistentData().putBoolean("up_gun_air_brake_used", false);
	}

	public static void resetAbilityAssignments(ServerPlayer player) {
		// The next ensureAbilityAssignments call refills the slots in enum order.
		for (int slot = 1; slot <= MAX_ABILITY_SLOTS; slot++)
			player.getPersistentData().remove(SLOT_PREFIX + slot);
	}

	public static void clearTrackedClones() {
		// Only the tracking is forgotten; the armor stands themselves are not removed here.
		TRACKED_CLONES.clear();
		OWNER_CLONES.clear();
	}

	/**
	 * Retire toutes les visions X-ray, les visions de spectateur et les marques privées.
	 */
	public static void clearAllXray(MinecraftServer server) {
		// Iterates over a copy because clearSpectatorVision removes entries from the map.
		for (UUID spectatorId : new HashSet<>(SPECTATOR_VISION_STATES.keySet())) {
			ServerPlayer spectator = server.getPlayerList().getPlayer(spectatorId);
			if (spectator != null) clearSpectatorVision(spectator);
		}
		// Clears what remains for spectators who are offline and got no packets.
		SPECTATOR_VISION_STATES.clear();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) clearXray(player);
		XRAY_STATES.clear();
		// Expired marks are passed too; clearPrivateMarkColor returns early for targets no longer
		// in the viewer's set.
		for (Map.Entry<ViewerTarget, MarkState> entry : MARK_STATES.entrySet()) {
			ServerPlayer viewer = server.getPlayerList().getPlayer(entry.getKey().viewer);
			ServerPlayer target = server.getPlayerList().getPlayer(entry.getKey().target);
			if (viewer != null && target != null) {
				sendViewerGlowing(viewer, target, false);
				clearPrivateMarkColor(viewer, target);
			}
		}
		MARK_STATES.clear();
		MARK_TEAMS.clear();
	}

	/**
	 * Declaration order is the order in which unassigned abilities take free slots.
	 */
	private enum ActiveAbility {
		CHARGED_SHOT(1) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "charged_shot") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateChargedShot(player, slot);
			}
		},
		CLONE(2) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return hasCloneUpgrade(player);
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateClone(player, slot);
			}
		},
		GRAPPLE(3) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "grapple") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateGrapple(player, slot);
			}
		},
		XRAY(4) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "piercing_gaze") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateVision(player, slot);
			}
		},
		BOOST(5) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "local_boost") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateBoost(player, slot);
			}
		},
		DASH(6) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "dash") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateDash(player, slot);
			}
		},
		SLIDE(7) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "slide") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateSlide(player, slot);
			}
		},
		FLASH(8) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "flash") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateFlash(player, slot);
			}
		},
		SLAM(9) {
			@Override
			boolean isUnlocked(ServerPlayer player) {
				return UpgradeEffects.level(player, "slam") > 0;
			}

			@Override
			void activate(ServerPlayer player, int slot) {
				activateSlam(player, slot);
			}
		};

		/**
		 * Value from 1 to 9 written into the HUD nibble for the ability's slot; 0 is left for an
		 * empty slot.
		 */
		private final int code;

		ActiveAbility(int code) {
			this.code = code;
		}

		abstract boolean isUnlocked(ServerPlayer player);

		abstract void activate(ServerPlayer player, int slot);
	}
}
