/*
 * Keeps gun ammunition as vanilla arrows in each player's inventory and runs timed reloads on the
 * server. tick runs once per server tick. For each player it fills the first magazine once, counts
 * down any active reload and updates its boss bar, and starts a reload by itself when a player
 * holding the gun has no arrows left. A map of ReloadState entries keyed by player UUID holds each
 * countdown between ticks. Flags in the player's persistent data record initialization, the flying
 * magazine lock, aim-ready and the chambered round, and the magazine size is read from a
 * scoreboard objective.
 */
package net.mcreator.upgun.reload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public final class GunReloadManager {
	/**
	 * Two seconds at the game's 20 ticks per second.
	 */
	public static final int RELOAD_TICKS = 2 * 20;

	private static final String INITIALIZED_TAG = "up_gun_ammo_initialized";
	private static final String FLYING_MAGAZINE_LOCK_TAG = "up_gun_flying_magazine_lock";
	public static final String AIM_READY_TAG = "up_gun_aim_ready";
	public static final String CHAMBERED_ROUND_TAG = "up_gun_chambered_round";
	private static final String SCOREBOARD_NAME = "munition";

	/**
	 * A player is reloading exactly while an entry exists here, and startReload refuses to begin a
	 * second reload while one is present.
	 */
	private static final Map<UUID, ReloadState> RELOADS = new ConcurrentHashMap<>();

	private GunReloadManager() {
	}

	public static void tick(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			initializePlayer(player);
			ReloadState state = RELOADS.get(player.getUUID());
			if (state != null) {
				// Switching away from the gun cancels the reload without giving any ammo; if the
				// player comes back with no arrows, a later tick starts a new reload.
				if (!hasGunInMainHand(player)) {
					cancelReload(player, state);
					continue;
				}
				state.remainingTicks--;
				// With totalTicks 40, the first tick leaves 39, so progress is 1 - 39/40 = 0.025;
				// the clamp keeps progress from passing 1 once the count goes below zero.
				state.bossBar.setProgress(1.0F - (float) Math.max(0, state.remainingTicks) / state.totalTicks);
				if (state.remainingTicks <= 0)
					finishReload(player, state);
				continue;
			}

			// Reloads start by themselves only at exactly zero arrows; a partly empty magazine
			// needs an explicit startReload call.
			if (hasGunInMainHand(player) && countArrows(player) == 0)
				startReload(player);
		}
		// Drops reloads of players who are no longer online and detaches their boss bars.
		RELOADS.entrySet().removeIf(entry -> {
			if (server.getPlayerList().getPlayer(entry.getKey()) != null)
				return false;
			entry.getValue().bossBar.removeAllPlayers();
			return true;
		});
	}

	public static void initializePlayer(ServerPlayer player) {
		// The persistent flag makes sure only the first call for a player fills the magazine.
		if (player.getPersistentData().getBooleanOr(INITIALIZED_TAG, false))
			return;
		player.getPersistentData().putBoolean(INITIALIZED_TAG, true);
		refill(player);
	}

	public static boolean startReload(ServerPlayer player) {
		if (RELOADS.containsKey(player.getUUID()) || !hasGunInMainHand(player))
			return false;
		player.stopUsingItem();

		ServerBossEvent bossBar = new ServerBossEvent(Component.translatable("bossbar.up_gun.reloading"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
		bossBar.setProgress(0.0F);
		bossBar.addPlayer(player);
		int reloadTicks = UpgradeEffects.reloadTicks(player);
		int ammoBefore = countArrows(player);
		// The bonus round needs the upgrade and a magazine that is neither empty nor full; for
		// example, with size 16 and 5 arrows left this is true, and finishReload then gives 17.
		boolean keepsChamberedRound = UpgradeEffects.level(player, "chambered_round") > 0 && ammoBefore > 0 && ammoBefore < getMagazineSize(player);
		RELOADS.put(player.getUUID(), new ReloadState(reloadTicks, reloadTicks, bossBar, keepsChamberedRound));

		if (UpGunSoundManager.customSoundsEnabled())
			player.level().playSound(null, player.blockPosition(), UpGunModSounds.RELOAD_START.get(), SoundSource.PLAYERS, 0.72F, 1.0F);

		// The lock is cleared only by finishReload, refill and tacticalSlideRefill, so after a
		// cancelled reload a new reload does not launch another magazine.
		if (UpgradeEffects.level(player, "flying_magazine") > 0 && !isFlyingMagazineLocked(player)) {
			BalleEntity magazine = new BalleEntity(UpGunModEntities.BALLE.get(), player, player.level(), null);
			magazine.setBaseDamage(25.0D);
			magazine.setNoGravity(false);
			magazine.setImpactUpgrades(false);
			magazine.setWeaponLabel("chargeur volant");
			magazine.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
			player.level().addFreshEntity(magazine);
			lockFlyingMagazine(player);
		}
		return true;
	}

	public static boolean isReloading(ServerPlayer player) {
		return RELOADS.containsKey(player.getUUID());
	}

	public static void forceRefill(ServerPlayer player) {
		// Ends any reload without its finish effects, and sets the initialized flag so
		// initializePlayer will not refill a second time.
		ReloadState state = RELOADS.remove(player.getUUID());
		if (state != null)
			state.bossBar.removeAllPlayers();
		player.getPersistentData().putBoolean(INITIALIZED_TAG, true);
		refill(player);
	}

	private static void finishReload(ServerPlayer player, ReloadState state) {
		// Clearing first sets an exact count instead of adding to leftover arrows; the rounds that
		// remained are replaced, apart from the single bonus round.
		clearArrows(player);
		giveArrows(player, getMagazineSize(player) + (state.keepsChamberedRound ? 1 : 0));
		// The aim-ready flag is set again only if the player has that upgrade.
		player.getPersistentData().putBoolean(AIM_READY_TAG, UpgradeEffects.level(player, "aim_ready") > 0);
		player.getPersistentData().putBoolean(CHAMBERED_ROUND_TAG, state.keepsChamberedRound);
		unlockFlyingMagazine(player);
		if (UpGunSoundManager.customSoundsEnabled())
			player.level().playSound(null, player.blockPosition(), UpGunModSounds.RELOAD_FINISH.get(), SoundSource.PLAYERS, 0.78F, 1.0F);
		state.bossBar.removeAllPlayers();
		RELOADS.remove(player.getUUID());
	}

	private static void cancelReload(ServerPlayer player, ReloadState state) {
		state.bossBar.removeAllPlayers();
		RELOADS.remove(player.getUUID());
	}

	private static void refill(ServerPlayer player) {
		clearArrows(player);
		giveArrows(player, getMagazineSize(player));
		unlockFlyingMagazine(player);
	}

	private static boolean isFlyingMagazineLocked(ServerPlayer player) {
		return player.getPersistentData().getBooleanOr(FLYING_MAGAZINE_LOCK_TAG, false);
	}

	private static void lockFlyingMagazine(ServerPlayer player) {
		player.getPersistentData().putBoolean(FLYING_MAGAZINE_LOCK_TAG, true);
	}

	private static void unlockFlyingMagazine(ServerPlayer player) {
		player.getPersistentData().putBoolean(FLYING_MAGAZINE_LOCK_TAG, false);
	}

	private static int getMagazineSize(ServerPlayer player) {
		Scoreboard scoreboard = player.getScoreboard();
		Objective objective = scoreboard.getObjective(SCOREBOARD_NAME);
		// Creates the dummy objective the first time it is needed, so the score lookup below
		// always has an objective.
		if (objective == null) {
			objective = scoreboard.addObjective(SCOREBOARD_NAME, ObjectiveCriteria.DUMMY, Component.literal("Ammo"), ObjectiveCriteria.RenderType.INTEGER, false, null);
		}
		int upgrade = scoreboard.getOrCreatePlayerScore(player, objective).get();
		// Score 1, 2 and 3 give 32, 48 and 64; any other value, including 0, gives 16.
		return switch (upgrade) {
			case 1 -> 32;
			case 2 -> 48;
			case 3 -> 64;
			default -> 16;
		};
	}

	public static int magazineSize(ServerPlayer player) {
		return getMagazineSize(player);
	}

	/**
	 * An instant version of finishReload that never adds the bonus round, always clears the
	 * chambered flag, and leaves any running ReloadState and boss bar in place.
	 */
	public static void tacticalSlideRefill(ServerPlayer player) {
		clearArrows(player);
		giveArrows(player, getMagazineSize(player));
		player.getPersistentData().putBoolean(AIM_READY_TAG, UpgradeEffects.level(player, "aim_ready") > 0);
		player.getPersistentData().putBoolean(CHAMBERED_ROUND_TAG, false);
		unlockFlyingMagazine(player);
	}

	private static boolean hasGunInMainHand(ServerPlayer player) {
		return player.getMainHandItem().is(UpGunModItems.GUNITEM.get());
	}

	public static int countArrows(ServerPlayer player) {
		int count = 0;
		// Adds up arrows across every inventory slot, so arrows outside the hotbar count as ammo
		// too.
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(Items.ARROW))
				count += stack.getCount();
		}
		return count;
	}

	private static void clearArrows(ServerPlayer player) {
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			if (player.getInventory().getItem(i).is(Items.ARROW))
				player.getInventory().setItem(i, ItemStack.EMPTY);
		}
	}

	private static void giveArrows(ServerPlayer player, int amount) {
		// Hands out stacks of at most 64; for example, 65 is given as 64 and then 1.
		while (amount > 0) {
			int stackSize = Math.min(64, amount);
			ItemStack arrows = new ItemStack(Items.ARROW, stackSize);
			// addItem can insert part of a stack and shrink it, so only the arrows that did not
			// fit are dropped into the world.
			if (!player.addItem(arrows) && !arrows.isEmpty())
				player.drop(arrows, false);
			amount -= stackSize;
		}
	}

	/**
	 * remainingTicks is the only mutable field, and only tick changes it; totalTicks stays fixed
	 * for the progress ratio.
	 */
	private static final class ReloadState {
		private int remainingTicks;
		private final int totalTicks;
		private final ServerBossEvent bossBar;
		private final boolean keepsChamberedRound;

		private ReloadState(int remainingTicks, int totalTicks, ServerBossEvent bossBar, boolean keepsChamberedRound) {
			this.remainingTicks = remainingTicks;
			this.totalTicks = totalTicks;
			this.bossBar = bossBar;
			this.keepsChamberedRound = keepsChamberedRound;
		}
	}
}
