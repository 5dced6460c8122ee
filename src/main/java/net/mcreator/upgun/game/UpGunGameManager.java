/*
 * Runs an Up Gun match on the server as one static state machine. The phase moves from idle
 * through a participation and team lobby and an upgrade pick, then alternates rounds with further
 * upgrade picks until the configured round count is reached. Commands, chat capture, login and
 * logout events, damage hooks and the per-tick call all enter through public static methods that
 * read and change the shared collections declared below. Several steps run later as queued server
 * work, which newGame, restartLastGame and endGame cancel before anything else. Rounds place
 * players on lodestone spawn points found near a respawn-anchor arena center, track lives and
 * absorption shields in player persistent data, and hand dead players to a spectator camera
 * system. A snapshot of the last roster and settings lets a game restart without the lobby, and
 * the daylight rule is saved before a game and restored at its end.
 */
package net.mcreator.upgun.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.mcreator.upgun.UpGunMod;
import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.entity.GrenadeEntity;
import net.mcreator.upgun.game.ability.AbilityManager;
import net.mcreator.upgun.game.upgrade.GameUpgrade;
import net.mcreator.upgun.game.upgrade.UpgradeRegistry;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.network.AbilityHudPayload;
import net.mcreator.upgun.network.CombatOverlayPayload;
import net.mcreator.upgun.network.LobbyClosePayload;
import net.mcreator.upgun.network.LobbyRolePromptPayload;
import net.mcreator.upgun.network.LobbyStatePayload;
import net.mcreator.upgun.network.SpecializationPromptPayload;
import net.mcreator.upgun.network.SpectatorHudPayload;
import net.mcreator.upgun.network.UpgradeOffersPayload;
import net.mcreator.upgun.network.ZoomStatePayload;
import net.mcreator.upgun.reload.GunReloadManager;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All match state lives in static fields, so one server process holds at most one game. No method
 * takes a lock; every entry point reads and writes these collections directly. Queued work and
 * server.execute callbacks touch the same fields, so they re-check the phase before acting.
 */
public final class UpGunGameManager {
	/**
	 * Name of the dummy scoreboard objective that counts round wins. clearModObjectives recreates
	 * it for each new game, checkRoundWinner adds one per winning player, and finalLeaderName sums
	 * it at the end.
	 */
	private static final String WINS_OBJECTIVE = "upgun_wins";
	/**
	 * Persistent-data key for the points left in the decaying spawn shield. A missing key means no
	 * spawn shield, so tickSpawnShield reads it with -1 as the default to tell that case apart
	 * from a spent shield at 0.
	 */
	private static final String SPAWN_SHIELD_KEY = "up_gun_spawn_shield";
	/**
	 * Persistent-data key holding the game tick at which the spawn shield next loses points.
	 */
	private static final String SPAWN_SHIELD_DECAY_KEY = "up_gun_spawn_shield_next_decay";
	/**
	 * Persistent-data key for the victory-shield share of absorption. It is kept apart from the
	 * spawn shield so that decay only eats the spawn share.
	 */
	private static final String VICTORY_SHIELD_KEY = "up_gun_victory_shield";
	/**
	 * Base max health during a round. resetPlayerStateForLobby puts it back to 20 outside rounds.
	 */
	private static final double ROUND_BASE_MAX_HEALTH = 100D;
	/**
	 * Absorption granted at each spawn. With 2 points lost every 30 ticks, an untouched shield
	 * lasts 20 steps × 30 = 600 ticks, which is 30 seconds at 20 ticks per second.
	 */
	private static final int SPAWN_SHIELD_AMOUNT = 40;
	/**
	 * Interval between spawn-shield decay steps. It is also used to push the first decay back when
	 * the shared-spawn countdown ends.
	 */
	private static final int SPAWN_SHIELD_DECAY_TICKS = 30;
	/**
	 * Length of the damage-locked title countdown. Titles 10 down to 1 are queued at ticks 0, 20,
	 * … 180, and the lock lifts at tick 200.
	 */
	private static final int SHARED_SPAWN_COUNTDOWN_SECONDS = 10;
	/**
	 * One shared generator for offer draws, spawn shuffles, joker picks and recycling picks.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Player UUID mapped to the scoreboard team name that player picked or was given. Insertion
	 * order is kept, and team mode uses these names as side keys for spawns, winners and spectator
	 * teammates.
	 */
	private static final Map<UUID, String> CHOSEN_TEAMS = new LinkedHashMap<>();
	/**
	 * Team id mapped to the readable label for lobby-created teams. displayTeamName falls back to
	 * the id without its prefix when no label is stored.
	 */
	private static final Map<String, String> TEAM_DISPLAY_NAMES = new HashMap<>();
	/**
	 * Participants who still have lives in the current round, including those waiting out a
	 * respawn delay. checkRoundWinner ends the round once the players in this set belong to at
	 * most one side.
	 */
	private static final Set<UUID> ALIVE = new LinkedHashSet<>();
	/**
	 * Guard set for players whose death is being processed. eliminate and handleLethalDamage both
	 * use add() so that a second lethal event in the same window is ignored, and respawnForRound
	 * removes the entry.
	 */
	private static final Set<UUID> RESPAWNING = new HashSet<>();
	/**
	 * Non-participants placed in spectator mode during the current game. newGame and
	 * restartLastGame empty it.
	 */
	private static final Set<UUID> LATE_SPECTATORS = new HashSet<>();
	/**
	 * Spectator camera mode per watching player. A missing entry means the player is not under
	 * this manager's spectator control.
	 */
	private static final Map<UUID, SpectatorMode> SPECTATOR_MODES = new HashMap<>();
	/**
	 * UUID of the player each spectator is, or prefers to be, following. assignSpectatorTarget
	 * tries it first and replaces it when that player is no longer an eligible target.
	 */
	private static final Map<UUID, UUID> SPECTATOR_TARGETS = new HashMap<>();
	/**
	 * FULL spectators who switched to free flight. maintainSpectatorCameras leaves their camera
	 * alone.
	 */
	private static final Set<UUID> FREE_SPECTATOR_CAMERAS = new HashSet<>();
	/**
	 * Lives left in the current round. Any read with getOrDefault falls back to defaultLives for
	 * players without an entry.
	 */
	private static final Map<UUID, Integer> LIVES = new HashMap<>();
	/**
	 * Participants who finished this upgrade selection, including any bonus picks. The round
	 * starts once every online participant is in this set.
	 */
	private static final Set<UUID> UPGRADE_CHOICES = new HashSet<>();
	/**
	 * The offers last sent to each player, in the order their indexes were sent. chooseUpgrade and
	 * reserveUpgrade resolve the client's index against this list.
	 */
	private static final Map<UUID, List<GameUpgrade>> UPGRADE_OFFERS = new HashMap<>();
	/**
	 * Players taking part in the game. Insertion order is kept, so onlineParticipants returns them
	 * in join order. The 1v1 auto-assignment in tryFinishLobby relies on that order.
	 */
	private static final Set<UUID> PARTICIPANTS = new LinkedHashSet<>();
	/**
	 * Players asked for a lobby role in this game: everyone online at newGame, plus later logins
	 * and unkicked players.
	 */
	private static final Set<UUID> LOBBY_ELIGIBLE = new LinkedHashSet<>();
	/**
	 * Eligible players who have answered the play-or-spectate prompt. tryFinishLobby waits until
	 * it covers every online, non-kicked eligible player.
	 */
	private static final Set<UUID> LOBBY_RESPONDED = new HashSet<>();
	/**
	 * Players who confirmed their team in the lobby. Most roster changes clear the whole set so
	 * that everyone has to confirm again.
	 */
	private static final Set<UUID> READY_PLAYERS = new HashSet<>();
	/**
	 * Players an admin moved to spectator for this game. They are left out of every lobby count
	 * and prompt until unkicked.
	 */
	private static final Set<UUID> KICKED_PLAYERS = new HashSet<>();
	/**
	 * Roster saved by saveCurrentLobbyForRestart when team selection ends. /ug start rebuilds a
	 * game from it. newGame and endGame leave it untouched.
	 */
	private static final Set<UUID> LAST_PARTICIPANTS = new LinkedHashSet<>();
	/**
	 * Team of each saved participant, kept with the roster snapshot.
	 */
	private static final Map<UUID, String> LAST_CHOSEN_TEAMS = new LinkedHashMap<>();
	/**
	 * Custom team labels saved with the roster snapshot.
	 */
	private static final Map<String, String> LAST_TEAM_DISPLAY_NAMES = new HashMap<>();
	/**
	 * Standing positions found above lodestones in the last spawn scan. When this is empty,
	 * teleportToRespawn falls back to the vanilla respawn position.
	 */
	private static final List<SpawnPoint> SPAWN_POINTS = new ArrayList<>();
	/**
	 * The spawn point assigned to each participant for the current round. Teammates share one
	 * entry value.
	 */
	private static final Map<UUID, SpawnPoint> ROUND_SPAWNS = new HashMap<>();
	/**
	 * Last respawn anchor found as the arena center. No reset clears it, so it carries over
	 * between games and serves as the fallback center and the spectator gathering point.
	 */
	private static CenterMarker lastArenaCenter;
	/**
	 * Horizontal radius, in blocks, of the circular search for a respawn anchor around each
	 * participant.
	 */
	private static final int ARENA_CENTER_SCAN_RADIUS = 160;
	/**
	 * Blocks above and below the player's level searched for the arena anchor.
	 */
	private static final int ARENA_CENTER_SCAN_Y_RANGE = 16;
	/**
	 * Radius of the lodestone search. The fallback scan uses it as a circle radius and the arena
	 * scan as the half-width of a square.
	 */
	private static final int LODESTONE_SCAN_RADIUS = 80;
	/**
	 * Vertical reach of the fallback lodestone scan around player positions.
	 */
	private static final int LODESTONE_SCAN_Y_RANGE = 32;
	/**
	 * Vertical reach of the lodestone scan around a found arena center.
	 */
	private static final int ARENA_LODESTONE_SCAN_Y_RANGE = 16;
	/**
	 * How far above a lodestone safeStandingPosAbove looks for a free two-block gap.
	 */
	private static final int LODESTONE_SPAWN_SEARCH_HEIGHT = 12;
	/**
	 * Current stage of the match. Nearly every entry point checks it first, and queued callbacks
	 * re-check it because it can change before they run.
	 */
	private static Phase phase = Phase.IDLE;
	/**
	 * True while the shared-spawn countdown runs. isRoundDamageLocked exposes it, and
	 * tickSpawnShield holds shields full while it is set.
	 */
	private static boolean roundStartCountdownActive;
	/**
	 * The single player whose next chat line becomes a team name. A newer request from another
	 * player replaces it.
	 */
	private static UUID waitingForNewTeamName;
	/**
	 * Set by finishTeamSelection. When true, side keys are player UUIDs instead of team names.
	 */
	private static boolean freeForAll;
	/**
	 * True once spawn points have been scanned for the current game. startRound scans only if it
	 * is still false.
	 */
	private static boolean spawnPointsScanned;
	/**
	 * Number of rounds started in this game, so the first round is 1. It is compared with
	 * maxRounds to end the game.
	 */
	private static int round;
	/**
	 * Lives per round. Set by the setup wizard, setDefaultLives or a restart. Lobby resets do not
	 * change it.
	 */
	private static int defaultLives = 3;
	/**
	 * Number of rounds in a game. Each round is preceded by one upgrade selection.
	 */
	private static int maxRounds = 5;
	/**
	 * Time mode chosen for the next game. newGame copies it into activeTimeMode.
	 */
	private static TimeMode configuredTimeMode = TimeMode.START;
	/**
	 * Time mode in force for the running game. setTimeMode changes only the configured mode while
	 * a game runs.
	 */
	private static TimeMode activeTimeMode = TimeMode.START;
	/**
	 * Optional re-anchored time schedule built by setMaxRounds mid-game. When it is null,
	 * applyRoundTime uses the mode's fixed formula.
	 */
	private static TimeSchedule activeTimeSchedule;
	/**
	 * Daylight rule per dimension from before the game. An empty map means nothing is saved yet,
	 * which stops a second game from overwriting the saved values with the game's own.
	 */
	private static final Map<ResourceKey<Level>, Boolean> DAYLIGHT_CYCLE_BEFORE_GAME = new HashMap<>();
	/**
	 * The player the setup wizard is talking to. Only their chat is captured.
	 */
	private static UUID setupPlayer;
	/**
	 * Current question of the setup wizard. NONE means no wizard is running.
	 */
	private static SetupStep setupStep = SetupStep.NONE;
	/**
	 * Round count typed in the wizard. It is committed to maxRounds only when a valid time mode
	 * completes setup.
	 */
	private static int setupRounds;
	/**
	 * Life count typed in the wizard. Like the round count, it is committed only at the time step.
	 */
	private static int setupLives;
	/**
	 * The only player allowed to answer the pending confirmation.
	 */
	private static UUID pendingConfirmPlayer;
	/**
	 * What a "yes" to the pending confirmation will do.
	 */
	private static PendingAction pendingAction = PendingAction.NONE;
	/**
	 * The player who last started or configured a game. sendEndSuggestions sends the restart
	 * buttons to them.
	 */
	private static UUID lastGameController;
	/**
	 * True once a non-empty roster was saved. restartLastGame refuses to run without it.
	 */
	private static boolean hasSavedLobby;
	private static boolean lastFreeForAll;
	private static int lastMaxRounds = 5;
	private static int lastDefaultLives = 3;
	private static TimeMode lastTimeMode = TimeMode.START;

	private UpGunGameManager() {
	}

	/**
	 * Starts the setup wizard for /ug new. Any wizard already running blocks the request, even one
	 * this same player started. A running game first asks for confirmation, and only an idle
	 * server goes straight to setup.
	 */
	public static void requestNewGame(ServerPlayer controller) {
		MinecraftServer server = controller.getServer();
		if (server == null)
			return;
		if (setupStep != SetupStep.NONE) {
			UpGunText.send(controller, "Configuration deja en cours par un autre joueur.", "Setup is already in progress by another player.", ChatFormatting.RED);
			return;
		}
		if (phase != Phase.IDLE) {
			askConfirmation(controller, PendingAction.NEW);
			return;
		}
		lastGameController = controller.getUUID();
		beginSetup(controller);
	}

	/**
	 * Handles /ug start. It restarts with the saved roster and settings. The guards match
	 * requestNewGame: a running wizard blocks the request, and a running game asks for
	 * confirmation.
	 */
	public static void requestStartGame(ServerPlayer controller) {
		MinecraftServer server = controller.getServer();
		if (server == null)
			return;
		if (setupStep != SetupStep.NONE) {
			UpGunText.send(controller, "Configuration en cours : termine-la ou annule-la avant /ug start.", "Setup in progress: finish it or cancel it before /ug start.", ChatFormatting.RED);
			return;
		}
		if (phase != Phase.IDLE) {
			askConfirmation(controller, PendingAction.START);
			return;
		}
		lastGameController = controller.getUUID();
		restartLastGame(controller);
	}

	/**
	 * Answers the stored confirmation. Only the asked player counts, and the pending state is
	 * cleared before acting, so a repeated answer finds nothing to confirm. A "no" only cancels,
	 * and a "yes" runs the stored action as if the server were idle.
	 */
	public static void confirmPendingAction(ServerPlayer controller, boolean confirmed) {
		if (!controller.getUUID().equals(pendingConfirmPlayer) || pendingAction == PendingAction.NONE) {
			UpGunText.send(controller, "Aucune confirmation Up Gun en attente.", "No pending Up Gun confirmation.", ChatFormatting.GRAY);
			return;
		}
		PendingAction action = pendingAction;
		pendingConfirmPlayer = null;
		pendingAction = PendingAction.NONE;
		if (!confirmed) {
			UpGunText.send(controller, "Action annulee.", "Action cancelled.", ChatFormatting.GRAY);
			return;
		}
		if (action == PendingAction.NEW) {
			lastGameController = controller.getUUID();
			beginSetup(controller);
		} else if (action == PendingAction.START && controller.getServer() != null) {
			lastGameController = controller.getUUID();
			restartLastGame(controller);
		}
	}

	/**
	 * Returns true when the chat line was consumed by the setup wizard, so the caller can keep it
	 * out of normal chat. The text is trimmed and lowercased once, and every step reads that
	 * normalized form.
	 */
	public static boolean captureSetupChat(ServerPlayer controller, String text) {
		if (!controller.getUUID().equals(setupPlayer))
			return false;
		String normalized = text.trim().toLowerCase(Locale.ROOT);
		// Both the English and the French cancel word abort at any step, even before a number is
		// given.
		if ("cancel".equals(normalized) || "annuler".equals(normalized)) {
			clearSetup();
			UpGunText.send(controller, "Configuration Up Gun annulee.", "Up Gun setup cancelled.", ChatFormatting.GRAY);
			return true;
		}
		if (setupStep == SetupStep.ROUNDS) {
			// parsePositiveInt accepts only positive whole numbers. For example "10" gives 10,
			// while "0", "-2", "ten" or a value past the int range give null and repeat the
			// question.
			Integer rounds = parsePositiveInt(normalized);
			if (rounds == null) {
				UpGunText.send(controller, "Nombre de manches invalide. Entre un nombre, ex : 10.", "Invalid round count. Enter a number, e.g. 10.", ChatFormatting.RED);
				return true;
			}
			setupRounds = rounds;
			setupStep = SetupStep.LIVES;
			UpGunText.send(controller, "Nombre de vies par manche ? Ex : 3", "Lives per round? Example: 3", ChatFormatting.GOLD);
			return true;
		}
		if (setupStep == SetupStep.LIVES) {
			Integer lives = parsePositiveInt(normalized);
			if (lives == null) {
				UpGunText.send(controller, "Nombre de vies invalide. Entre un nombre, ex : 3.", "Invalid life count. Enter a number, e.g. 3.", ChatFormatting.RED);
				return true;
			}
			setupLives = lives;
			setupStep = SetupStep.TIME;
			sendTimeChoicePrompt(controller);
			return true;
		}
		// Typed time answers go through the same handler as the clickable /ug setup_time buttons,
		// so both paths share its validation.
		if (setupStep == SetupStep.TIME) {
			selectSetupTime(controller, normalized);
			return true;
		}
		// Reached only when the step is NONE or an unknown value. Returning false lets the chat
		// line pass through.
		return false;
	}

	/**
	 * Completes the wizard. Rounds and lives are copied to the live settings only when a known
	 * time mode arrives, so a cancel at any earlier step leaves the previous settings unchanged.
	 * An unknown mode reprints the buttons and keeps the wizard at the TIME step.
	 */
	public static boolean selectSetupTime(ServerPlayer controller, String timeMode) {
		if (!controller.getUUID().equals(setupPlayer) || setupStep != SetupStep.TIME)
			return false;
		TimeMode selected = TimeMode.fromCommand(timeMode.trim().toLowerCase(Locale.ROOT));
		if (selected == null) {
			UpGunText.send(controller, "Mode temps invalide. Choisis : start, stop, day, night ou all.", "Invalid time mode. Choose: start, stop, day, night or all.", ChatFormatting.RED);
			sendTimeChoicePrompt(controller);
			return true;
		}
		maxRounds = setupRounds;
		defaultLives = setupLives;
		configuredTimeMode = selected;
		lastGameController = controller.getUUID();
		// The wizard is cleared before newGame runs, so setup state is already reset when the new
		// game begins.
		clearSetup();
		UpGunText.send(controller, "Parametres : " + maxRounds + " manche(s), " + defaultLives + " vie(s), temps " + selected.commandName + ".",
				"Settings: " + maxRounds + " round(s), " + defaultLives + " lives, time " + selected.commandName + ".", ChatFormatting.GREEN);
		if (controller.getServer() != null)
			newGame(controller.getServer());
		return true;
	}

	/**
	 * Opens the wizard at the rounds question. The working values are seeded from the current
	 * settings, and the prompt shows the current round count.
	 */
	private static void beginSetup(ServerPlayer controller) {
		setupPlayer = controller.getUUID();
		setupStep = SetupStep.ROUNDS;
		setupRounds = maxRounds;
		setupLives = defaultLives;
		UpGunText.send(controller, "Configuration Up Gun. Tape annuler pour annuler.", "Up Gun setup. Type cancel to cancel.", ChatFormatting.GOLD);
		UpGunText.send(controller, "Nombre de manches ? Actuel : " + maxRounds, "Number of rounds? Current: " + maxRounds, ChatFormatting.YELLOW);
	}

	/**
	 * Stores who must answer and what a "yes" will do, replacing any earlier pending request. It
	 * then sends one line with clickable [Oui]/[Non] buttons that run /ug confirm yes or /ug
	 * confirm no.
	 */
	private static void askConfirmation(ServerPlayer controller, PendingAction action) {
		pendingConfirmPlayer = controller.getUUID();
		pendingAction = action;
		String actionLabel = action == PendingAction.NEW
				? UpGunText.text(controller, "relancer avec de nouveaux parametres", "restart with new settings")
				: UpGunText.text(controller, "relancer avec les memes joueurs et equipes", "restart with the same players and teams");
		controller.sendSystemMessage(UpGunText.literal(controller,
				"Une partie est deja en cours. Confirmer pour " + actionLabel + " ? ",
				"A game is already running. Confirm to " + actionLabel + "? ").withStyle(ChatFormatting.RED)
						.append(chatButton("[Oui]", ChatFormatting.GREEN, "/ug confirm yes",
								UpGunText.text(controller, "Confirmer et interrompre la partie en cours", "Confirm and stop the current game")))
						.append(net.minecraft.network.chat.Component.literal(" "))
						.append(chatButton("[Non]", ChatFormatting.GRAY, "/ug confirm no",
								UpGunText.text(controller, "Annuler et garder la partie en cours", "Cancel and keep the current game"))));
	}

	/**
	 * Leaves the wizard inactive. Zeroing the working values keeps them from carrying into the
	 * next wizard run.
	 */
	private static void clearSetup() {
		setupPlayer = null;
		setupStep = SetupStep.NONE;
		setupRounds = 0;
		setupLives = 0;
	}

	/**
	 * Parses a strictly positive int. Every failure, including overflow that makes
	 * Integer.parseInt throw, comes back as null rather than an exception.
	 */
	private static Integer parsePositiveInt(String value) {
		try {
			int parsed = Integer.parseInt(value);
			return parsed > 0 ? parsed : null;
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	/**
	 * Sends five buttons. Each runs /ug setup_time followed by a TimeMode command name, so the
	 * labels map one to one onto the enum's commandName values.
	 */
	private static void sendTimeChoicePrompt(ServerPlayer controller) {
		UpGunText.send(controller, "Temps de la partie ?", "Game time?", ChatFormatting.GOLD);
		controller.sendSystemMessage(chatButton(UpGunText.text(controller, "[temps normal]", "[normal time]"), ChatFormatting.AQUA, "/ug setup_time start",
				UpGunText.text(controller, "Clique : le cycle jour/nuit reste actif pendant la partie", "Click: day/night cycle stays active during the game"))
						.append(net.minecraft.network.chat.Component.literal(" "))
						.append(chatButton(UpGunText.text(controller, "[temps arrete]", "[time stopped]"), ChatFormatting.AQUA, "/ug setup_time stop",
								UpGunText.text(controller, "Clique : le temps est fige pendant toute la partie", "Click: time is frozen for the whole game")))
						.append(net.minecraft.network.chat.Component.literal(" "))
						.append(chatButton(UpGunText.text(controller, "[jour uniquement]", "[day only]"), ChatFormatting.AQUA, "/ug setup_time day",
								UpGunText.text(controller, "Clique : les manches avancent progressivement entre 0 et 12000 ticks", "Click: rounds progress between 0 and 12000 ticks")))
						.append(net.minecraft.network.chat.Component.literal(" "))
						.append(chatButton(UpGunText.text(controller, "[nuit uniquement]", "[night only]"), ChatFormatting.AQUA, "/ug setup_time night",
								UpGunText.text(controller, "Clique : les manches avancent progressivement entre 12000 et 24000 ticks", "Click: rounds progress between 12000 and 24000 ticks")))
						.append(net.minecraft.network.chat.Component.literal(" "))
						.append(chatButton(UpGunText.text(controller, "[journee complete]", "[full day]"), ChatFormatting.AQUA, "/ug setup_time all",
								UpGunText.text(controller, "Clique : les manches avancent sur une journee Minecraft complete", "Click: rounds progress over a full Minecraft day"))));
	}

	/**
	 * Resets everything for a fresh game and opens the lobby. Per-game collections are emptied,
	 * mod teams and objectives are rebuilt, every online player becomes lobby-eligible with
	 * cleared upgrades, and the role prompt goes out. With exactly one player online, the lobby is
	 * skipped: the player is entered, put on the blue team and taken straight to team completion.
	 */
	public static void newGame(MinecraftServer server) {
		// Drops delayed callbacks from the previous game, such as respawns, countdown ticks and
		// round endings, before the state they check is reset.
		UpGunMod.clearQueuedServerWork();
		phase = Phase.PARTICIPATION_SELECTION;
		round = 0;
		waitingForNewTeamName = null;
		freeForAll = false;
		CHOSEN_TEAMS.clear();
		TEAM_DISPLAY_NAMES.clear();
		ALIVE.clear();
		RESPAWNING.clear();
		LATE_SPECTATORS.clear();
		SPECTATOR_MODES.clear();
		SPECTATOR_TARGETS.clear();
		FREE_SPECTATOR_CAMERAS.clear();
		LIVES.clear();
		UPGRADE_CHOICES.clear();
		UPGRADE_OFFERS.clear();
		PARTICIPANTS.clear();
		LOBBY_ELIGIBLE.clear();
		LOBBY_RESPONDED.clear();
		READY_PLAYERS.clear();
		KICKED_PLAYERS.clear();
		SPAWN_POINTS.clear();
		ROUND_SPAWNS.clear();
		roundStartCountdownActive = false;
		spawnPointsScanned = false;
		activeTimeMode = configuredTimeMode;
		activeTimeSchedule = null;
		// Saves the daylight rules only if none are saved yet. Starting a new game during a
		// running one therefore keeps the values from before the first game.
		if (DAYLIGHT_CYCLE_BEFORE_GAME.isEmpty())
			rememberDaylightCycleRules(server);
		applyGameRules(server);
		cleanupRoundEntities(server);

		Scoreboard scoreboard = server.getScoreboard();
		clearModObjectives(scoreboard);
		// Iterates a copy because removePlayerTeam changes the scoreboard's team collection. Every
		// team with the mod prefix goes, custom and solo teams included.
		for (PlayerTeam team : new ArrayList<>(scoreboard.getPlayerTeams())) {
			if (team.getName().startsWith("upgun_"))
				scoreboard.removePlayerTeam(team);
		}
		createDefaultTeams(scoreboard);

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			LOBBY_ELIGIBLE.add(player.getUUID());
			resetCustomUpgradeState(player);
			AbilityManager.resetAbilityAssignments(player);
			resetPlayerForLobby(player);
		}
		UpGunText.broadcast(server, "Nouvelle partie Up Gun : choix des participants.", "New Up Gun game: participant selection.", ChatFormatting.GOLD);
		List<ServerPlayer> connected = server.getPlayerList().getPlayers();
		// Solo shortcut. Marking the player as both responded and participating makes
		// canUseTeamLobby and the stats start see a normal entrant.
		if (connected.size() == 1) {
			ServerPlayer player = connected.getFirst();
			LOBBY_RESPONDED.add(player.getUUID());
			PARTICIPANTS.add(player.getUUID());
			PlayerTeam blue = scoreboard.getPlayerTeam("upgun_bleu");
			if (blue != null)
				assignPlayerToTeam(player, blue);
			UpGunText.send(player, "Mode solo detecte : participation et equipe validees automatiquement.", "Solo mode detected: participation and team selected automatically.", ChatFormatting.GREEN);
			finishTeamSelection(server);
			return;
		}
		// Several players are online, so each one gets the play-or-spectate prompt. The lobby then
		// advances through chooseLobbyRole and tryFinishLobby.
		for (ServerPlayer player : connected)
			PacketDistributor.sendToPlayer(player, LobbyRolePromptPayload.INSTANCE);
	}

	/**
	 * Rebuilds the last roster without any lobby and moves directly to upgrade selection. It
	 * refuses when nothing is saved or when none of the saved participants is online. Offline
	 * saved participants stay in PARTICIPANTS, but onlineParticipants filters them out of every
	 * round step.
	 */
	private static void restartLastGame(ServerPlayer controller) {
		MinecraftServer server = controller.getServer();
		if (server == null)
			return;
		if (!hasSavedLobby || LAST_PARTICIPANTS.isEmpty()) {
			UpGunText.send(controller, "Aucune composition precedente a relancer. Utilise /ug new.", "No previous roster to restart. Use /ug new.", ChatFormatting.RED);
			return;
		}
		boolean anyParticipantOnline = false;
		for (UUID uuid : LAST_PARTICIPANTS) {
			if (server.getPlayerList().getPlayer(uuid) != null) {
				anyParticipantOnline = true;
				break;
			}
		}
		if (!anyParticipantOnline) {
			UpGunText.send(controller, "Aucun joueur de la partie precedente n'est connecte.", "No player from the previous game is online.", ChatFormatting.RED);
			return;
		}

		// Same order as newGame: queued work is cancelled before any state it might read is reset.
		UpGunMod.clearQueuedServerWork();
		// The phase is set before the reset, so nothing that runs during the rebuild sees the
		// lobby phases.
		phase = Phase.UPGRADE_SELECTION;
		round = 0;
		waitingForNewTeamName = null;
		freeForAll = lastFreeForAll;
		maxRounds = lastMaxRounds;
		defaultLives = lastDefaultLives;
		configuredTimeMode = lastTimeMode;
		activeTimeMode = lastTimeMode;
		activeTimeSchedule = null;
		CHOSEN_TEAMS.clear();
		// The saved team names are restored before the scoreboard teams are recreated. The team
		// loop below reads both.
		CHOSEN_TEAMS.putAll(LAST_CHOSEN_TEAMS);
		TEAM_DISPLAY_NAMES.clear();
		TEAM_DISPLAY_NAMES.putAll(LAST_TEAM_DISPLAY_NAMES);
		ALIVE.clear();
		RESPAWNING.clear();
		LATE_SPECTATORS.clear();
		SPECTATOR_MODES.clear();
		SPECTATOR_TARGETS.clear();
		FREE_SPECTATOR_CAMERAS.clear();
		LIVES.clear();
		UPGRADE_CHOICES.clear();
		UPGRADE_OFFERS.clear();
		PARTICIPANTS.clear();
		PARTICIPANTS.addAll(LAST_PARTICIPANTS);
		LOBBY_ELIGIBLE.clear();
		LOBBY_RESPONDED.clear();
		READY_PLAYERS.clear();
		KICKED_PLAYERS.clear();
		SPAWN_POINTS.clear();
		ROUND_SPAWNS.clear();
		roundStartCountdownActive = false;
		spawnPointsScanned = false;
		pendingConfirmPlayer = null;
		pendingAction = PendingAction.NONE;
		if (DAYLIGHT_CYCLE_BEFORE_GAME.isEmpty())
			rememberDaylightCycleRules(server);
		applyGameRules(server);
		cleanupRoundEntities(server);
		UpGunWorldEffects.clearTemporaryFires(server);

		Scoreboard scoreboard = server.getScoreboard();
		clearModObjectives(scoreboard);
		for (PlayerTeam team : new ArrayList<>(scoreboard.getPlayerTeams())) {
			if (team.getName().startsWith("upgun_"))
				scoreboard.removePlayerTeam(team);
		}
		createDefaultTeams(scoreboard);
		// A LinkedHashSet removes repeated team names while keeping their order. Each distinct
		// saved team is created once, including solo teams and created teams.
		for (String teamName : new LinkedHashSet<>(LAST_CHOSEN_TEAMS.values()))
			createTeam(scoreboard, teamName);

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// An empty close payload shuts any lobby screen still open on the client without
			// showing a message.
			PacketDistributor.sendToPlayer(player, new LobbyClosePayload(""));
			resetCustomUpgradeState(player);
			AbilityManager.resetAbilityAssignments(player);
			resetPlayerForLobby(player);
			if (PARTICIPANTS.contains(player.getUUID())) {
				String teamName = CHOSEN_TEAMS.get(player.getUUID());
				PlayerTeam team = teamName == null ? null : scoreboard.getPlayerTeam(teamName);
				if (team != null)
					scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
			}
		}
		// Scans spawns after the teams are rebuilt and before anyone moves, so the positions of
		// the online participants seed the scan.
		refreshSpawnPoints(server);
		// Online players outside the saved roster are held as full spectators for the whole game.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (!PARTICIPANTS.contains(player.getUUID())) {
				LATE_SPECTATORS.add(player.getUUID());
				player.setGameMode(GameType.SPECTATOR);
				setSpectatorMode(player, SpectatorMode.FULL, null);
			}
		}
		UpGunText.broadcast(server, "Nouvelle partie avec les memes joueurs et equipes.", "New game with the same players and teams.", ChatFormatting.GOLD);
		startInitialUpgradeSelection(server);
	}

	/**
	 * Moves a lobby participant to a named team and creates the team if needed. The name is
	 * normalized by teamName: for example "Les Loups!" becomes "lesloups" and then
	 * "upgun_lesloups". Re-choosing the current team returns true with no side effects. Any real
	 * change clears every ready flag and removes teams left empty.
	 */
	public static boolean chooseTeam(ServerPlayer player, String requestedTeam) {
		if (!isLobbyPhase() || !canUseTeamLobby(player))
			return false;
		// An empty result means the raw name had no allowed characters, or was null. The caller
		// treats false as an invalid name.
		String normalized = teamName(requestedTeam);
		if (normalized.isEmpty())
			return false;
		Scoreboard scoreboard = player.getScoreboard();
		PlayerTeam team = scoreboard.getPlayerTeam(normalized);
		if (team == null)
			team = createTeam(scoreboard, normalized);
		String oldTeam = CHOSEN_TEAMS.get(player.getUUID());
		if (team.getName().equals(oldTeam))
			return true;
		scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
		CHOSEN_TEAMS.put(player.getUUID(), team.getName());
		// A team change clears all ready flags, not just the mover's, so everyone must confirm the
		// new line-up.
		READY_PLAYERS.clear();
		// Runs after the move, so the team the player just left is removed if they were its last
		// member. Blue and red are always kept.
		cleanupEmptyLobbyTeams(scoreboard);
		UpGunText.send(player, "Equipe choisie : " + displayTeamName(team.getName(), player), "Chosen team: " + displayTeamName(team.getName(), player), ChatFormatting.GREEN);
		if (player.getServer() != null) {
			syncLobby(player.getServer());
			tryFinishLobby(player.getServer());
		}
		return true;
	}

	/**
	 * Forced assignment used by the solo and 1v1 shortcuts. Unlike chooseTeam it leaves ready
	 * flags and lobby views alone, because the lobby is being closed anyway.
	 */
	private static void assignPlayerToTeam(ServerPlayer player, PlayerTeam team) {
		player.getScoreboard().addPlayerToTeam(player.getScoreboardName(), team);
		CHOSEN_TEAMS.put(player.getUUID(), team.getName());
		UpGunText.send(player, "Equipe assignee : " + displayTeamName(team.getName(), player), "Assigned team: " + displayTeamName(team.getName(), player), ChatFormatting.GREEN);
	}

	/**
	 * Arms chat capture for one player. A later request from anyone replaces it.
	 */
	public static boolean requestNewTeamName(ServerPlayer player) {
		if (!isLobbyPhase() || !canUseTeamLobby(player))
			return false;
		waitingForNewTeamName = player.getUUID();
		UpGunText.send(player, "Ecris maintenant le nom de l'equipe dans le chat. Seul le premier mot sera utilise.", "Now type the team name in chat. Only the first word will be used.", ChatFormatting.YELLOW);
		return true;
	}

	/**
	 * Returns true whenever this player's line was captured, even when the name was rejected, so
	 * the line never reaches normal chat. Only the first word counts; for example "wolves pack"
	 * gives "wolves". On failure the prompt is re-armed.
	 */
	public static boolean captureTeamName(ServerPlayer player, String message) {
		if (!isLobbyPhase() || !player.getUUID().equals(waitingForNewTeamName))
			return false;
		waitingForNewTeamName = null;
		// An empty or all-whitespace message yields an empty first word. chooseTeam rejects it.
		String firstWord = message.trim().split("\\s+")[0];
		if (!chooseTeam(player, firstWord)) {
			UpGunText.send(player, "Nom invalide. Utilise des lettres, chiffres, _ ou -.", "Invalid name. Use letters, numbers, _ or -.", ChatFormatting.RED);
			requestNewTeamName(player);
		}
		return true;
	}

	/**
	 * Records the play-or-spectate answer. Players keep in the lobby in survival mode, and
	 * spectators get the FULL spectator mode and a closing message. The answer counts as a change
	 * when it is the first one or when it flips the previous role, and only a change clears the
	 * ready flags.
	 */
	public static void chooseLobbyRole(ServerPlayer player, boolean wantsToPlay) {
		MinecraftServer server = player.getServer();
		if (server == null || !isLobbyPhase() || !LOBBY_ELIGIBLE.contains(player.getUUID()) || KICKED_PLAYERS.contains(player.getUUID())) {
			PacketDistributor.sendToPlayer(player, new LobbyClosePayload(UpGunText.text(player, "Ce choix n'est plus disponible.", "This choice is no longer available.")));
			return;
		}
		UUID uuid = player.getUUID();
		// Computed before LOBBY_RESPONDED is updated, because it compares against the previous
		// answer.
		boolean changed = !LOBBY_RESPONDED.contains(uuid) || PARTICIPANTS.contains(uuid) != wantsToPlay;
		LOBBY_RESPONDED.add(uuid);
		if (wantsToPlay) {
			PARTICIPANTS.add(uuid);
			clearSpectatorMode(player);
			player.setCamera(player);
			player.setGameMode(GameType.SURVIVAL);
		} else {
			// Leaving play also drops the player's lobby team, which may delete that team if it
			// becomes empty.
			PARTICIPANTS.remove(uuid);
			READY_PLAYERS.remove(uuid);
			removeLobbyTeam(player);
			player.setCamera(player);
			player.setGameMode(GameType.SPECTATOR);
			setSpectatorMode(player, SpectatorMode.FULL, null);
			PacketDistributor.sendToPlayer(player, new LobbyClosePayload(UpGunText.text(player, "Tu participeras comme spectateur.", "You will join as a spectator.")));
		}
		if (changed)
			READY_PLAYERS.clear();
		// tryFinishLobby runs first. If it closes the lobby, the phase changes and the following
		// syncLobby does nothing.
		tryFinishLobby(server);
		syncLobby(server);
	}

	/**
	 * Runs one lobby-screen action: join, solo, create or ready. Unknown actions are ignored, and
	 * a player who may no longer use the lobby gets the screen closed with a message.
	 */
	public static void handleLobbyTeamAction(ServerPlayer player, String action, String value) {
		if (!isLobbyPhase() || !canUseTeamLobby(player)) {
			PacketDistributor.sendToPlayer(player, new LobbyClosePayload(UpGunText.text(player, "Tu ne peux plus modifier ce lobby.", "You can no longer modify this lobby.")));
			return;
		}
		switch (action.toLowerCase(Locale.ROOT)) {
			case "join" -> chooseTeam(player, value);
			// Builds a per-player solo team from the UUID without dashes. Because teamName caps
			// names at 16 characters, the stored id keeps "upgun_solo_" plus the first five hex
			// digits.
			case "solo" -> chooseTeam(player, "upgun_solo_" + player.getUUID().toString().replace("-", "").substring(0, 10));
			// The readable label is stored under a generated id of 15 characters, so the id passes
			// through teamName unchanged. The typed text is kept only as a display name.
			case "create" -> {
				String displayName = normalizeDisplayTeamName(value);
				if (displayName.isEmpty()) {
					UpGunText.send(player, "Nom d'equipe invalide.", "Invalid team name.", ChatFormatting.RED);
					return;
				}
				String teamName = uniqueLobbyTeamId(player.getScoreboard());
				TEAM_DISPLAY_NAMES.put(teamName, displayName);
				chooseTeam(player, teamName);
			}
			case "ready" -> {
				UUID uuid = player.getUUID();
				if (!CHOSEN_TEAMS.containsKey(uuid)) {
					UpGunText.send(player, "Choisis d'abord une equipe ou le mode chacun pour soi.", "Choose a team or free-for-all first.", ChatFormatting.RED);
					return;
				}
				// Toggles ready: remove() returns false when the player was not ready, and only
				// then is the player added. Ready is refused until a team is chosen.
				if (!READY_PLAYERS.remove(uuid))
					READY_PLAYERS.add(uuid);
				if (player.getServer() != null) {
					syncLobby(player.getServer());
					tryFinishLobby(player.getServer());
				}
			}
			default -> {
			}
		}
	}

	/**
	 * Applies the offer at the client's index. It refuses outside upgrade selection, for an index
	 * outside the stored offers, after the player already finished, or while a specialization
	 * choice is pending. Joker and recycling get their extra random effect after the normal
	 * level-up. Specialization stops here and waits for chooseSpecialization, and every other pick
	 * completes the selection.
	 */
	public static boolean chooseUpgrade(ServerPlayer player, int index) {
		if (phase != Phase.UPGRADE_SELECTION || index < 0 || UPGRADE_CHOICES.contains(player.getUUID())
				|| player.getPersistentData().getBooleanOr("up_gun_specialization_pending", false))
			return false;
		List<GameUpgrade> offers = UPGRADE_OFFERS.get(player.getUUID());
		if (offers == null || index >= offers.size())
			return false;
		GameUpgrade upgrade = offers.get(index);
		// Every branch calls applyChoice. Only joker and recycling add a second step.
		if ("joker".equals(upgrade.id())) {
			upgrade.applyChoice(player);
			applyJoker(player);
		} else if ("upgrade_recycling".equals(upgrade.id())) {
			upgrade.applyChoice(player);
			applyUpgradeRecycling(player);
		} else {
			upgrade.applyChoice(player);
		}
		// Runs after the level change, so upgrades whose prerequisites were lost by recycling are
		// dropped before the level message is built.
		UpgradeRegistry.enforcePrerequisites(player);
		player.sendSystemMessage(UpgradeRegistry.localizedName(player, upgrade).copy()
				.append(UpGunText.text(player, " passe au niveau ", " is now level ") + upgrade.getLevel(player) + ".")
				.withStyle(ChatFormatting.AQUA));
		// Reserve charges are the round count divided by 5, rounded up: 5 rounds give 1, 6 give 2
		// and 11 give 3. Each pick of the card resets the charges to this value.
		if ("reserve_card".equals(upgrade.id()))
			player.getPersistentData().putInt("up_gun_reserve_charges", (maxRounds + 4) / 5);

		// Only marks the bonus. sendUpgradeChoices pays it out at the next selection.
		if ("second_chance".equals(upgrade.id())) {
			player.getPersistentData().putBoolean("up_gun_second_chance_pending", true);
		}
		// Returns before completion, so the player is not counted as finished until a category is
		// chosen.
		if ("specialization".equals(upgrade.id())) {
			player.getPersistentData().putBoolean("up_gun_specialization_pending", true);
			PacketDistributor.sendToPlayer(player, SpecializationPromptPayload.INSTANCE);
			return true;
		}
		completeUpgradeSelection(player);
		return true;
	}

	/**
	 * Stores the chosen specialization category and completes the selection. It acts only while a
	 * pick is pending and the specialization upgrade is owned.
	 */
	public static void chooseSpecialization(ServerPlayer player, String category) {
		if (phase != Phase.UPGRADE_SELECTION || UpgradeRegistry.level(player, "specialization") <= 0
				|| !player.getPersistentData().getBooleanOr("up_gun_specialization_pending", false)
				|| UPGRADE_CHOICES.contains(player.getUUID()))
			return;
		// Any category outside these four is ignored, and the pending flag stays set.
		if (!Set.of("weapon", "grenade", "knife", "player").contains(category))
			return;
		player.getPersistentData().putString("up_gun_specialization", category);
		player.getPersistentData().putBoolean("up_gun_specialization_pending", false);
		completeUpgradeSelection(player);
	}

	/**
	 * Handles bonus picks. While the counter is above 1, it decrements the counter and sends fresh
	 * offers instead of finishing. Second chance stores 2, so the first completion lowers it to 1
	 * and re-offers, and the next completion clears it and finishes, giving one extra manual pick.
	 */
	private static void completeUpgradeSelection(ServerPlayer player) {
		int pending = player.getPersistentData().getIntOr("up_gun_bonus_upgrade_picks", 0);
		if (pending > 1) {
			player.getPersistentData().putInt("up_gun_bonus_upgrade_picks", pending - 1);
			sendUpgradeChoices(player);
			return;
		}
		// Removing the key, rather than writing 0, brings a later read back to its default of 0.
		player.getPersistentData().remove("up_gun_bonus_upgrade_picks");

		UPGRADE_CHOICES.add(player.getUUID());
		MinecraftServer server = player.getServer();
		// Completing may be the last awaited choice, which starts the next round at once.
		if (server != null && allOnlinePlayersChoseUpgrade(server))
			startRound(server);
	}

	/**
	 * Raises one random owned, non-meta upgrade by one level, chosen only among those below their
	 * max level. Nothing happens when none qualifies.
	 */
	private static void applyJoker(ServerPlayer player) {
		List<GameUpgrade> available = UpgradeRegistry.ALL.stream()
				.filter(upgrade -> !isMetaUpgrade(upgrade.id()) && upgrade.getLevel(player) > 0 && upgrade.getLevel(player) < upgrade.maxLevel()).toList();
		if (available.isEmpty())
			return;
		GameUpgrade selected = available.get(RANDOM.nextInt(available.size()));
		selected.setLevel(player, selected.nextLevel(player));
		player.sendSystemMessage(UpGunText.literal(player, "Joker ameliore : ", "Joker upgraded: ")
				.append(UpgradeRegistry.localizedName(player, selected)).withStyle(ChatFormatting.GOLD));
	}

	/**
	 * Resets one random owned upgrade to level 0, then grants up to two random offerable upgrades.
	 * Meta upgrades and swap_grenade are never removed. Prerequisites are enforced between the
	 * removal and the draw, so upgrades that depended on the removed one are gone before new ones
	 * are picked.
	 */
	private static void applyUpgradeRecycling(ServerPlayer player) {
		List<GameUpgrade> owned = UpgradeRegistry.ALL.stream()
				.filter(upgrade -> !isMetaUpgrade(upgrade.id()) && !"swap_grenade".equals(upgrade.id()) && upgrade.getLevel(player) > 0).toList();
		if (owned.isEmpty())
			return;
		GameUpgrade removed = owned.get(RANDOM.nextInt(owned.size()));
		removed.setLevel(player, 0);
		UpgradeRegistry.enforcePrerequisites(player);
		// The list is copied into an ArrayList because the stream's toList() result cannot be
		// shuffled in place.
		List<GameUpgrade> available = new ArrayList<>(UpgradeRegistry.ALL.stream().filter(upgrade -> !isMetaUpgrade(upgrade.id()) && upgrade.canOffer(player)).toList());
		Collections.shuffle(available, RANDOM);
		List<GameUpgrade> granted = available.stream().limit(2L).toList();
		for (GameUpgrade upgrade : granted) {
			upgrade.applyChoice(player);
			player.sendSystemMessage(UpGunText.literal(player, "Recyclage obtenu : ", "Recycling granted: ")
					.append(UpgradeRegistry.localizedName(player, upgrade)).withStyle(ChatFormatting.GREEN));
		}
		player.sendSystemMessage(UpGunText.literal(player, "Recyclage : ", "Recycled: ").append(UpgradeRegistry.localizedName(player, removed)).withStyle(ChatFormatting.YELLOW));
	}

	/**
	 * The six meta upgrades act on the selection itself. The joker, recycling and second-chance
	 * draws leave them out.
	 */
	private static boolean isMetaUpgrade(String id) {
		return Set.of("joker", "upgrade_recycling", "second_chance", "reserve_card", "specialization", "extra_choice").contains(id);
	}

	/**
	 * Saves one offered upgrade so it heads the next offer list. Allowed once per selection, and
	 * only with the card owned and a charge left. Reserving does not finish the current choice.
	 */
	public static void reserveUpgrade(ServerPlayer player, int index) {
		if (phase != Phase.UPGRADE_SELECTION || UpgradeRegistry.level(player, "reserve_card") <= 0 || player.getPersistentData().getBooleanOr("up_gun_reserved_this_selection", false))
			return;
		// Charges come from the reserve_card pick, and each reservation spends one.
		int charges = player.getPersistentData().getIntOr("up_gun_reserve_charges", 0);
		List<GameUpgrade> offers = UPGRADE_OFFERS.get(player.getUUID());
		if (charges <= 0 || offers == null || index < 0 || index >= offers.size())
			return;
		GameUpgrade selected = offers.get(index);
		player.getPersistentData().putString("up_gun_reserved_upgrade", selected.id());
		player.getPersistentData().putInt("up_gun_reserve_charges", charges - 1);
		player.getPersistentData().putBoolean("up_gun_reserved_this_selection", true);
		UpGunText.send(player, "Carte reservee pour le prochain choix.", "Card reserved for the next choice.", ChatFormatting.GREEN);
	}

	/**
	 * Handles a kill reported by the caller during a round. It costs one life and either schedules
	 * a respawn or eliminates the player. Two ticks after elimination the player is made a clean
	 * spectator, every spectator is re-targeted, and the win condition is checked.
	 */
	public static void eliminate(ServerPlayer elimined, ServerPlayer killer, String weaponName) {
		// RESPAWNING.add returns false while this player's death is already being handled, so
		// double reports are dropped.
		if (phase != Phase.ROUND || !ALIVE.contains(elimined.getUUID()) || !RESPAWNING.add(elimined.getUUID()))
			return;
		MinecraftServer server = elimined.getServer();
		if (server == null)
			return;
		UpGunMatchStats.recordDeath(elimined, killer);
		// Lives never go below 0. For example 3 lives become 2, and 1 becomes 0, which eliminates.
		int remainingLives = Math.max(0, LIVES.getOrDefault(elimined.getUUID(), defaultLives) - 1);
		LIVES.put(elimined.getUUID(), remainingLives);
		// Spectators following the dead player in respawn mode switch to the killer before the
		// player stops being a valid target.
		redirectRespawnSpectators(elimined.getUUID(), killer);
		sendDeathOverlay(elimined, killer, weaponName);
		// Lives remain, so the player stays in ALIVE and the round goes on without a winner check.
		if (remainingLives > 0) {
			scheduleTemporaryRespawn(server, elimined.getUUID(), remainingLives, false, killer);
			return;
		}
		// Removed from ALIVE right away, so the winner check in the delayed task no longer counts
		// this player's side.
		ALIVE.remove(elimined.getUUID());
		UpGunText.broadcast(server, elimined.getScoreboardName() + " est elimine.", elimined.getScoreboardName() + " has been eliminated.", ChatFormatting.RED);
		// The follow-up re-fetches the player by UUID, because the old instance may have been
		// replaced by a respawn or the player may have left.
		UpGunMod.queueServerWork(2, () -> {
			RESPAWNING.remove(elimined.getUUID());
			ServerPlayer current = server.getPlayerList().getPlayer(elimined.getUUID());
			if (current == null)
				return;
			ServerPlayer spectator = ensureCleanSpectator(server, current);
			if (phase == Phase.ROUND)
				setSpectatorMode(spectator, SpectatorMode.ELIMINATED, null);
			reassignSpectators(server);
			checkRoundWinner(server);
		});
	}

	/**
	 * Catches a hit that would kill during a round, before it lands. Returning true means the
	 * manager took over, and false lets normal damage proceed. The player is healed to full
	 * health, but never below 1, and then costs a life like eliminate.
	 */
	public static boolean handleLethalDamage(ServerPlayer player, ServerPlayer killer, String weaponName) {
		if (phase != Phase.ROUND || !ALIVE.contains(player.getUUID()))
			return false;
		// A second lethal hit during the respawn window is swallowed without costing another life.
		if (RESPAWNING.contains(player.getUUID()))
			return true;
		// Lives are read before RESPAWNING.add. The add cannot fail here, because the contains
		// check above already returned.
		int lives = LIVES.getOrDefault(player.getUUID(), defaultLives);
		if (!RESPAWNING.add(player.getUUID()))
			return true;
		UpGunMatchStats.recordDeath(player, killer);
		int remainingLives = Math.max(0, lives - 1);
		LIVES.put(player.getUUID(), remainingLives);
		redirectRespawnSpectators(player.getUUID(), killer);
		sendDeathOverlay(player, killer, weaponName);
		// Healing keeps the player alive, so later steps do not need a vanilla death and respawn.
		player.setHealth(Math.max(1.0F, player.getMaxHealth()));
		MinecraftServer server = player.getServer();
		if (server == null)
			return true;
		// With lives left, the spectator switch runs at once (fromLethalDamage is true) rather
		// than after a delay.
		if (remainingLives > 0) {
			scheduleTemporaryRespawn(server, player.getUUID(), remainingLives, true, killer);
			return true;
		}
		ALIVE.remove(player.getUUID());
		UpGunText.broadcast(server, player.getScoreboardName() + " est elimine.", player.getScoreboardName() + " has been eliminated.", ChatFormatting.RED);
		UUID uuid = player.getUUID();
		// A one-tick delay, against two in eliminate. The task heals again before the spectator
		// switch in case health dropped in between.
		UpGunMod.queueServerWork(1, () -> {
			RESPAWNING.remove(uuid);
			ServerPlayer current = server.getPlayerList().getPlayer(uuid);
			if (current == null)
				return;
			current.setHealth(Math.max(1.0F, current.getMaxHealth()));
			ServerPlayer spectator = ensureCleanSpectator(server, current);
			if (phase == Phase.ROUND)
				setSpectatorMode(spectator, SpectatorMode.ELIMINATED, null);
			reassignSpectators(server);
			checkRoundWinner(server);
		});
		return true;
	}

	/**
	 * Sends the death title to the victim. A self-kill or a missing killer shows "You died", and a
	 * blank weapon name gives an empty subtitle. The last value, 60, is passed to the client
	 * overlay as its duration.
	 */
	private static void sendDeathOverlay(ServerPlayer victim, ServerPlayer killer, String weaponName) {
		String title;
		if (killer == null || killer.getUUID().equals(victim.getUUID()))
			title = UpGunText.text(victim, "Tu es mort", "You died");
		else
			title = UpGunText.text(victim, killer.getScoreboardName() + " t'a tue", killer.getScoreboardName() + " killed you");

		String subtitle = weaponName == null || weaponName.isBlank() ? "" : UpGunText.text(victim, "avec " + weaponName, "with " + weaponName);
		PacketDistributor.sendToPlayer(victim, new CombatOverlayPayload(title, subtitle, 60));
	}

	/**
	 * Announces the lost life, then runs two steps: the switch to a respawn spectator view of the
	 * killer, and the real respawn 60 ticks later, which matches the "3 s" in the message. The
	 * count shows remaining/default, for example 2/3 after the first death with 3 lives.
	 */
	private static void scheduleTemporaryRespawn(MinecraftServer server, UUID uuid, int remainingLives, boolean fromLethalDamage, ServerPlayer killer) {
		ServerPlayer player = server.getPlayerList().getPlayer(uuid);
		String name = player == null ? "Un joueur" : player.getScoreboardName();
		String englishName = player == null ? "A player" : player.getScoreboardName();
		UpGunText.broadcast(server,
				name + " perd une vie (" + remainingLives + "/" + defaultLives + "). Respawn dans 3 s.",
				englishName + " lost a life (" + remainingLives + "/" + defaultLives + "). Respawn in 3 s.", ChatFormatting.YELLOW);
		// The spectate step stops if the round ended or the player already came back, since
		// RESPAWNING would then no longer hold them.
		Runnable spectate = () -> {
			ServerPlayer current = server.getPlayerList().getPlayer(uuid);
			if (current == null || phase != Phase.ROUND || !RESPAWNING.contains(uuid))
				return;
			ServerPlayer spectator = ensureCleanSpectator(server, current);
			UUID preferredTarget = killer == null || killer.getUUID().equals(uuid) ? null : killer.getUUID();
			setSpectatorMode(spectator, SpectatorMode.RESPAWNING, preferredTarget);
			reassignSpectators(server);
		};
		// After lethal damage the player is alive, so the switch can run now. The eliminate path
		// waits two ticks instead.
		if (fromLethalDamage)
			spectate.run();
		else
			UpGunMod.queueServerWork(2, spectate);
		// The respawn is queued from now, so the delayed spectate step still lands well inside the
		// 60-tick window.
		UpGunMod.queueServerWork(60, () -> respawnForRound(server, uuid));
	}

	public static int defaultLives() {
		return defaultLives;
	}

	/**
	 * Changes lives per round and keeps the number of lives each player has already lost. For
	 * example, with an old default of 3, a player on 1 has lost 2, so a new default of 5 gives 3
	 * and a new default of 2 gives 0. The new default is at least 1.
	 */
	public static void setDefaultLives(MinecraftServer server, int lives) {
		int oldDefault = defaultLives;
		defaultLives = Math.max(1, lives);
		// Map.Entry.setValue writes through to LIVES, so no extra put is needed.
		for (Map.Entry<UUID, Integer> entry : LIVES.entrySet()) {
			int lostLives = Math.max(0, oldDefault - entry.getValue());
			entry.setValue(Math.max(0, defaultLives - lostLives));
		}
		UpGunText.broadcast(server, "Nombre de vies par manche : " + defaultLives, "Lives per round: " + defaultLives, ChatFormatting.GOLD);
	}

	public static int maxRounds() {
		return maxRounds;
	}

	/**
	 * Changes the game length, with a minimum of 1. In a by-round time mode, once a round has run
	 * and more remain, the time schedule is re-anchored at the current overworld time so the
	 * remaining rounds still end at the mode's end time.
	 */
	public static void setMaxRounds(MinecraftServer server, int rounds) {
		maxRounds = Math.max(1, rounds);
		if (phase != Phase.IDLE && activeTimeMode.progressesByRound && round > 0 && maxRounds > round)
			activeTimeSchedule = TimeSchedule.fromCurrent(server, activeTimeMode, round, maxRounds);
		UpGunText.broadcast(server,
				"La partie dure " + maxRounds + " manche(s), donc " + maxRounds + " choix d'amelioration au total.",
				"The game lasts " + maxRounds + " round(s), so " + maxRounds + " upgrade choice(s) total.", ChatFormatting.GOLD);
	}

	/**
	 * Sets the time mode for the next game and for /ug start restarts. While a game runs, only the
	 * schedule changes and nothing in the world moves. When idle, the daylight rule is switched at
	 * once: on for START, off for every other mode.
	 */
	public static void setTimeMode(MinecraftServer server, String modeName) {
		TimeMode mode = TimeMode.fromCommand(modeName);
		if (mode == null) {
			UpGunText.broadcast(server, "Mode de temps inconnu : " + modeName, "Unknown time mode: " + modeName, ChatFormatting.RED);
			return;
		}
		configuredTimeMode = mode;
		lastTimeMode = mode;
		if (phase != Phase.IDLE) {
			UpGunText.broadcast(server, "Temps Up Gun : mode " + mode.commandName + " programme pour la prochaine partie.",
					"Up Gun time: " + mode.commandName + " mode scheduled for the next game.", ChatFormatting.GOLD);
			return;
		}
		if (mode == TimeMode.START) {
			setDaylightCycle(server, true);
			UpGunText.broadcast(server, "Temps Up Gun : cycle naturel active.", "Up Gun time: natural cycle enabled.", ChatFormatting.GOLD);
		} else if (mode == TimeMode.STOP) {
			setDaylightCycle(server, false);
			UpGunText.broadcast(server, "Temps Up Gun : cycle naturel stoppe.", "Up Gun time: natural cycle stopped.", ChatFormatting.GOLD);
		} else {
			setDaylightCycle(server, false);
			UpGunText.broadcast(server, "Temps Up Gun : mode " + mode.commandName + " par manche.",
					"Up Gun time: " + mode.commandName + " mode by round.", ChatFormatting.GOLD);
		}
	}

	public static int lives(ServerPlayer player) {
		return LIVES.getOrDefault(player.getUUID(), defaultLives);
	}

	/**
	 * Cleans up after a disconnect according to the phase. In a round, an alive player counts as
	 * eliminated and the winner is re-checked. In the lobby, all membership is dropped and the
	 * lobby re-evaluated. During upgrade selection the player no longer blocks the start.
	 * Spectator bookkeeping is always removed.
	 */
	public static void handleLogout(ServerPlayer player) {
		MinecraftServer server = player.getServer();
		if (server == null)
			return;
		// ALIVE.remove returns false for players already out, so their logout never triggers a
		// winner check.
		if (phase == Phase.ROUND && ALIVE.remove(player.getUUID())) {
			redirectRespawnSpectators(player.getUUID(), null);
			server.execute(() -> {
				reassignSpectators(server);
				checkRoundWinner(server);
			});
		} else if (isLobbyPhase()) {
			// Removing the player from every lobby set means tryFinishLobby no longer waits for
			// them, and all ready flags are cleared.
			UUID uuid = player.getUUID();
			LOBBY_ELIGIBLE.remove(uuid);
			LOBBY_RESPONDED.remove(uuid);
			PARTICIPANTS.remove(uuid);
			READY_PLAYERS.remove(uuid);
			removeLobbyTeam(player);
			READY_PLAYERS.clear();
			server.execute(() -> {
				tryFinishLobby(server);
				syncLobby(server);
			});
		} else if (phase == Phase.UPGRADE_SELECTION) {
			// onlineParticipants skips the departed player, so the remaining choices may now be
			// complete.
			server.execute(() -> {
				if (allOnlinePlayersChoseUpgrade(server))
					startRound(server);
			});
		}
		SPECTATOR_TARGETS.remove(player.getUUID());
		SPECTATOR_MODES.remove(player.getUUID());
	}

	/**
	 * Puts a joining player in the state the current phase needs. When idle, the player is reset
	 * without losing items and gets the start buttons. In the lobby, a kicked player stays a
	 * spectator and anyone else is re-prompted as a new entrant. During a game, participants wait
	 * as spectators and everyone else is a late spectator at the arena center.
	 */
	public static void handleLogin(ServerPlayer player) {
		MinecraftServer server = player.getServer();
		if (server == null)
			return;
		if (phase == Phase.IDLE) {
			resetPlayerStateForLobby(player, false);
			sendStartHelpMessage(player);
		} else if (isLobbyPhase()) {
			// Kicked players rejoin as FULL spectators and are not made lobby-eligible again.
			if (KICKED_PLAYERS.contains(player.getUUID())) {
				player.setCamera(player);
				player.setGameMode(GameType.SPECTATOR);
				setSpectatorMode(player, SpectatorMode.FULL, null);
				PacketDistributor.sendToPlayer(player, new LobbyClosePayload(UpGunText.text(player, "Tu as ete place en spectateur par un administrateur.", "An administrator placed you in spectator mode.")));
				return;
			}
			// A rejoining player must answer the role prompt again, and every ready flag is
			// cleared because the roster may change.
			LOBBY_ELIGIBLE.add(player.getUUID());
			LOBBY_RESPONDED.remove(player.getUUID());
			PARTICIPANTS.remove(player.getUUID());
			READY_PLAYERS.clear();
			removeLobbyTeam(player);
			resetPlayerForLobby(player);
			PacketDistributor.sendToPlayer(player, LobbyRolePromptPayload.INSTANCE);
			syncLobby(server);
		} else if (phase == Phase.ROUND || phase == Phase.ROUND_END || phase == Phase.UPGRADE_SELECTION) {
			player.setCamera(player);
			player.setGameMode(GameType.SPECTATOR);
			// Returning participants lose their inventory. In a round, a player still in ALIVE
			// gets the respawn view and anyone else the eliminated view.
			if (PARTICIPANTS.contains(player.getUUID())) {
				player.getInventory().clearContent();
				if (phase == Phase.ROUND && ALIVE.contains(player.getUUID())) {
					setSpectatorMode(player, SpectatorMode.RESPAWNING, null);
				} else if (phase == Phase.ROUND) {
					setSpectatorMode(player, SpectatorMode.ELIMINATED, null);
				} else {
					clearSpectatorMode(player);
				}
			} else {
				LATE_SPECTATORS.add(player.getUUID());
				moveSpectatorToArenaCenter(player);
				setSpectatorMode(player, SpectatorMode.FULL, null);
			}
			UpGunText.send(player, "Partie en cours : tu rejoins en spectateur jusqu'a la prochaine partie.", "Game in progress: you join as spectator until the next game.", ChatFormatting.YELLOW);
			// The offers are rebuilt on rejoin, because UPGRADE_OFFERS may still hold the old ones
			// or none at all.
			if (phase == Phase.UPGRADE_SELECTION && PARTICIPANTS.contains(player.getUUID()))
				sendUpgradeChoices(player);
		}
	}

	public static boolean isRoundActive() {
		return phase == Phase.ROUND;
	}

	public static boolean isGameRunning() {
		return phase != Phase.IDLE;
	}

	public static boolean isFreeForAll() {
		return freeForAll;
	}

	/**
	 * Stops the game and puts every online player back in adventure mode at the world spawn.
	 * Queued work is cancelled, all per-game sets are cleared and the daylight rules are restored.
	 * The saved roster, chosen teams and arena center are kept, so /ug start can still restart.
	 */
	public static void endGame(MinecraftServer server) {
		// Cancelled first so that no queued respawn or round ending runs after the reset.
		UpGunMod.clearQueuedServerWork();
		phase = Phase.IDLE;
		waitingForNewTeamName = null;
		freeForAll = false;
		ALIVE.clear();
		RESPAWNING.clear();
		SPECTATOR_MODES.clear();
		SPECTATOR_TARGETS.clear();
		FREE_SPECTATOR_CAMERAS.clear();
		LIVES.clear();
		UPGRADE_CHOICES.clear();
		UPGRADE_OFFERS.clear();
		PARTICIPANTS.clear();
		TEAM_DISPLAY_NAMES.clear();
		LOBBY_ELIGIBLE.clear();
		LOBBY_RESPONDED.clear();
		READY_PLAYERS.clear();
		KICKED_PLAYERS.clear();
		SPAWN_POINTS.clear();
		ROUND_SPAWNS.clear();
		roundStartCountdownActive = false;
		pendingConfirmPlayer = null;
		pendingAction = PendingAction.NONE;
		// Removes projectiles, item drops and clones while the phase is already IDLE.
		cleanupRoundEntities(server);
		UpGunWorldEffects.clearTemporaryFires(server);
		restoreDaylightCycleRules(server);
		// Each player gets an empty lobby-close payload, loses every upgrade level and ability,
		// and then gets the lobby attributes.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			PacketDistributor.sendToPlayer(player, new LobbyClosePayload(""));
			clearPlayerGameLoadout(player);
			resetPlayerForLobby(player);
			player.setGameMode(GameType.ADVENTURE);
			teleportToWorldSpawn(server, player);
		}
		UpGunText.broadcast(server, "Partie Up Gun arretee.", "Up Gun game stopped.", ChatFormatting.GOLD);
	}

	/**
	 * Moves a player to the overworld's shared spawn, facing its spawn angle. Inside the overworld
	 * the entity is moved in place. From another dimension a TeleportTransition is used, and its
	 * returned player instance is kept, or the old one if none came back.
	 */
	public static void teleportToWorldSpawn(MinecraftServer server, ServerPlayer player) {
		ServerLevel overworld = server.overworld();
		BlockPos spawn = overworld.getSharedSpawnPos();
		Vec3 destination = Vec3.atBottomCenterOf(spawn);
		float yaw = overworld.getSharedSpawnAngle();
		ServerPlayer teleported;
		if (player.level() == overworld) {
			player.teleportTo(destination.x, destination.y, destination.z);
			player.setYRot(yaw);
			player.setXRot(0.0F);
			teleported = player;
		} else {
			ServerPlayer teleportedPlayer = player.teleport(new TeleportTransition(overworld, destination, Vec3.ZERO, yaw, 0.0F, TeleportTransition.DO_NOTHING));
			teleported = teleportedPlayer == null ? player : teleportedPlayer;
		}
		teleported.setCamera(teleported);
		teleported.fallDistance = 0.0;
		teleported.setDeltaMovement(Vec3.ZERO);
	}

	/**
	 * Called every server tick. During a round only the spectator cameras are maintained. In the
	 * lobby the state is re-sent every 10 ticks, twice a second at 20 ticks per second.
	 */
	public static void tick(MinecraftServer server) {
		if (phase == Phase.ROUND) {
			maintainSpectatorCameras(server);
			return;
		}
		if (isLobbyPhase() && server.getTickCount() % 10 == 0)
			syncLobby(server);
	}

	private static boolean isLobbyPhase() {
		return phase == Phase.PARTICIPATION_SELECTION || phase == Phase.TEAM_SELECTION;
	}

	/**
	 * A player may use the team screen only if they are eligible, answered, chose to play and are
	 * not kicked, and only while the lobby is open.
	 */
	private static boolean canUseTeamLobby(ServerPlayer player) {
		UUID uuid = player.getUUID();
		return isLobbyPhase() && LOBBY_ELIGIBLE.contains(uuid) && LOBBY_RESPONDED.contains(uuid) && PARTICIPANTS.contains(uuid) && !KICKED_PLAYERS.contains(uuid);
	}

	/**
	 * Advances the lobby once every online, non-kicked eligible player has answered. With no
	 * participants the game is cancelled. In the first participation phase, one participant is put
	 * on blue and two are split blue then red in join order. Any other count moves to
	 * TEAM_SELECTION, which finishes once every participant has a team and is ready.
	 */
	private static void tryFinishLobby(MinecraftServer server) {
		if (!isLobbyPhase())
			return;
		boolean initialParticipationPhase = phase == Phase.PARTICIPATION_SELECTION;
		// Offline and kicked players are left out, so a disconnect or kick never blocks the lobby.
		Set<UUID> required = LOBBY_ELIGIBLE.stream()
				.filter(uuid -> server.getPlayerList().getPlayer(uuid) != null)
				.filter(uuid -> !KICKED_PLAYERS.contains(uuid))
				.collect(Collectors.toSet());
		if (!LOBBY_RESPONDED.containsAll(required))
			return;
		List<ServerPlayer> participants = onlineParticipants(server);
		if (participants.isEmpty()) {
			UpGunText.broadcast(server, "Aucun joueur ne participe : la partie est annulee.", "No players joined: the game is cancelled.", ChatFormatting.RED);
			endGame(server);
			return;
		}
		// The solo and 1v1 shortcuts apply only before TEAM_SELECTION. Once three players were in
		// the lobby, dropping to two no longer triggers auto-assignment.
		if (initialParticipationPhase && participants.size() == 1) {
			PlayerTeam blue = server.getScoreboard().getPlayerTeam("upgun_bleu");
			if (blue != null)
				assignPlayerToTeam(participants.getFirst(), blue);
			finishTeamSelection(server);
			return;
		}
		// If either default team is missing, the method returns without advancing. The next lobby
		// event tries again.
		if (initialParticipationPhase && participants.size() == 2) {
			PlayerTeam blue = server.getScoreboard().getPlayerTeam("upgun_bleu");
			PlayerTeam red = server.getScoreboard().getPlayerTeam("upgun_rouge");
			if (blue != null && red != null) {
				assignPlayerToTeam(participants.get(0), blue);
				assignPlayerToTeam(participants.get(1), red);
				UpGunText.broadcast(server, "1v1 detecte : equipes assignees automatiquement.", "1v1 detected: teams assigned automatically.", ChatFormatting.GOLD);
				finishTeamSelection(server);
			}
			return;
		}
		// Set every time this path runs, so the shortcut checks above are skipped from now on.
		phase = Phase.TEAM_SELECTION;
		if (participants.stream().allMatch(player -> CHOSEN_TEAMS.containsKey(player.getUUID()) && READY_PLAYERS.contains(player.getUUID())))
			finishTeamSelection(server);
	}

	/**
	 * Pushes the lobby to each online eligible player. Unanswered players get the role prompt
	 * again, spectators get nothing, and participants get the team view. Called every 10 ticks, it
	 * also re-sends prompts that were closed.
	 */
	private static void syncLobby(MinecraftServer server) {
		if (!isLobbyPhase())
			return;
		for (UUID uuid : LOBBY_ELIGIBLE) {
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			if (player == null || KICKED_PLAYERS.contains(uuid))
				continue;
			if (!LOBBY_RESPONDED.contains(uuid)) {
				PacketDistributor.sendToPlayer(player, LobbyRolePromptPayload.INSTANCE);
				continue;
			}
			if (!PARTICIPANTS.contains(uuid))
				continue;
			sendLobbyState(player);
		}
	}

	/**
	 * Builds one participant's lobby snapshot. It lists the named teams (blue, red and created
	 * ones), the free-for-all players, the spectators, the count of unanswered players, the ready
	 * count and the viewer's own team and ready flag. Solo teams are left out of the team list and
	 * shown as single players.
	 */
	private static void sendLobbyState(ServerPlayer viewer) {
		MinecraftServer server = viewer.getServer();
		if (server == null || !canUseTeamLobby(viewer))
			return;
		List<LobbyStatePayload.TeamView> teams = new ArrayList<>();
		List<LobbyStatePayload.MemberView> soloPlayers = new ArrayList<>();
		for (PlayerTeam team : server.getScoreboard().getPlayerTeams()) {
			// Solo teams have the prefix too, so they are excluded here by their longer prefix.
			if (team.getName().startsWith("upgun_") && !team.getName().startsWith("upgun_solo_"))
				teams.add(new LobbyStatePayload.TeamView(team.getName(), displayTeamName(team.getName(), viewer), lobbyMembers(server, team.getName())));
		}
		// Sorted by team id, ignoring case, so the order is stable between updates.
		teams.sort(Comparator.comparing(LobbyStatePayload.TeamView::name, String.CASE_INSENSITIVE_ORDER));
		for (ServerPlayer player : onlineParticipants(server)) {
			String teamName = CHOSEN_TEAMS.getOrDefault(player.getUUID(), "");
			if (teamName.startsWith("upgun_solo_"))
				soloPlayers.add(new LobbyStatePayload.MemberView(player.getScoreboardName(), READY_PLAYERS.contains(player.getUUID())));
		}
		// Spectators are everyone kicked plus everyone who answered "spectate". Unanswered players
		// are only counted, not named.
		List<String> spectators = new ArrayList<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			UUID uuid = player.getUUID();
			if (KICKED_PLAYERS.contains(uuid) || (LOBBY_RESPONDED.contains(uuid) && !PARTICIPANTS.contains(uuid)))
				spectators.add(player.getScoreboardName());
		}
		int pending = (int) LOBBY_ELIGIBLE.stream()
				.filter(uuid -> server.getPlayerList().getPlayer(uuid) != null)
				.filter(uuid -> !KICKED_PLAYERS.contains(uuid) && !LOBBY_RESPONDED.contains(uuid))
				.count();
		// Counted over PARTICIPANTS, so offline participants who were ready are included.
		int ready = (int) PARTICIPANTS.stream().filter(READY_PLAYERS::contains).count();
		PacketDistributor.sendToPlayer(viewer, new LobbyStatePayload(teams, soloPlayers, spectators, CHOSEN_TEAMS.getOrDefault(viewer.getUUID(), ""),
				READY_PLAYERS.contains(viewer.getUUID()), pending, ready, PARTICIPANTS.size()));
	}

	/**
	 * Returns the online participants on one team as an immutable list sorted by name, each with
	 * their ready flag.
	 */
	private static List<LobbyStatePayload.MemberView> lobbyMembers(MinecraftServer server, String teamName) {
		List<LobbyStatePayload.MemberView> members = new ArrayList<>();
		for (ServerPlayer player : onlineParticipants(server)) {
			if (teamName.equals(CHOSEN_TEAMS.get(player.getUUID())))
				members.add(new LobbyStatePayload.MemberView(player.getScoreboardName(), READY_PLAYERS.contains(player.getUUID())));
		}
		members.sort(Comparator.comparing(LobbyStatePayload.MemberView::name, String.CASE_INSENSITIVE_ORDER));
		return List.copyOf(members);
	}

	/**
	 * Blue and red get fixed localized names. Other teams show their stored label, or else the id
	 * without the prefix; for example "upgun_wolves" shows as "wolves".
	 */
	private static String displayTeamName(String teamName, ServerPlayer viewer) {
		return switch (teamName) {
			case "upgun_bleu" -> UpGunText.text(viewer, "Equipe bleue", "Blue team");
			case "upgun_rouge" -> UpGunText.text(viewer, "Equipe rouge", "Red team");
			default -> TEAM_DISPLAY_NAMES.getOrDefault(teamName, teamName.startsWith("upgun_") ? teamName.substring("upgun_".length()) : teamName);
		};
	}

	/**
	 * Clears the player's team both in the game's map and on the scoreboard, then deletes any
	 * lobby team left empty.
	 */
	private static void removeLobbyTeam(ServerPlayer player) {
		CHOSEN_TEAMS.remove(player.getUUID());
		player.getScoreboard().removePlayerFromTeam(player.getScoreboardName());
		cleanupEmptyLobbyTeams(player.getScoreboard());
	}

	/**
	 * Deletes every empty team with the mod prefix, together with its label. Blue and red are
	 * always kept. The copy avoids changing the scoreboard's collection while iterating over it.
	 */
	private static void cleanupEmptyLobbyTeams(Scoreboard scoreboard) {
		for (PlayerTeam team : new ArrayList<>(scoreboard.getPlayerTeams())) {
			String name = team.getName();
			if (!name.startsWith("upgun_") || name.equals("upgun_bleu") || name.equals("upgun_rouge") || !team.getPlayers().isEmpty())
				continue;
			TEAM_DISPLAY_NAMES.remove(name);
			scoreboard.removePlayerTeam(team);
		}
	}

	/**
	 * Makes a player a permanent spectator for this game. They are removed from every lobby and
	 * round set and from their team, and the game then advances as if they had left. The game ends
	 * when no participants remain outside the lobby. Returns false when idle or already kicked.
	 */
	public static boolean kickFromGame(ServerPlayer admin, ServerPlayer target) {
		MinecraftServer server = admin.getServer();
		if (server == null || phase == Phase.IDLE) {
			UpGunText.send(admin, "Aucune partie Up Gun active.", "No active Up Gun game.", ChatFormatting.RED);
			return false;
		}
		UUID uuid = target.getUUID();
		if (KICKED_PLAYERS.contains(uuid)) {
			UpGunText.send(admin, target.getScoreboardName() + " est deja exclu.", target.getScoreboardName() + " is already excluded.", ChatFormatting.RED);
			return false;
		}
		// Added to KICKED first, so the tryFinishLobby and syncLobby calls below already skip this
		// player.
		KICKED_PLAYERS.add(uuid);
		LOBBY_ELIGIBLE.remove(uuid);
		LOBBY_RESPONDED.remove(uuid);
		PARTICIPANTS.remove(uuid);
		READY_PLAYERS.remove(uuid);
		READY_PLAYERS.clear();
		ALIVE.remove(uuid);
		RESPAWNING.remove(uuid);
		LIVES.remove(uuid);
		UPGRADE_CHOICES.remove(uuid);
		UPGRADE_OFFERS.remove(uuid);
		removeLobbyTeam(target);
		LATE_SPECTATORS.add(uuid);
		target.setCamera(target);
		target.setGameMode(GameType.SPECTATOR);
		redirectRespawnSpectators(uuid, null);
		setSpectatorMode(target, SpectatorMode.FULL, null);
		PacketDistributor.sendToPlayer(target, new LobbyClosePayload(UpGunText.text(target, "Vous avez ete mis en spectateur par un administrateur.", "An administrator moved you to spectator mode.")));
		UpGunText.send(target, "Vous avez ete mis en spectateur par un administrateur.", "An administrator moved you to spectator mode.", ChatFormatting.RED);
		UpGunText.send(admin, target.getScoreboardName() + " a ete retire de la partie.", target.getScoreboardName() + " was removed from the game.", ChatFormatting.GREEN);
		// In the lobby an empty roster is handled by tryFinishLobby, which announces the
		// cancellation before ending the game.
		if (PARTICIPANTS.isEmpty() && !isLobbyPhase()) {
			endGame(server);
			return true;
		}
		// The round case uses server.execute like logout. The upgrade case checks at once and may
		// start the round, since the kicked player no longer blocks it.
		if (isLobbyPhase()) {
			tryFinishLobby(server);
			syncLobby(server);
		} else if (phase == Phase.ROUND) {
			server.execute(() -> {
				reassignSpectators(server);
				checkRoundWinner(server);
			});
		} else if (phase == Phase.UPGRADE_SELECTION && allOnlinePlayersChoseUpgrade(server)) {
			startRound(server);
		}
		return true;
	}

	/**
	 * Lifts a kick. In the lobby the player is eligible again and re-prompted. Once the game has
	 * moved past the lobby, the player stays a spectator until the next game. The kick flag is
	 * removed in the guard itself, so only a kicked player gets past it.
	 */
	public static boolean unkickFromGame(ServerPlayer admin, ServerPlayer target) {
		MinecraftServer server = admin.getServer();
		if (server == null || !KICKED_PLAYERS.remove(target.getUUID())) {
			UpGunText.send(admin, target.getScoreboardName() + " n'est pas exclu.", target.getScoreboardName() + " is not excluded.", ChatFormatting.RED);
			return false;
		}
		UUID uuid = target.getUUID();
		if (isLobbyPhase()) {
			LATE_SPECTATORS.remove(uuid);
			LOBBY_ELIGIBLE.add(uuid);
			LOBBY_RESPONDED.remove(uuid);
			PARTICIPANTS.remove(uuid);
			READY_PLAYERS.clear();
			resetPlayerForLobby(target);
			PacketDistributor.sendToPlayer(target, LobbyRolePromptPayload.INSTANCE);
			syncLobby(server);
			UpGunText.send(target, "Vous pouvez de nouveau choisir votre role.", "You can choose your role again.", ChatFormatting.GREEN);
		} else {
			LATE_SPECTATORS.add(uuid);
			UpGunText.send(target, "Exclusion retiree. La partie ayant commence, vous restez spectateur jusqu'au prochain /ug new.",
					"Exclusion removed. Since the game has started, you remain a spectator until the next /ug new.", ChatFormatting.YELLOW);
		}
		UpGunText.send(admin, target.getScoreboardName() + " n'est plus exclu.", target.getScoreboardName() + " is no longer excluded.", ChatFormatting.GREEN);
		return true;
	}

	/**
	 * Closes the lobby. Free-for-all is set when the participants hold at most one distinct team
	 * or are all on solo teams. Outside the all-solo case, each player is then moved to their own
	 * solo team. The roster is saved for restarts, lobby screens are closed, spawns are scanned
	 * and the first upgrade pick starts.
	 */
	private static void finishTeamSelection(MinecraftServer server) {
		if (PARTICIPANTS.isEmpty())
			return;
		// Counts the distinct teams among participants. Participants without a team add nothing.
		Set<String> teams = PARTICIPANTS.stream().map(CHOSEN_TEAMS::get).filter(Objects::nonNull).collect(Collectors.toSet());
		boolean allSolo = PARTICIPANTS.stream().allMatch(uuid -> CHOSEN_TEAMS.getOrDefault(uuid, "").startsWith("upgun_solo_"));
		// For example, three players who all joined blue give one team, which means free-for-all.
		// A blue and a red player give two teams, which means team mode.
		freeForAll = teams.size() <= 1 || allSolo;
		if (freeForAll) {
			// In this case everyone, including a lone solo player, gets a solo team named
			// "upgun_solo_" plus 10 hex digits of their UUID. That name is longer than the ids the
			// lobby's solo action creates.
			if (!allSolo) {
				Scoreboard scoreboard = server.getScoreboard();
				for (ServerPlayer player : onlineParticipants(server)) {
					scoreboard.removePlayerFromTeam(player.getScoreboardName());
					PlayerTeam solo = createTeam(scoreboard, "upgun_solo_" + player.getUUID().toString()
							.replace("-", "").substring(0, 10));
					scoreboard.addPlayerToTeam(player.getScoreboardName(), solo);
					CHOSEN_TEAMS.put(player.getUUID(), solo.getName());
				}
			}
			if (PARTICIPANTS.size() > 1) {
				if (allSolo)
					UpGunText.broadcast(server, "Mode chacun pour soi active.", "Free-for-all mode enabled.", ChatFormatting.RED);
				else
					UpGunText.broadcast(server, "Tous les joueurs ont choisi la meme equipe : chacun pour soi !", "All players chose the same team: free for all!", ChatFormatting.RED);
			}
		}
		// Saved before the round starts, so /ug start repeats exactly these teams and settings.
		saveCurrentLobbyForRestart();
		for (ServerPlayer player : server.getPlayerList().getPlayers())
			PacketDistributor.sendToPlayer(player, new LobbyClosePayload(""));
		refreshSpawnPoints(server);
		startInitialUpgradeSelection(server);
	}

	/**
	 * Snapshots the participants, their teams, the labels and the settings for restartLastGame.
	 * Participants without a team are kept in the roster but have no team entry.
	 */
	private static void saveCurrentLobbyForRestart() {
		LAST_PARTICIPANTS.clear();
		LAST_PARTICIPANTS.addAll(PARTICIPANTS);
		LAST_CHOSEN_TEAMS.clear();
		for (UUID uuid : PARTICIPANTS) {
			String team = CHOSEN_TEAMS.get(uuid);
			if (team != null)
				LAST_CHOSEN_TEAMS.put(uuid, team);
		}
		LAST_TEAM_DISPLAY_NAMES.clear();
		LAST_TEAM_DISPLAY_NAMES.putAll(TEAM_DISPLAY_NAMES);
		lastFreeForAll = freeForAll;
		lastMaxRounds = maxRounds;
		lastDefaultLives = defaultLives;
		lastTimeMode = configuredTimeMode;
		// An empty roster leaves the flag false, so /ug start keeps refusing.
		hasSavedLobby = !LAST_PARTICIPANTS.isEmpty();
	}

	/**
	 * Starts the next round. Round state is reset, spawns are assigned before anyone is placed,
	 * the round time is set, stray entities are removed, and each online participant gets full
	 * lives and a fresh loadout. Online spectators who are not participants get the FULL view. If
	 * sides had to share a spawn point, a countdown locks damage.
	 */
	private static void startRound(MinecraftServer server) {
		phase = Phase.ROUND;
		roundStartCountdownActive = false;
		round++;
		ALIVE.clear();
		RESPAWNING.clear();
		LIVES.clear();
		UPGRADE_CHOICES.clear();
		UPGRADE_OFFERS.clear();
		// The initial selection and restartLastGame scan early. This covers any path that reaches
		// a round without a scan.
		if (!spawnPointsScanned)
			refreshSpawnPoints(server);
		// Must run before setupRoundPlayer, because teleportToRespawn reads ROUND_SPAWNS when it
		// is not a safe respawn.
		boolean assignedSharedEnemySpawn = assignRoundSpawnPoints(server);
		applyRoundTime(server);
		cleanupRoundEntities(server);
		// Players who went offline during the upgrade pick are left out. They get no ALIVE or
		// LIVES entry this round.
		for (ServerPlayer player : onlineParticipants(server)) {
			UpgradeRegistry.enforcePrerequisites(player);
			ALIVE.add(player.getUUID());
			LIVES.put(player.getUUID(), defaultLives);
			setupRoundPlayer(server, player);
		}
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (!PARTICIPANTS.contains(player.getUUID()) && player.isSpectator())
				setSpectatorMode(player, SpectatorMode.FULL, null);
		}
		UpGunText.broadcast(server, recipient -> UpGunText.literal(recipient, "Manche " + round + " !", "Round " + round + " !")
				.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
		// Returns true only when there were more sides than spawn points.
		if (assignedSharedEnemySpawn)
			startSharedSpawnCountdown(server);
	}

	// Enemies share a spawn point: damage stays locked while a title countdown runs.
	private static void startSharedSpawnCountdown(MinecraftServer server) {
		// Starts the lock before any title is sent. The per-second tasks and the release task each
		// check it, so ending the round or starting a new one cancels them.
		roundStartCountdownActive = true;
		for (int second = SHARED_SPAWN_COUNTDOWN_SECONDS; second >= 1; second--) {
			int displayedSecond = second;
			// Second 10 has a delay of 0 and second 1 a delay of 180 ticks. The release task at
			// 200 ticks follows the last title.
			int delayTicks = (SHARED_SPAWN_COUNTDOWN_SECONDS - second) * 20;
			UpGunMod.queueServerWork(delayTicks, () -> {
				// Checks both the phase and the flag. A round that ended early, or a later round,
				// sets the flag back, so stale title tasks do nothing.
				if (phase != Phase.ROUND || !roundStartCountdownActive)
					return;
				for (ServerPlayer player : server.getPlayerList().getPlayers()) {
					player.connection.send(new ClientboundSetTitlesAnimationPacket(0, 25, 0));
					player.connection.send(new ClientboundSetTitleTextPacket(
							net.minecraft.network.chat.Component.literal(Integer.toString(displayedSecond))
									.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
				}
			});
		}
		// Clears the flag, restarts every participant's shield decay clock from now and clears all
		// titles.
		UpGunMod.queueServerWork(SHARED_SPAWN_COUNTDOWN_SECONDS * 20, () -> {
			if (phase != Phase.ROUND || !roundStartCountdownActive)
				return;
			roundStartCountdownActive = false;
			// tickSpawnShield holds the shield full while damage is locked. Setting the next decay
			// time here starts the decay from the moment the lock lifts.
			for (ServerPlayer player : onlineParticipants(server))
				player.getPersistentData().putLong(SPAWN_SHIELD_DECAY_KEY, player.level().getGameTime() + SPAWN_SHIELD_DECAY_TICKS);
			for (ServerPlayer player : server.getPlayerList().getPlayers())
				player.connection.send(new ClientboundClearTitlesPacket(true));
		});
	}

	/**
	 * Rebuilds the upgrade-driven items. It removes every copy of each managed item, then adds one
	 * knife (the throwing knife with that upgrade, otherwise the plain one) plus one of each owned
	 * extra. Running it twice gives the same inventory.
	 */
	public static void syncUpgradeItems(ServerPlayer player) {
		removeAll(player, UpGunModItems.KNIFE.get());
		removeAll(player, UpGunModItems.THROWING_KNIFE.get());
		removeAll(player, UpGunModItems.AUTO_REPAIR.get());
		removeAll(player, UpGunModItems.TELEPORT_DISC.get());
		removeAll(player, UpGunModItems.SHOTGUN.get());
		removeAll(player, UpGunModItems.LASER.get());
		removeAll(player, UpGunModItems.GRENADE_LAUNCHER.get());
		// Exactly one of the two knife types is always given.
		player.addItem(new ItemStack(UpgradeRegistry.level(player, "throwing_knife") > 0 ? UpGunModItems.THROWING_KNIFE.get() : UpGunModItems.KNIFE.get()));
		if (UpgradeRegistry.level(player, "auto_repair") > 0)
			player.addItem(new ItemStack(UpGunModItems.AUTO_REPAIR.get()));
		if (UpgradeRegistry.level(player, "teleport_disc") > 0)
			player.addItem(new ItemStack(UpGunModItems.TELEPORT_DISC.get()));
		if (UpgradeRegistry.level(player, "shotgun") > 0)
			player.addItem(new ItemStack(UpGunModItems.SHOTGUN.get()));
		if (UpgradeRegistry.level(player, "laser") > 0)
			player.addItem(new ItemStack(UpGunModItems.LASER.get()));
		if (UpgradeRegistry.level(player, "grenade_launcher_upgrade") > 0)
			player.addItem(new ItemStack(UpGunModItems.GRENADE_LAUNCHER.get()));
	}

	/**
	 * Empties every inventory slot holding the item, whatever its count.
	 */
	private static void removeAll(ServerPlayer player, net.minecraft.world.item.Item item) {
		for (int i = 0; i < player.getInventory().getContainerSize(); i++)
			if (player.getInventory().getItem(i).is(item))
				player.getInventory().setItem(i, ItemStack.EMPTY);
	}

	/**
	 * Ends the round when the remaining ALIVE players make up at most one side. Sides are UUIDs in
	 * free-for-all and team names otherwise. Every online participant of the winning side gets one
	 * win, even if already eliminated. Alive winners stay in adventure mode and cannot be hurt,
	 * everyone else watches the first winner, and the next step follows 60 ticks later.
	 */
	private static void checkRoundWinner(MinecraftServer server) {
		if (phase != Phase.ROUND)
			return;
		// Players with no team record are dropped from the side count in team mode.
		Set<String> alive = ALIVE.stream().map(uuid -> freeForAll ? uuid.toString() : CHOSEN_TEAMS.get(uuid)).filter(Objects::nonNull).collect(Collectors.toSet());
		// Two or more sides still standing, so the round continues.
		if (alive.size() > 1)
			return;
		// Changing the phase first makes the queued respawns and countdown tasks stop at their
		// phase checks.
		phase = Phase.ROUND_END;
		roundStartCountdownActive = false;
		String winner = alive.stream().findFirst().orElse(null);
		// Only winners still in ALIVE and online are listed. Eliminated teammates become
		// spectators like everyone else.
		List<ServerPlayer> winners = winner == null ? List.of()
				: ALIVE.stream().map(server.getPlayerList()::getPlayer).filter(Objects::nonNull)
						.filter(player -> freeForAll ? player.getUUID().toString().equals(winner) : Objects.equals(CHOSEN_TEAMS.get(player.getUUID()), winner)).toList();
		if (winner != null) {
			// Wins are added to every online participant on the winning side, read from their team
			// entry rather than from ALIVE.
			for (ServerPlayer player : onlineParticipants(server)) {
				boolean playerWon = freeForAll ? player.getUUID().toString().equals(winner) : Objects.equals(CHOSEN_TEAMS.get(player.getUUID()), winner);
				if (playerWon)
					addScore(player, WINS_OBJECTIVE, 1);
			}
			UpGunText.broadcast(server, recipient -> {
				String displayName = roundWinnerDisplay(server, winner, recipient);
				// roundWinnerDisplay returns the French word for unknown in its fallback, so the
				// English text swaps it for "Unknown".
				return UpGunText.literal(recipient, "Victoire : " + displayName, "Victory: " + ("Inconnu".equals(displayName) ? "Unknown" : displayName))
						.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
			});
		}
		cleanupRoundEntities(server);
		// No side left, for example when the last two players die together, gives no winner. Then
		// every participant becomes a spectator with no player to follow.
		for (ServerPlayer player : onlineParticipants(server)) {
			if (winners.stream().anyMatch(winnerPlayer -> winnerPlayer.getUUID().equals(player.getUUID()))) {
				clearSpectatorMode(player);
				player.setCamera(player);
				player.setGameMode(GameType.ADVENTURE);
				player.setInvulnerable(true);
			} else {
				ServerPlayer spectator = ensureCleanSpectator(server, player);
				ServerPlayer watchedWinner = winners.isEmpty() ? null : winners.getFirst();
				setSpectatorMode(spectator, SpectatorMode.RESPAWNING, watchedWinner == null ? null : watchedWinner.getUUID());
			}
		}
		// Outside spectators follow the same winner in the respawn view.
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (!PARTICIPANTS.contains(player.getUUID()) && player.isSpectator()) {
				ServerPlayer watchedWinner = winners.isEmpty() ? null : winners.getFirst();
				setSpectatorMode(player, SpectatorMode.RESPAWNING, watchedWinner == null ? null : watchedWinner.getUUID());
			}
		}
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			String winnerName = winner == null ? UpGunText.text(player, "Personne", "Nobody") : roundWinnerDisplay(server, winner, player);
			String winnerText = UpGunText.text(player, winnerName + " a gagne la manche", winnerName + " won the round");
			String detailText = UpGunText.text(player, "Manche " + round + " terminee", "Round " + round + " complete");
			PacketDistributor.sendToPlayer(player, new CombatOverlayPayload(winnerText, detailText, 60));
		}
		// The 60-tick delay leaves the result overlay on screen before the next step.
		// finishRoundAfterDelay ignores the call if the phase changed meanwhile.
		UpGunMod.queueServerWork(60, () -> finishRoundAfterDelay(server));
	}

	/**
	 * After the round result, either ends the game or opens the next upgrade pick. It does nothing
	 * if the phase is no longer ROUND_END, for example after endGame. The final branch returns to
	 * IDLE and resets players without calling endGame, so they are not teleported and the team
	 * maps are kept.
	 */
	private static void finishRoundAfterDelay(MinecraftServer server) {
		if (phase != Phase.ROUND_END)
			return;
		// For example, with 5 rounds this branch runs after round 5 ends.
		if (round >= maxRounds) {
			phase = Phase.IDLE;
			UpGunText.broadcast(server, recipient -> UpGunText.literal(recipient, "Partie terminee apres " + round + "/" + maxRounds + " manche(s) ! Vainqueur final : " + finalLeaderName(server, recipient),
					"Game finished after " + round + "/" + maxRounds + " round(s)! Final winner: " + finalLeaderName(server, recipient))
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
			UpGunMatchStats.completeAndShow(server);
			UpGunWorldEffects.clearTemporaryFires(server);
			restoreDaylightCycleRules(server);
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				clearPlayerGameLoadout(player);
				resetPlayerForLobby(player);
				player.setGameMode(GameType.ADVENTURE);
			}
			sendEndSuggestions(server);
			return;
		}
		// Each participant loses round invulnerability, can reserve again, is turned into a
		// spectator and is sent new offers.
		phase = Phase.UPGRADE_SELECTION;
		for (ServerPlayer player : onlineParticipants(server)) {
			player.setInvulnerable(false);
			player.getPersistentData().putBoolean("up_gun_reserved_this_selection", false);
			clearSpectatorMode(player);
			ServerPlayer spectator = ensureCleanSpectator(server, player);
			sendUpgradeChoices(spectator);
		}
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (!PARTICIPANTS.contains(player.getUUID()) && player.isSpectator())
				setSpectatorMode(player, SpectatorMode.FULL, null);
		}
		reassignSpectators(server);
	}

	/**
	 * Names a winning side for one viewer. A single online winner shows their player name, even in
	 * team mode. Otherwise free-for-all parses the UUID key and team mode uses the team's label.
	 */
	private static String roundWinnerDisplay(MinecraftServer server, String winner, ServerPlayer viewer) {
		List<ServerPlayer> winningPlayers = onlineParticipants(server).stream()
				.filter(player -> freeForAll ? player.getUUID().toString().equals(winner) : Objects.equals(CHOSEN_TEAMS.get(player.getUUID()), winner))
				.toList();
		if (winningPlayers.size() == 1)
			return winningPlayers.getFirst().getScoreboardName();
		// UUID.fromString is only reached in free-for-all, where side keys are UUID strings.
		if (freeForAll)
			return Optional.ofNullable(server.getPlayerList().getPlayer(UUID.fromString(winner)))
					.map(Player::getScoreboardName)
					.orElse(UpGunText.text(viewer, "Inconnu", "Unknown"));
		return displayTeamName(winner, viewer);
	}

	/**
	 * Opens the upgrade pick before round 1. Match statistics start with the online participants,
	 * then each of them is turned into a spectator and sent offers.
	 */
	private static void startInitialUpgradeSelection(MinecraftServer server) {
		// Statistics start before the phase change, from the participants online at this moment.
		UpGunMatchStats.start(onlineParticipants(server));
		phase = Phase.UPGRADE_SELECTION;
		UPGRADE_CHOICES.clear();
		UPGRADE_OFFERS.clear();
		UpGunText.broadcast(server, "Choix d'une premiere amelioration avant la manche 1.", "Choose a first upgrade before round 1.", ChatFormatting.LIGHT_PURPLE);
		for (ServerPlayer player : onlineParticipants(server)) {
			player.getPersistentData().putBoolean("up_gun_reserved_this_selection", false);
			clearSpectatorMode(player);
			ServerPlayer spectator = ensureCleanSpectator(server, player);
			sendUpgradeChoices(spectator);
		}
	}

	/**
	 * Turns a player into a full-health spectator with an empty inventory, placed at the arena
	 * center when one is known. A dead player is first respawned through the player list, which
	 * creates a new instance. Callers must use the returned player.
	 */
	private static ServerPlayer ensureCleanSpectator(MinecraftServer server, ServerPlayer player) {
		// Checks both flags so that a player in the middle of dying is also respawned.
		if (!player.isAlive() || player.isDeadOrDying())
			player = server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
		player.setCamera(player);
		player.setHealth(player.getMaxHealth());
		player.getFoodData().setFoodLevel(20);
		player.getFoodData().setSaturation(5.0F);
		player.removeAllEffects();
		player.getInventory().clearContent();
		player.fallDistance = 0.0;
		player.setDeltaMovement(0.0, 0.0, 0.0);
		player.setInvulnerable(false);
		player.setGameMode(GameType.SPECTATOR);
		moveSpectatorToArenaCenter(player);
		return player;
	}

	/**
	 * Brings a player back after a lost life. It does nothing if the round ended, the player was
	 * eliminated or kicked, or has no lives left. The player spawns at the spawn point farthest
	 * from enemies with a fresh loadout, and ability cooldowns, item cooldowns and invulnerability
	 * frames are reset.
	 */
	private static void respawnForRound(MinecraftServer server, UUID uuid) {
		if (phase != Phase.ROUND || !ALIVE.contains(uuid) || LIVES.getOrDefault(uuid, 0) <= 0)
			return;
		ServerPlayer current = server.getPlayerList().getPlayer(uuid);
		if (current == null)
			return;

		// Removed before the setup, so handleLethalDamage and eliminate accept the next death as a
		// new one.
		RESPAWNING.remove(uuid);
		clearSpectatorMode(current);
		ServerPlayer player = current.isAlive() && !current.isDeadOrDying() ? current
				: server.getPlayerList().respawn(current, false, Entity.RemovalReason.KILLED);
		// A safe respawn skips the per-round reset of emergency extraction, so that use stays
		// spent within a round.
		player = setupRoundPlayer(server, player, true);
		AbilityManager.resetCooldowns(player);
		clearItemCooldowns(player);
		// Gives 60 ticks of hurt immunity after the respawn.
		player.invulnerableTime = 60;
		player.sendSystemMessage(UpGunText.literal(player, "Respawn ! Vies restantes : " + lives(player) + "/" + defaultLives,
				"Respawn! Lives left: " + lives(player) + "/" + defaultLives).withStyle(ChatFormatting.GREEN), true);
	}

	private static ServerPlayer setupRoundPlayer(MinecraftServer server, ServerPlayer player) {
		return setupRoundPlayer(server, player, false);
	}

	/**
	 * Gives a participant a full round loadout at their spawn point: max health 100, full food,
	 * half fall damage, zero block reach, the upgraded gun and a grenade, the upgrade items,
	 * player-side upgrades, a refilled magazine and the spawn shield.
	 */
	private static ServerPlayer setupRoundPlayer(MinecraftServer server, ServerPlayer player, boolean safeRespawn) {
		clearSpectatorMode(player);
		player.setCamera(player);
		player.setGameMode(GameType.ADVENTURE);
		player.setInvulnerable(false);
		// Teleporting to another dimension returns a new player instance, so the camera and game
		// mode are set again on that instance.
		player = teleportToRespawn(server, player, safeRespawn);
		player.setCamera(player);
		player.setGameMode(GameType.ADVENTURE);
		player.getInventory().clearContent();
		player.removeAllEffects();
		// The base max health is set before setHealth, so the heal fills the new 100-point
		// maximum.
		player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(ROUND_BASE_MAX_HEALTH);
		player.setHealth(player.getMaxHealth());
		player.getFoodData().setFoodLevel(20);
		player.getFoodData().setSaturation(5.0F);
		player.fallDistance = 0.0;
		player.setDeltaMovement(0.0, 0.0, 0.0);
		// Halves fall damage during rounds. The lobby reset puts it back to 1.
		player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER).setBaseValue(0.5D);
		// Block interaction range 0 means players cannot reach blocks during a round. The
		// attribute may be absent, hence the null check.
		if (player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE) != null)
			player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE).setBaseValue(0.0D);
		player.getPersistentData().putLong("up_gun_round_start", player.level().getGameTime());
		// Emergency extraction becomes usable again only at the start of a round, never on a
		// mid-round respawn.
		if (!safeRespawn)
			player.getPersistentData().putBoolean("up_gun_emergency_extraction_used", false);
		player.getPersistentData().putInt(VICTORY_SHIELD_KEY, 0);
		player.getPersistentData().putInt("up_gun_dash_charges", UpgradeRegistry.level(player, "double_dash") > 0 ? 2 : 1);
		player.getPersistentData().remove("up_gun_dash_next_charge");
		// Gun upgrades are applied to the stack before it goes into the inventory, then the other
		// items follow.
		ItemStack gun = new ItemStack(UpGunModItems.GUNITEM.get());
		UpgradeRegistry.applyAllToGun(player, gun);
		player.addItem(gun);
		player.addItem(new ItemStack(UpGunModItems.GRENADE.get()));
		syncUpgradeItems(player);
		UpgradeRegistry.applyAllToPlayer(player);
		GunReloadManager.forceRefill(player);
		grantSpawnAbsorption(player);
		return player;
	}

	/**
	 * Removes everything a game gives a player: all upgrade levels at 0, abilities and cooldowns,
	 * upgrade-specific data and zoom. It also resets the client's ability HUD, zoom and combat
	 * overlay with empty payloads.
	 */
	private static void clearPlayerGameLoadout(ServerPlayer player) {
		for (GameUpgrade upgrade : UpgradeRegistry.ALL) {
			UpgradeRegistry.setLevel(player, upgrade.id(), 0);
		}
		AbilityManager.resetCooldowns(player);
		AbilityManager.resetAbilityAssignments(player);
		resetCustomUpgradeState(player);
		PacketDistributor.sendToPlayer(player, new AbilityHudPayload(-1, new int[0], new int[0]));
		PacketDistributor.sendToPlayer(player, new ZoomStatePayload(false, false));
		PacketDistributor.sendToPlayer(player, new CombatOverlayPayload("", "", 0));
		player.getPersistentData().putBoolean("up_gun_zooming", false);
	}

	/**
	 * Clears cooldowns for the managed items by their registry key. The knife is not in this list.
	 */
	private static void clearItemCooldowns(ServerPlayer player) {
		for (net.minecraft.world.item.Item item : List.of(UpGunModItems.GRENADE.get(), UpGunModItems.AUTO_REPAIR.get(),
				UpGunModItems.TELEPORT_DISC.get(), UpGunModItems.SHOTGUN.get(),
				UpGunModItems.LASER.get(), UpGunModItems.GRENADE_LAUNCHER.get())) {
			player.getCooldowns().removeCooldown(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item));
		}
	}

	/**
	 * Grants the 40-point spawn shield. The absorption cap is raised before the amount is set,
	 * because the absorption amount is clamped to the MAX_ABSORPTION attribute.
	 */
	private static void grantSpawnAbsorption(ServerPlayer player) {
		// The attribute can be missing, so the cap is set only when it exists, while the stored
		// shield and the absorption are always set.
		if (player.getAttribute(Attributes.MAX_ABSORPTION) != null)
			player.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(SPAWN_SHIELD_AMOUNT);
		player.getPersistentData().putInt(SPAWN_SHIELD_KEY, SPAWN_SHIELD_AMOUNT);
		player.getPersistentData().putLong(SPAWN_SHIELD_DECAY_KEY, player.level().getGameTime() + SPAWN_SHIELD_DECAY_TICKS);
		player.setAbsorptionAmount(SPAWN_SHIELD_AMOUNT);
	}

	/**
	 * True only during the shared-spawn countdown of an active round. Callers use it to block
	 * damage.
	 */
	public static boolean isRoundDamageLocked() {
		return phase == Phase.ROUND && roundStartCountdownActive;
	}

	// Absorption is split between a decaying spawn shield and the victory shield; damage drains the spawn shield first.
	public static void tickSpawnShield(ServerPlayer player) {
		// -1 means the key is absent, meaning no spawn shield this life. 0 means the shield is
		// used up but its keys are not yet removed.
		int spawnShield = player.getPersistentData().getIntOr(SPAWN_SHIELD_KEY, -1);
		int victoryShield = player.getPersistentData().getIntOr(VICTORY_SHIELD_KEY, 0);

		// With no spawn shield, only the victory shield is tracked. It shrinks to the absorption
		// actually left and the cap follows. For example, a stored 30 with 12.7 absorption left
		// becomes 12.
		if (spawnShield < 0) {
			if (victoryShield > 0) {
				victoryShield = Math.min(victoryShield, Math.max(0, (int) Math.floor(player.getAbsorptionAmount())));
				player.getPersistentData().putInt(VICTORY_SHIELD_KEY, victoryShield);
				if (player.getAttribute(Attributes.MAX_ABSORPTION) != null)
					player.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(victoryShield);
			}
			return;
		}

		// An empty spawn shield removes its keys and lowers the cap to the victory share alone.
		if (spawnShield <= 0) {
			player.getPersistentData().remove(SPAWN_SHIELD_KEY);
			player.getPersistentData().remove(SPAWN_SHIELD_DECAY_KEY);
			if (player.getAttribute(Attributes.MAX_ABSORPTION) != null)
				player.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(victoryShield);
			return;
		}

		// During the countdown, both shields are held full and the decay clock does not advance.
		if (isRoundDamageLocked()) {
			player.setAbsorptionAmount(spawnShield + victoryShield);
			return;
		}

		float absorption = player.getAbsorptionAmount();
		// Up to 0.05 of difference is tolerated. Damage drains the spawn share first and only the
		// remainder reaches the victory share. For example, with 40 + 30 and 55 absorption left,
		// 15 is lost and the shields become 25 + 30. With 20 left, 50 is lost and they become 0 +
		// 20.
		if (absorption + 0.05F < spawnShield + victoryShield) {
			int lostShield = Math.max(0, (spawnShield + victoryShield) - (int) Math.floor(absorption));
			int lostSpawnShield = Math.min(spawnShield, lostShield);
			spawnShield -= lostSpawnShield;
			victoryShield = Math.max(0, victoryShield - (lostShield - lostSpawnShield));
			player.getPersistentData().putInt(SPAWN_SHIELD_KEY, spawnShield);
			player.getPersistentData().putInt(VICTORY_SHIELD_KEY, victoryShield);
		}

		long gameTime = player.level().getGameTime();
		// A missing decay key defaults to 30 ticks ahead, so no decay step happens until the key
		// is written.
		long nextDecay = player.getPersistentData().getLongOr(SPAWN_SHIELD_DECAY_KEY, gameTime + SPAWN_SHIELD_DECAY_TICKS);
		if (gameTime >= nextDecay) {
			spawnShield = Math.max(0, spawnShield - 2);
			player.getPersistentData().putInt(SPAWN_SHIELD_KEY, spawnShield);
			player.getPersistentData().putLong(SPAWN_SHIELD_DECAY_KEY, gameTime + SPAWN_SHIELD_DECAY_TICKS);
		}

		// When the spawn share is used up by damage or decay, the absorption drops to the victory
		// share and the spawn keys are removed.
		if (spawnShield <= 0) {
			player.setAbsorptionAmount(victoryShield);
			player.getPersistentData().remove(SPAWN_SHIELD_KEY);
			player.getPersistentData().remove(SPAWN_SHIELD_DECAY_KEY);
			if (player.getAttribute(Attributes.MAX_ABSORPTION) != null)
				player.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(victoryShield);
		} else {
			player.setAbsorptionAmount(spawnShield + victoryShield);
		}
	}

	/**
	 * Adds 30 absorption on top of whatever is present and records 30 more victory shield. The cap
	 * is raised to cover both shields or the new absorption, whichever is larger. For example,
	 * with 25 spawn, 10 victory and 35 absorption, the cap becomes max(65, 65) = 65 and the
	 * absorption 65.
	 */
	public static void grantVictoryShield(ServerPlayer player) {
		int current = player.getPersistentData().getIntOr(VICTORY_SHIELD_KEY, 0);
		int next = current + 30;
		int spawnShield = Math.max(0, player.getPersistentData().getIntOr(SPAWN_SHIELD_KEY, 0));
		player.getPersistentData().putInt(VICTORY_SHIELD_KEY, next);
		// The cap is raised before the absorption grows, since the amount is clamped to it.
		if (player.getAttribute(Attributes.MAX_ABSORPTION) != null)
			player.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(Math.max(spawnShield + next, player.getAbsorptionAmount() + 30.0F));
		player.setAbsorptionAmount(player.getAbsorptionAmount() + 30.0F);
		UpGunText.send(player, "Bouclier de victoire : +30", "Victory shield: +30", ChatFormatting.GOLD);
	}

	/**
	 * Pulls a player out to the safest spawn point and sets health to 1 plus 10 per health_boost
	 * level, limited to max health. Level 0 gives 1 and level 2 gives 21. It also grants 40 ticks
	 * of hurt immunity.
	 */
	public static void emergencyExtract(ServerPlayer player) {
		MinecraftServer server = player.getServer();
		if (server == null)
			return;
		player = teleportToRespawn(server, player, true);
		// The player variable holds the instance returned by the teleport, so health is read and
		// set on the player that actually arrived.
		float health = Math.min(player.getMaxHealth(), 1.0F + UpgradeRegistry.level(player, "health_boost") * 10.0F);
		player.setHealth(Math.max(1.0F, health));
		player.invulnerableTime = 40;
		UpGunText.send(player, "Extraction d'urgence activee !", "Emergency extraction activated!", ChatFormatting.YELLOW);
	}

	/**
	 * Moves a player to a spawn point and returns the instance that is now in the world. A safe
	 * respawn picks the point farthest from enemies, and otherwise the round's assigned point is
	 * used. Without a usable point, the vanilla respawn position is used (bed, anchor or world
	 * spawn). Fall distance and motion are cleared in every case.
	 */
	private static ServerPlayer teleportToRespawn(MinecraftServer server, ServerPlayer player, boolean safeRespawn) {
		// The safe choice can itself fall back to the assigned round point when no candidate
		// shares the player's dimension.
		SpawnPoint spawn = safeRespawn ? safestSpawnPointFor(player) : ROUND_SPAWNS.get(player.getUUID());
		if (spawn != null) {
			ServerLevel targetLevel = server.getLevel(spawn.dimension);
			if (targetLevel != null) {
				// Centered on the block in x and z, with the feet at the standing block's y.
				Vec3 target = new Vec3(spawn.pos.getX() + 0.5, spawn.pos.getY(), spawn.pos.getZ() + 0.5);
				if (UpGunDebugProfiler.isEnabled()) {
					player.sendSystemMessage(UpGunText.literal(player,
							"Spawn Up Gun : " + spawn.pos.getX() + " " + spawn.pos.getY() + " " + spawn.pos.getZ() + (safeRespawn ? " (safe)" : " (manche)"),
							"Up Gun spawn: " + spawn.pos.getX() + " " + spawn.pos.getY() + " " + spawn.pos.getZ() + (safeRespawn ? " (safe)" : " (round)"))
							.withStyle(ChatFormatting.GRAY));
				}
				// A move within the same dimension keeps the entity. A cross-dimension move may
				// replace it, and the new instance is used when one is returned.
				if (spawn.dimension.equals(player.level().dimension())) {
					player.teleportTo(target.x, target.y, target.z);
				} else {
					ServerPlayer teleportedPlayer = player.teleport(new TeleportTransition(targetLevel, target, Vec3.ZERO, player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
					if (teleportedPlayer != null)
						player = teleportedPlayer;
				}
				player.fallDistance = 0.0;
				player.setDeltaMovement(0.0, 0.0, 0.0);
				return player;
			}
		}
		if (UpGunDebugProfiler.isEnabled())
			UpGunText.send(player, "Spawn Up Gun indisponible : fallback vanilla.", "Up Gun spawn unavailable: vanilla fallback.", ChatFormatting.GRAY);
		// false means the respawn search does not use up the spawn block, and DO_NOTHING runs no
		// post-teleport action.
		TeleportTransition transition = player.findRespawnPositionAndUseSpawnBlock(false, TeleportTransition.DO_NOTHING);
		ServerPlayer teleportedPlayer = player.teleport(transition);
		if (teleportedPlayer != null) {
			teleportedPlayer.fallDistance = 0.0;
			teleportedPlayer.setDeltaMovement(0.0, 0.0, 0.0);
			return teleportedPlayer;
		}
		return player;
	}

	/**
	 * Rebuilds SPAWN_POINTS. If a respawn anchor marks an arena center near a participant, only
	 * the square around that anchor is scanned for lodestones. Otherwise circles are scanned
	 * around participant positions in each level, plus each level's average position, or around
	 * the overworld spawn if nobody is online. The scan is marked done even when nothing is found.
	 */
	private static void refreshSpawnPoints(MinecraftServer server) {
		long startedAt = UpGunDebugProfiler.start();
		SPAWN_POINTS.clear();
		Set<String> seen = new HashSet<>();
		// A shared seen set of dimension plus packed position stops overlapping scans from adding
		// the same lodestone twice.
		Optional<CenterMarker> centerMarker = findArenaCenterMarker(server);
		if (centerMarker.isPresent()) {
			CenterMarker marker = centerMarker.get();
			lastArenaCenter = marker;
			scanLodestonesAroundArenaCenter(marker.level, marker.pos, seen);
			if (UpGunDebugProfiler.isEnabled())
				UpGunText.broadcast(server,
						"Centre d'arene detecte : " + marker.pos.getX() + " " + marker.pos.getY() + " " + marker.pos.getZ(),
						"Arena center detected: " + marker.pos.getX() + " " + marker.pos.getY() + " " + marker.pos.getZ(), ChatFormatting.GRAY);
		} else {
			// Participant positions are grouped per level, keeping the order in which levels were
			// first met.
			Map<ServerLevel, List<BlockPos>> centersByLevel = new LinkedHashMap<>();
			for (ServerPlayer player : onlineParticipants(server)) {
				if (player.level() instanceof ServerLevel serverLevel)
					centersByLevel.computeIfAbsent(serverLevel, level -> new ArrayList<>()).add(player.blockPosition());
			}
			// With no participant online, the overworld's shared spawn becomes the only scan
			// center.
			if (centersByLevel.isEmpty()) {
				ServerLevel overworld = server.overworld();
				centersByLevel.computeIfAbsent(overworld, level -> new ArrayList<>()).add(overworld.getSharedSpawnPos());
			}
			// The average is appended last, so distinctCenters keeps it only when it lies in a
			// 16-block section that no player already covers.
			for (List<BlockPos> centers : centersByLevel.values())
				averageCenter(centers).ifPresent(centers::add);
			for (Map.Entry<ServerLevel, List<BlockPos>> entry : centersByLevel.entrySet()) {
				for (BlockPos center : distinctCenters(entry.getValue()))
					scanLodestonesAround(entry.getKey(), center, seen);
			}
		}
		// Set even when nothing was found. The next rounds then fall back to vanilla spawns
		// without rescanning.
		spawnPointsScanned = true;
		if (UpGunDebugProfiler.isEnabled())
			UpGunText.broadcast(server,
					SPAWN_POINTS.isEmpty()
							? "Aucune lodestone de spawn trouvee : fallback sur les lits/spawns vanilla."
							: SPAWN_POINTS.size() + " spawnpoint(s) lodestone detecte(s).",
					SPAWN_POINTS.isEmpty()
							? "No spawn lodestone found: falling back to beds/vanilla spawns."
							: SPAWN_POINTS.size() + " lodestone spawnpoint(s) detected.", ChatFormatting.GRAY);
		UpGunDebugProfiler.count("spawnScan.pointsFound", SPAWN_POINTS.size());
		UpGunDebugProfiler.end(server, "spawnScan.refreshSpawnPoints", startedAt);
	}

	/**
	 * Returns the respawn anchor closest to the player who found it, among anchors within 160
	 * blocks horizontally and 16 vertically of any online participant. If none is found, the
	 * remembered center is reused, but only while its chunk is loaded and the block is still an
	 * anchor.
	 */
	private static Optional<CenterMarker> findArenaCenterMarker(MinecraftServer server) {
		CenterMarker best = null;
		double bestDistance = Double.MAX_VALUE;
		for (ServerPlayer player : onlineParticipants(server)) {
			if (!(player.level() instanceof ServerLevel level))
				continue;
			BlockPos playerPos = player.blockPosition();
			BlockPos marker = findNearestArenaCenterMarker(level, playerPos, ARENA_CENTER_SCAN_RADIUS);
			if (marker == null)
				continue;
			// Distance is measured to the player who found this marker, not to a shared point.
			double distance = marker.distSqr(playerPos);
			if (distance < bestDistance) {
				best = new CenterMarker(level, marker);
				bestDistance = distance;
			}
		}
		if (best == null && lastArenaCenter != null) {
			ServerLevel level = server.getLevel(lastArenaCenter.level.dimension());
			BlockPos pos = lastArenaCenter.pos;
			if (level != null && isChunkLoaded(level, pos.getX() >> 4, pos.getZ() >> 4, pos.getY()) && level.getBlockState(pos).is(Blocks.RESPAWN_ANCHOR))
				best = new CenterMarker(level, pos);
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Finds the anchor closest to a point inside a horizontal circle, block by block, looking only
	 * at loaded chunks. Unloaded chunks are skipped, so no chunk is loaded for the search. The
	 * scan goes chunk column by chunk column, and each column's x and z range is clamped to the
	 * search square.
	 */
	private static BlockPos findNearestArenaCenterMarker(ServerLevel level, BlockPos center, int radius) {
		long startedAt = UpGunDebugProfiler.start();
		BlockPos best = null;
		double bestDistance = Double.MAX_VALUE;
		// The vertical range is clamped to the level's build limits, so a point near the top or
		// bottom of the world checks fewer layers.
		int minY = Math.max(level.getMinY(), center.getY() - ARENA_CENTER_SCAN_Y_RANGE);
		int maxY = Math.min(level.getMaxY() - 1, center.getY() + ARENA_CENTER_SCAN_Y_RANGE);
		int minX = center.getX() - radius;
		int maxX = center.getX() + radius;
		int minZ = center.getZ() - radius;
		int maxZ = center.getZ() + radius;
		int checkedBlocks = 0;
		int skippedChunks = 0;
		// Shifting by 4 converts block coordinates to chunk coordinates. For example, with the
		// center at x 100 and radius 160, chunk columns -4 to 16 are visited.
		for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
			for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
				// Chunks that are not loaded are counted for the profiler but never read.
				if (!isChunkLoaded(level, chunkX, chunkZ, center.getY())) {
					skippedChunks++;
					continue;
				}
				int fromX = Math.max(minX, chunkX << 4);
				int toX = Math.min(maxX, (chunkX << 4) + 15);
				int fromZ = Math.max(minZ, chunkZ << 4);
				int toZ = Math.min(maxZ, (chunkZ << 4) + 15);
				for (int x = fromX; x <= toX; x++) {
					for (int z = fromZ; z <= toZ; z++) {
						// Uses the center's own y, so this filter is purely horizontal and keeps a
						// circle of radius 160.
						if (center.distToCenterSqr(x + 0.5, center.getY() + 0.5, z + 0.5) > radius * radius)
							continue;
						for (int y = minY; y <= maxY; y++) {
							BlockPos pos = new BlockPos(x, y, z);
							checkedBlocks++;
							if (!level.getBlockState(pos).is(Blocks.RESPAWN_ANCHOR))
								continue;
							double distance = pos.distSqr(center);
							if (distance < bestDistance) {
								best = pos.immutable();
								bestDistance = distance;
							}
						}
					}
				}
			}
		}
		UpGunDebugProfiler.count("spawnScan.centerMarker.blocksChecked", checkedBlocks);
		UpGunDebugProfiler.count("spawnScan.centerMarker.chunksSkipped", skippedChunks);
		UpGunDebugProfiler.end(level.getServer(), "spawnScan.findArenaCenterMarker", startedAt);
		return best;
	}

	/**
	 * Keeps only the first center in each 16×16×16 section, so players standing close together
	 * trigger one scan. For example, (10,64,10) and (12,64,14) share section (0,4,0), and only the
	 * first is kept.
	 */
	private static List<BlockPos> distinctCenters(List<BlockPos> centers) {
		List<BlockPos> result = new ArrayList<>();
		Set<Long> seen = new HashSet<>();
		for (BlockPos center : centers) {
			// The section coordinates are packed to a long to serve as a compact key.
			BlockPos key = new BlockPos(center.getX() >> 4, center.getY() >> 4, center.getZ() >> 4);
			if (seen.add(key.asLong()))
				result.add(center);
		}
		return result;
	}

	/**
	 * Integer mean of the positions. Division truncates toward zero, so x values 10 and -3 give 7
	 * / 2 = 3. An empty list gives an empty Optional.
	 */
	private static Optional<BlockPos> averageCenter(List<BlockPos> centers) {
		if (centers.isEmpty())
			return Optional.empty();
		long x = 0;
		long y = 0;
		long z = 0;
		for (BlockPos pos : centers) {
			x += pos.getX();
			y += pos.getY();
			z += pos.getZ();
		}
		// The sums are held in longs, so adding many large coordinates cannot overflow before the
		// division.
		return Optional.of(new BlockPos((int) (x / centers.size()), (int) (y / centers.size()), (int) (z / centers.size())));
	}

	/**
	 * Fallback lodestone scan: a circle of radius 80 and 32 blocks up and down around a
	 * player-based center, loaded chunks only. Each new lodestone adds the first free standing
	 * position above it as a spawn point. Lodestones without one are skipped.
	 */
	private static void scanLodestonesAround(ServerLevel level, BlockPos center, Set<String> seen) {
		long startedAt = UpGunDebugProfiler.start();
		int radius = LODESTONE_SCAN_RADIUS;
		int minY = Math.max(level.getMinY(), center.getY() - LODESTONE_SCAN_Y_RANGE);
		int maxY = Math.min(level.getMaxY() - 1, center.getY() + LODESTONE_SCAN_Y_RANGE);
		int checkedBlocks = 0;
		int skippedChunks = 0;
		for (int chunkX = (center.getX() - radius) >> 4; chunkX <= (center.getX() + radius) >> 4; chunkX++) {
			for (int chunkZ = (center.getZ() - radius) >> 4; chunkZ <= (center.getZ() + radius) >> 4; chunkZ++) {
				if (!isChunkLoaded(level, chunkX, chunkZ, center.getY())) {
					skippedChunks++;
					continue;
				}
				int fromX = Math.max(center.getX() - radius, chunkX << 4);
				int toX = Math.min(center.getX() + radius, (chunkX << 4) + 15);
				int fromZ = Math.max(center.getZ() - radius, chunkZ << 4);
				int toZ = Math.min(center.getZ() + radius, (chunkZ << 4) + 15);
				for (int x = fromX; x <= toX; x++) {
					for (int z = fromZ; z <= toZ; z++) {
						// Horizontal circle test at the center's y, so the corners of the
						// chunk-aligned square are left out.
						if (center.distToCenterSqr(x + 0.5, center.getY() + 0.5, z + 0.5) > radius * radius)
							continue;
						for (int y = minY; y <= maxY; y++) {
							BlockPos pos = new BlockPos(x, y, z);
							checkedBlocks++;
							if (!level.getBlockState(pos).is(Blocks.LODESTONE))
								continue;
							// The dimension id plus the packed position keeps lodestones in
							// different dimensions apart.
							String key = level.dimension().location() + ":" + pos.asLong();
							if (!seen.add(key))
								continue;
							// Only free positions are recorded. The standing block above the
							// lodestone is stored, not the lodestone itself.
							BlockPos spawn = safeStandingPosAbove(level, pos);
							if (spawn != null)
								SPAWN_POINTS.add(new SpawnPoint(level.dimension(), spawn));
						}
					}
				}
			}
		}
		UpGunDebugProfiler.count("spawnScan.fallback.blocksChecked", checkedBlocks);
		UpGunDebugProfiler.count("spawnScan.fallback.chunksSkipped", skippedChunks);
		UpGunDebugProfiler.end(level.getServer(), "spawnScan.scanFallbackLodestones", startedAt);
	}

	/**
	 * Arena lodestone scan: a full square 80 blocks out in each direction around the anchor, with
	 * no circle test, and a narrower vertical range of 16. Otherwise it works like the fallback
	 * scan and shares its seen set.
	 */
	private static void scanLodestonesAroundArenaCenter(ServerLevel level, BlockPos center, Set<String> seen) {
		long startedAt = UpGunDebugProfiler.start();
		int halfSize = LODESTONE_SCAN_RADIUS;
		int minY = Math.max(level.getMinY(), center.getY() - ARENA_LODESTONE_SCAN_Y_RANGE);
		int maxY = Math.min(level.getMaxY() - 1, center.getY() + ARENA_LODESTONE_SCAN_Y_RANGE);
		int checkedBlocks = 0;
		int skippedChunks = 0;
		for (int chunkX = (center.getX() - halfSize) >> 4; chunkX <= (center.getX() + halfSize) >> 4; chunkX++) {
			for (int chunkZ = (center.getZ() - halfSize) >> 4; chunkZ <= (center.getZ() + halfSize) >> 4; chunkZ++) {
				if (!isChunkLoaded(level, chunkX, chunkZ, center.getY())) {
					skippedChunks++;
					continue;
				}
				int fromX = Math.max(center.getX() - halfSize, chunkX << 4);
				int toX = Math.min(center.getX() + halfSize, (chunkX << 4) + 15);
				int fromZ = Math.max(center.getZ() - halfSize, chunkZ << 4);
				int toZ = Math.min(center.getZ() + halfSize, (chunkZ << 4) + 15);
				for (int x = fromX; x <= toX; x++) {
					for (int z = fromZ; z <= toZ; z++) {
						for (int y = minY; y <= maxY; y++) {
							BlockPos pos = new BlockPos(x, y, z);
							checkedBlocks++;
							if (!level.getBlockState(pos).is(Blocks.LODESTONE))
								continue;
							String key = level.dimension().location() + ":" + pos.asLong();
							if (!seen.add(key))
								continue;
							BlockPos spawn = safeStandingPosAbove(level, pos);
							if (spawn != null)
								SPAWN_POINTS.add(new SpawnPoint(level.dimension(), spawn));
						}
					}
				}
			}
		}
		UpGunDebugProfiler.count("spawnScan.arena.blocksChecked", checkedBlocks);
		UpGunDebugProfiler.count("spawnScan.arena.chunksSkipped", skippedChunks);
		UpGunDebugProfiler.end(level.getServer(), "spawnScan.scanArenaLodestones", startedAt);
	}

	/**
	 * Checks whether the chunk is present by testing its lowest-x, lowest-z corner at the given
	 * height.
	 */
	private static boolean isChunkLoaded(ServerLevel level, int chunkX, int chunkZ, int y) {
		return level.hasChunkAt(new BlockPos(chunkX << 4, y, chunkZ << 4));
	}

	/**
	 * Walks up from the block above the lodestone, for at most 12 blocks and never near the top of
	 * the level, and returns the first spot where a player fits. A lodestone with two air blocks
	 * above it therefore yields the block directly on top, since the lodestone itself is the
	 * ground. Returns null when nothing fits.
	 */
	private static BlockPos safeStandingPosAbove(ServerLevel level, BlockPos lodestone) {
		// getHeight minus 2 keeps the head block inside the level.
		int maxY = Math.min(level.getHeight() - 2, lodestone.getY() + LODESTONE_SPAWN_SEARCH_HEIGHT);
		for (int y = lodestone.getY() + 1; y <= maxY; y++) {
			BlockPos feet = new BlockPos(lodestone.getX(), y, lodestone.getZ());
			if (canStandAt(level, feet))
				return feet;
		}
		return null;
	}

	/**
	 * A player fits when the feet and head blocks are empty and the block below has a sturdy top
	 * face.
	 */
	private static boolean canStandAt(ServerLevel level, BlockPos feet) {
		BlockPos ground = feet.below();
		BlockState groundState = level.getBlockState(ground);
		return level.isEmptyBlock(feet)
				&& level.isEmptyBlock(feet.above())
				&& groundState.isFaceSturdy(level, ground, Direction.UP);
	}

	// Returns true when there are more sides than spawn points, so enemies share a spawn.
	private static boolean assignRoundSpawnPoints(MinecraftServer server) {
		// Cleared first, so with no spawn points every player takes the vanilla fallback in
		// teleportToRespawn.
		ROUND_SPAWNS.clear();
		if (SPAWN_POINTS.isEmpty())
			return false;
		List<ServerPlayer> players = onlineParticipants(server);
		List<SpawnPoint> remaining = new ArrayList<>(SPAWN_POINTS);
		Collections.shuffle(remaining, RANDOM);
		// Sides are keyed by UUID in free-for-all and by team name otherwise. A player with no
		// team gets their own side, so teammates always share one point.
		Map<String, List<ServerPlayer>> sides = new LinkedHashMap<>();
		for (ServerPlayer player : players) {
			String key = freeForAll ? player.getUUID().toString() : CHOSEN_TEAMS.getOrDefault(player.getUUID(), player.getUUID().toString());
			sides.computeIfAbsent(key, ignored -> new ArrayList<>()).add(player);
		}
		// The list is shuffled first, so the greedy spread starts from a random point each round.
		List<SpawnPoint> sharedSpawns = spreadSpawnOrder(remaining);
		int index = 0;
		for (Map.Entry<String, List<ServerPlayer>> entry : sides.entrySet()) {
			// Points are dealt round-robin. With 3 sides and 2 points, sides 1 and 3 share the
			// first point, which returns true and starts the countdown.
			SpawnPoint spawn = sharedSpawns.get(index % sharedSpawns.size());
			for (ServerPlayer player : entry.getValue())
				ROUND_SPAWNS.put(player.getUUID(), spawn);
			index++;
		}
		// True exactly when some point had to serve more than one side.
		return sides.size() > sharedSpawns.size();
	}

	// Orders points so each next one is the farthest from those already picked.
	private static List<SpawnPoint> spreadSpawnOrder(List<SpawnPoint> points) {
		// Lists of one or two points keep their shuffled order, since spreading them changes
		// nothing.
		if (points.size() <= 2)
			return points;
		List<SpawnPoint> remaining = new ArrayList<>(points);
		List<SpawnPoint> ordered = new ArrayList<>();
		// The first point of the input is the seed, so the order depends on the caller's shuffle.
		ordered.add(remaining.removeFirst());
		while (!remaining.isEmpty()) {
			SpawnPoint farthest = null;
			double farthestDistance = -1.0D;
			for (SpawnPoint candidate : remaining) {
				// A candidate's score is its distance to the nearest point already chosen in the
				// same dimension. A candidate alone in its dimension scores MAX_VALUE and is
				// picked first.
				double nearestSelected = ordered.stream()
						.filter(selected -> selected.dimension.equals(candidate.dimension))
						.mapToDouble(selected -> selected.pos.distSqr(candidate.pos))
						.min()
						.orElse(Double.MAX_VALUE);
				// The comparison is strict, so among equal scores the candidate that comes first
				// wins.
				if (nearestSelected > farthestDistance) {
					farthestDistance = nearestSelected;
					farthest = candidate;
				}
			}
			ordered.add(farthest);
			remaining.remove(farthest);
		}
		return ordered;
	}

	/**
	 * Picks the spawn point in the player's dimension whose nearest living enemy is farthest away.
	 * With no enemies every point scores MAX_VALUE, and the strict comparison keeps the first
	 * point in the list. With no point in the player's dimension, the round's assigned point is
	 * used.
	 */
	private static SpawnPoint safestSpawnPointFor(ServerPlayer player) {
		if (SPAWN_POINTS.isEmpty())
			return null;
		SpawnPoint safest = null;
		double bestDistance = -1.0D;
		for (SpawnPoint candidate : SPAWN_POINTS) {
			if (!candidate.dimension.equals(player.level().dimension()))
				continue;
			double enemyDistance = nearestEnemyDistanceSqr(player, candidate.pos);
			if (enemyDistance > bestDistance) {
				bestDistance = enemyDistance;
				safest = candidate;
			}
		}
		// May still return null when the player has no round point either. The teleport caller
		// then takes the vanilla fallback.
		return safest == null ? ROUND_SPAWNS.get(player.getUUID()) : safest;
	}

	/**
	 * Squared distance from a block center to the closest living enemy in the same dimension.
	 * Spectators, players out of ALIVE and, in team mode, players with the same team entry are
	 * ignored. It returns MAX_VALUE when no enemy qualifies.
	 */
	private static double nearestEnemyDistanceSqr(ServerPlayer player, BlockPos pos) {
		MinecraftServer server = player.getServer();
		if (server == null)
			return Double.MAX_VALUE;
		double nearest = Double.MAX_VALUE;
		for (ServerPlayer other : server.getPlayerList().getPlayers()) {
			if (other == player || other.isSpectator() || !ALIVE.contains(other.getUUID()))
				continue;
			// Objects.equals also matches two players with no team entry at all, so in team mode
			// such players count as allies.
			if (!freeForAll && Objects.equals(CHOSEN_TEAMS.get(player.getUUID()), CHOSEN_TEAMS.get(other.getUUID())))
				continue;
			if (!other.level().dimension().equals(player.level().dimension()))
				continue;
			nearest = Math.min(nearest, other.position().distanceToSqr(Vec3.atCenterOf(pos)));
		}
		return nearest;
	}

	/**
	 * Forces peaceful difficulty and disables mob, patrol and trader spawning, insomnia, natural
	 * regeneration, fire spread, death messages and the locator bar, while enabling immediate
	 * respawn, in every level. Only the daylight rule is ever restored afterwards.
	 */
	public static void applyGameRules(MinecraftServer server) {
		// The daylight cycle is saved and restored separately; here only the stop mode turns it off.
		server.setDifficulty(Difficulty.PEACEFUL, true);
		// Only STOP turns the cycle off here. The by-round modes turn it off in applyRoundTime
		// when each round starts.
		if (activeTimeMode == TimeMode.STOP)
			setDaylightCycle(server, false);
		// Game rules are per level, so each loaded dimension is set.
		for (ServerLevel level : server.getAllLevels()) {
			level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, server);
			level.getGameRules().getRule(GameRules.RULE_DOINSOMNIA).set(false, server);
			level.getGameRules().getRule(GameRules.RULE_NATURAL_REGENERATION).set(false, server);
			level.getGameRules().getRule(GameRules.RULE_DO_PATROL_SPAWNING).set(false, server);
			level.getGameRules().getRule(GameRules.RULE_DO_TRADER_SPAWNING).set(false, server);
			level.getGameRules().getRule(GameRules.RULE_DOFIRETICK).set(false, server);
			level.getGameRules().getRule(GameRules.RULE_DO_IMMEDIATE_RESPAWN).set(true, server);
			level.getGameRules().getRule(GameRules.RULE_SHOWDEATHMESSAGES).set(false, server);
			level.getGameRules().getRule(GameRules.RULE_LOCATOR_BAR).set(false, server);
		}
	}

	/**
	 * Records each dimension's daylight rule. Callers only invoke it when the map is empty.
	 */
	private static void rememberDaylightCycleRules(MinecraftServer server) {
		DAYLIGHT_CYCLE_BEFORE_GAME.clear();
		for (ServerLevel level : server.getAllLevels())
			DAYLIGHT_CYCLE_BEFORE_GAME.put(level.dimension(), level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).get());
	}

	/**
	 * Puts back the saved daylight rule for each dimension that has one, then empties the map so
	 * the next game saves again.
	 */
	private static void restoreDaylightCycleRules(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			Boolean previous = DAYLIGHT_CYCLE_BEFORE_GAME.get(level.dimension());
			if (previous != null)
				level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(previous, server);
		}
		DAYLIGHT_CYCLE_BEFORE_GAME.clear();
	}

	/**
	 * Sets the daylight rule in every level at once.
	 */
	private static void setDaylightCycle(MinecraftServer server, boolean enabled) {
		for (ServerLevel level : server.getAllLevels())
			level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(enabled, server);
	}

	/**
	 * Sets the time of day in every level for the current round in by-round modes, after stopping
	 * the daylight cycle so the time stays fixed during the round. START and STOP leave the clock
	 * alone.
	 */
	private static void applyRoundTime(MinecraftServer server) {
		if (!activeTimeMode.progressesByRound)
			return;
		setDaylightCycle(server, false);
		// A mid-game re-anchored schedule wins over the mode's fixed spread. For example, DAY over
		// 5 rounds gives 0, 2400, 4800, 7200 and 9600.
		long time = activeTimeSchedule != null
				? activeTimeSchedule.timeForRound(round)
				: activeTimeMode.timeForRound(round, maxRounds);
		for (ServerLevel level : server.getAllLevels())
			level.setDayTime(time);
		if (UpGunDebugProfiler.isEnabled())
			UpGunText.broadcast(server, "Temps de manche : " + time, "Round time: " + time, ChatFormatting.GRAY);
	}

	/**
	 * Sends restart buttons to the last game controller, but only if they are online. The buttons
	 * run /ug new, /ug start and /ug end.
	 */
	private static void sendEndSuggestions(MinecraftServer server) {
		ServerPlayer player = lastGameController == null ? null : server.getPlayerList().getPlayer(lastGameController);
		if (player == null)
			return;
		player.sendSystemMessage(UpGunText.literal(player, "Relancer Up Gun : ", "Restart Up Gun: ").withStyle(ChatFormatting.GOLD)
				.append(chatButton(UpGunText.text(player, "[Nouveaux parametres]", "[New settings]"), ChatFormatting.YELLOW, "/ug new",
						UpGunText.text(player, "Clique : relancer l'assistant de configuration", "Click: run the setup assistant again")))
				.append(net.minecraft.network.chat.Component.literal(" "))
				.append(chatButton(UpGunText.text(player, "[Nouvelle partie]", "[New game]"), ChatFormatting.GREEN, "/ug start",
						UpGunText.text(player, "Clique : relancer avec les memes parametres, joueurs et equipes", "Click: restart with the same settings, players and teams")))
				.append(net.minecraft.network.chat.Component.literal(" "))
				.append(chatButton(UpGunText.text(player, "[Fin de partie]", "[End game]"), ChatFormatting.RED, "/ug end",
						UpGunText.text(player, "Clique : terminer proprement Up Gun", "Click: end Up Gun cleanly"))));
	}

	/**
	 * Builds underlined colored chat text that runs a command when clicked and shows a hover hint.
	 */
	private static net.minecraft.network.chat.MutableComponent chatButton(String label, ChatFormatting color, String command, String hover) {
		return net.minecraft.network.chat.Component.literal(label).withStyle(style -> style.withColor(color).withUnderlined(true)
				.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand(command))
				.withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(net.minecraft.network.chat.Component.literal(hover))));
	}

	/**
	 * Greets an idle player with clickable /ug new, /ug help and /ug help admin links, each with
	 * hover text.
	 */
	private static void sendStartHelpMessage(ServerPlayer player) {
		player.sendSystemMessage(net.minecraft.network.chat.Component.literal("Up Gun : ").withStyle(ChatFormatting.GOLD)
				.append(net.minecraft.network.chat.Component.literal(UpGunText.text(player, "[Cliquer ici pour commencer]", "[Click here to start]")).withStyle(style -> style
								.withColor(ChatFormatting.GREEN)
								.withUnderlined(true)
								.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/ug new"))
								.withHoverEvent(
										new net.minecraft.network.chat.HoverEvent.ShowText(UpGunText.literal(player, "Lancer /ug new", "Run /ug new")))))
				.append(UpGunText.literal(player, " ou tape /ug new", " or type /ug new").withStyle(ChatFormatting.GRAY)));
		player.sendSystemMessage(UpGunText.literal(player, "Aide : ", "Help: ")
				.append(net.minecraft.network.chat.Component.literal("[/ug help]").withStyle(style -> style
								.withColor(ChatFormatting.AQUA)
								.withUnderlined(true)
								.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/ug help"))
								.withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
										UpGunText.literal(player, "Afficher les commandes Up Gun", "Show Up Gun commands")))))
				.append(net.minecraft.network.chat.Component.literal(" | "))
				.append(net.minecraft.network.chat.Component.literal("[/ug help admin]").withStyle(style -> style
								.withColor(ChatFormatting.YELLOW)
								.withUnderlined(true)
								.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/ug help admin"))
								.withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
										UpGunText.literal(player, "Afficher les commandes admin Up Gun", "Show Up Gun admin commands"))))));
	}

	/**
	 * Discards every item entity, bullet, grenade and tagged clone in all levels, then clears the
	 * ability system's clone tracking and x-ray state. Item entities are removed whether or not
	 * the game dropped them.
	 */
	private static void cleanupRoundEntities(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			// The entities are copied into a list first, because discarding while iterating the
			// level's live collection would change it during the loop.
			List<Entity> entities = new ArrayList<>();
			for (Entity entity : level.getAllEntities())
				entities.add(entity);
			for (Entity entity : entities) {
				if (entity == null)
					continue;
				// Clones are recognized by the scoreboard tag, not by their class.
				if (entity instanceof ItemEntity
						|| entity instanceof BalleEntity
						|| entity instanceof GrenadeEntity
						|| entity.getTags().contains("up_gun_clone"))
					entity.discard();
			}
		}
		AbilityManager.clearTrackedClones();
		AbilityManager.clearAllXray(server);
	}

	/**
	 * Builds and sends one player's offers. Prerequisites are checked first, a pending
	 * specialization re-sends only its prompt, and a pending second chance pays out. Then 3 offers
	 * are drawn, or 4 with extra_choice, with a still-valid reserved card at the front. The list
	 * is stored for index lookup and sent both as chat buttons and as a screen payload.
	 */
	private static void sendUpgradeChoices(ServerPlayer player) {
		UpgradeRegistry.enforcePrerequisites(player);
		// With a specialization still unchosen, no offers are sent. The player is held on that
		// prompt.
		if (player.getPersistentData().getBooleanOr("up_gun_specialization_pending", false)) {
			PacketDistributor.sendToPlayer(player, SpecializationPromptPayload.INSTANCE);
			return;
		}
		// Second chance pays out once: the flag is cleared, one random offerable non-meta upgrade
		// is applied now, and two picks are queued. Through completeUpgradeSelection this gives
		// one extra choice after this one.
		if (player.getPersistentData().getBooleanOr("up_gun_second_chance_pending", false)) {
			player.getPersistentData().putBoolean("up_gun_second_chance_pending", false);
			player.getPersistentData().putInt("up_gun_bonus_upgrade_picks", 2);
			List<GameUpgrade> buyable = UpgradeRegistry.ALL.stream().filter(candidate -> candidate.canOffer(player) && !isMetaUpgrade(candidate.id())).toList();
			if (!buyable.isEmpty()) {
				GameUpgrade granted = buyable.get(RANDOM.nextInt(buyable.size()));
				granted.applyChoice(player);
				player.sendSystemMessage(UpGunText.literal(player, "Deuxieme chance offre aleatoirement : ", "Second Chance randomly grants: ")
						.append(UpgradeRegistry.localizedName(player, granted)).withStyle(ChatFormatting.LIGHT_PURPLE));
			}
		}
		player.sendSystemMessage(UpGunText.literal(player, "Choisis une amelioration pour la prochaine manche :", "Choose an upgrade for the next round:", ChatFormatting.LIGHT_PURPLE));
		// The offer count is fixed before the reserved card is inserted, so the card takes one of
		// the 3 or 4 slots.
		int offers = UpgradeRegistry.level(player, "extra_choice") > 0 ? 4 : 3;
		List<GameUpgrade> suggestions = new ArrayList<>();
		String reservedId = player.getPersistentData().getStringOr("up_gun_reserved_upgrade", "");
		// The reserved key is removed even if the card can no longer be offered, so a reservation
		// lasts one selection only.
		if (!reservedId.isEmpty()) {
			UpgradeRegistry.find(reservedId).filter(upgrade -> upgrade.canOffer(player)).ifPresent(suggestions::add);
			player.getPersistentData().remove("up_gun_reserved_upgrade");
		}
		// Drawn cards fill the remaining slots, and a duplicate of the reserved card is skipped.
		// Fewer cards come back if the registry draws fewer.
		for (GameUpgrade offer : UpgradeRegistry.drawChoices(player, RANDOM, offers)) {
			if (suggestions.size() >= offers)
				break;
			if (!suggestions.contains(offer))
				suggestions.add(offer);
		}
		// Stored before sending, so a fast click resolves against these exact cards.
		UPGRADE_OFFERS.put(player.getUUID(), suggestions);
		List<UpgradeOffersPayload.Offer> payloadOffers = new ArrayList<>();
		for (int index = 0; index < suggestions.size(); index++) {
			GameUpgrade upgrade = suggestions.get(index);
			int targetLevel = upgrade.nextLevel(player);
			int commandIndex = index;
			payloadOffers.add(new UpgradeOffersPayload.Offer(
					commandIndex,
					upgrade.id(),
					UpgradeRegistry.localizedName(player, upgrade).getString(),
					UpgradeRegistry.localizedDescription(player, upgrade).getString(),
					targetLevel));

			player.sendSystemMessage(net.minecraft.network.chat.Component.literal("[").append(UpgradeRegistry.localizedName(player, upgrade)).append(" (" + targetLevel + ")]")
					.withStyle(style -> style.withColor(ChatFormatting.AQUA).withUnderlined(true)
							.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/ug upgrade " + commandIndex))
							.withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(UpgradeRegistry.localizedDescription(player, upgrade)))));
		}
		if (!payloadOffers.isEmpty())
			PacketDistributor.sendToPlayer(player, new UpgradeOffersPayload(payloadOffers, player.getPersistentData().getIntOr("up_gun_reserve_charges", 0)));
	}

	/**
	 * Handles a spectator's camera input during a round. Direction 0 switches a FULL spectator to
	 * free flight. Any other value cycles through eligible targets: -1 goes backward and every
	 * other value forward, wrapping at the ends. Respawning spectators cannot cycle, and having no
	 * target at all falls back to free flight.
	 */
	public static void handleSpectatorControl(ServerPlayer spectator, int direction) {
		SpectatorMode mode = SPECTATOR_MODES.get(spectator.getUUID());
		if (phase != Phase.ROUND || mode == null || !spectator.isSpectator())
			return;
		// Only FULL spectators may fly free. Eliminated or respawning spectators stay on their
		// target.
		if (direction == 0) {
			if (mode == SpectatorMode.FULL)
				setFreeSpectatorCamera(spectator);
			return;
		}
		// Respawn spectators keep the killer view until they respawn.
		if (mode == SpectatorMode.RESPAWNING)
			return;
		List<ServerPlayer> targets = eligibleSpectatorTargets(spectator, mode);
		if (targets.isEmpty()) {
			setFreeSpectatorCamera(spectator);
			return;
		}
		UUID current = SPECTATOR_TARGETS.get(spectator.getUUID());
		int index = -1;
		for (int i = 0; i < targets.size(); i++) {
			if (targets.get(i).getUUID().equals(current)) {
				index = i;
				break;
			}
		}
		// With 3 targets, index 0 and direction -1 gives floorMod(-1, 3) = 2, the last. Without a
		// current target, -1 starts at the last and any other value at the first.
		int next = index < 0
				? (direction == -1 ? targets.size() - 1 : 0)
				: Math.floorMod(index + (direction == -1 ? -1 : 1), targets.size());
		FREE_SPECTATOR_CAMERAS.remove(spectator.getUUID());
		setSpectatorTarget(spectator, targets.get(next));
	}

	/**
	 * Re-applies each spectator's camera every tick during a round. Free-flying FULL spectators
	 * are left alone. A missing or no longer eligible target is replaced, and the others are held
	 * on their target. The HUD refreshes every 5 ticks to limit packets.
	 */
	public static void maintainSpectatorCameras(MinecraftServer server) {
		if (phase != Phase.ROUND || SPECTATOR_MODES.isEmpty())
			return;
		// Loops over a snapshot of the mode entries instead of the live map.
		for (Map.Entry<UUID, SpectatorMode> entry : new ArrayList<>(SPECTATOR_MODES.entrySet())) {
			ServerPlayer spectator = server.getPlayerList().getPlayer(entry.getKey());
			if (spectator == null || !spectator.isSpectator())
				continue;
			if (entry.getValue() == SpectatorMode.FULL && FREE_SPECTATOR_CAMERAS.contains(entry.getKey())) {
				AbilityManager.clearSpectatorVision(spectator);
				continue;
			}
			UUID targetId = SPECTATOR_TARGETS.get(entry.getKey());
			ServerPlayer target = targetId == null ? null : server.getPlayerList().getPlayer(targetId);
			if (target == null || !eligibleSpectatorTargets(spectator, entry.getValue()).contains(target)) {
				assignSpectatorTarget(spectator);
				continue;
			}
			spectator.setCamera(target);
			AbilityManager.syncSpectatorVision(spectator, target);
			// Every 5 ticks is 4 HUD updates a second at 20 ticks per second.
			if (server.getTickCount() % 5 == 0)
				syncSpectatorHud(spectator, target);
		}
	}

	/**
	 * Puts a player under spectator control in a mode and resolves a camera target right away.
	 * Setting a mode always leaves free flight. A null preferred target drops any earlier target.
	 */
	private static void setSpectatorMode(ServerPlayer spectator, SpectatorMode mode, UUID preferredTarget) {
		UUID uuid = spectator.getUUID();
		SPECTATOR_MODES.put(uuid, mode);
		FREE_SPECTATOR_CAMERAS.remove(uuid);
		if (preferredTarget == null)
			SPECTATOR_TARGETS.remove(uuid);
		else
			SPECTATOR_TARGETS.put(uuid, preferredTarget);
		assignSpectatorTarget(spectator);
	}

	/**
	 * Takes a player out of spectator control. The HUD payload carries id 0, which matches no
	 * SpectatorMode, together with empty fields.
	 */
	private static void clearSpectatorMode(ServerPlayer player) {
		UUID uuid = player.getUUID();
		SPECTATOR_MODES.remove(uuid);
		SPECTATOR_TARGETS.remove(uuid);
		FREE_SPECTATOR_CAMERAS.remove(uuid);
		AbilityManager.clearSpectatorVision(player);
		// Sent even to players who were never spectating, so every reset leaves the client HUD
		// empty.
		PacketDistributor.sendToPlayer(player, new SpectatorHudPayload(0, "", "", 0F, 0F, 0F));
	}

	/**
	 * Resolves where a spectator looks, in this order: no mode gives their own camera, free flight
	 * keeps their own camera, then the preferred target if eligible, then the first eligible
	 * target. With no target at all the spectator is moved to the arena center with their own
	 * camera.
	 */
	private static void assignSpectatorTarget(ServerPlayer spectator) {
		SpectatorMode mode = SPECTATOR_MODES.get(spectator.getUUID());
		if (mode == null) {
			AbilityManager.clearSpectatorVision(spectator);
			spectator.setCamera(spectator);
			syncSpectatorHud(spectator, null);
			return;
		}
		if (mode == SpectatorMode.FULL && FREE_SPECTATOR_CAMERAS.contains(spectator.getUUID())) {
			AbilityManager.clearSpectatorVision(spectator);
			spectator.setCamera(spectator);
			syncSpectatorHud(spectator, null);
			return;
		}
		List<ServerPlayer> candidates = eligibleSpectatorTargets(spectator, mode);
		UUID preferred = SPECTATOR_TARGETS.get(spectator.getUUID());
		// The stored preference is honored only if that player is still an eligible target.
		ServerPlayer target = candidates.stream().filter(candidate -> candidate.getUUID().equals(preferred)).findFirst().orElse(null);
		if (target == null && !candidates.isEmpty())
			target = candidates.getFirst();
		if (target == null) {
			SPECTATOR_TARGETS.remove(spectator.getUUID());
			AbilityManager.clearSpectatorVision(spectator);
			moveSpectatorToArenaCenter(spectator);
			spectator.setCamera(spectator);
			syncSpectatorHud(spectator, null);
		} else {
			setSpectatorTarget(spectator, target);
		}
	}

	/**
	 * Lists the players a spectator may follow: online, in ALIVE, not spectating, alive and not
	 * the watcher. In team mode, eliminated spectators are limited to living teammates when any
	 * exist. FULL and RESPAWNING spectators may watch anyone.
	 */
	private static List<ServerPlayer> eligibleSpectatorTargets(ServerPlayer watcher, SpectatorMode mode) {
		MinecraftServer server = watcher.getServer();
		if (server == null)
			return List.of();
		List<ServerPlayer> alivePlayers = ALIVE.stream()
				.map(server.getPlayerList()::getPlayer)
				.filter(Objects::nonNull)
				.filter(player -> player != watcher)
				.filter(player -> player.isAlive() && !player.isSpectator())
				.toList();
		// If no teammate is alive, the full list is returned, so an eliminated spectator is never
		// left without a view while anyone lives.
		if (mode == SpectatorMode.ELIMINATED && !freeForAll) {
			String watcherTeam = CHOSEN_TEAMS.get(watcher.getUUID());
			List<ServerPlayer> teammates = alivePlayers.stream()
					.filter(player -> Objects.equals(watcherTeam, CHOSEN_TEAMS.get(player.getUUID())))
					.toList();
			if (!teammates.isEmpty())
				return teammates;
		}
		return alivePlayers;
	}

	/**
	 * Locks the camera onto a target, records it and mirrors the target's ability vision and HUD.
	 * This also leaves free flight.
	 */
	private static void setSpectatorTarget(ServerPlayer watcher, ServerPlayer target) {
		SPECTATOR_TARGETS.put(watcher.getUUID(), target.getUUID());
		FREE_SPECTATOR_CAMERAS.remove(watcher.getUUID());
		watcher.setCamera(target);
		AbilityManager.syncSpectatorVision(watcher, target);
		syncSpectatorHud(watcher, target);
	}

	/**
	 * Switches a FULL spectator to free flight, starting at the followed player's position when
	 * both are in the same level. Other modes are refused.
	 */
	private static void setFreeSpectatorCamera(ServerPlayer spectator) {
		if (SPECTATOR_MODES.get(spectator.getUUID()) != SpectatorMode.FULL)
			return;
		MinecraftServer server = spectator.getServer();
		UUID targetId = SPECTATOR_TARGETS.remove(spectator.getUUID());
		ServerPlayer target = server == null || targetId == null ? null : server.getPlayerList().getPlayer(targetId);
		// The teleport places the free camera where the followed view was, instead of where the
		// spectator's body was left.
		if (target != null && target.level() == spectator.level())
			spectator.teleportTo(target.getX(), target.getY(), target.getZ());
		FREE_SPECTATOR_CAMERAS.add(spectator.getUUID());
		spectator.setCamera(spectator);
		AbilityManager.clearSpectatorVision(spectator);
		syncSpectatorHud(spectator, null);
	}

	/**
	 * Sends the spectator HUD: mode id, target name and side label, with health, max health and
	 * shield filled in only for eliminated spectators. Without a mode, an all-empty payload hides
	 * the HUD.
	 */
	private static void syncSpectatorHud(ServerPlayer spectator, ServerPlayer target) {
		SpectatorMode mode = SPECTATOR_MODES.get(spectator.getUUID());
		if (mode == null) {
			PacketDistributor.sendToPlayer(spectator, new SpectatorHudPayload(0, "", "", 0F, 0F, 0F));
			return;
		}
		String targetName = target == null ? "" : target.getScoreboardName();
		String team = "";
		if (target != null) {
			if (freeForAll) {
				team = UpGunText.text(spectator, "Chacun pour soi", "Free for all");
			} else {
				String teamName = CHOSEN_TEAMS.get(target.getUUID());
				if (teamName != null)
					team = displayTeamName(teamName, spectator);
			}
		}
		// Respawn and full spectators get zeros for the health values.
		boolean showHealth = mode == SpectatorMode.ELIMINATED && target != null;
		float health = showHealth ? target.getHealth() : 0F;
		float maxHealth = showHealth ? target.getMaxHealth() : 0F;
		float shield = showHealth ? target.getAbsorptionAmount() : 0F;
		PacketDistributor.sendToPlayer(spectator, new SpectatorHudPayload(mode.id, targetName, team, health, maxHealth, shield));
	}

	/**
	 * When a player dies to someone else, each respawn-view spectator who was following them
	 * switches to the killer. Self-kills and unknown killers change nothing.
	 */
	private static void redirectRespawnSpectators(UUID target, ServerPlayer killer) {
		if (killer == null || killer.getUUID().equals(target))
			return;
		for (Map.Entry<UUID, SpectatorMode> entry : new ArrayList<>(SPECTATOR_MODES.entrySet())) {
			if (entry.getValue() != SpectatorMode.RESPAWNING || !Objects.equals(SPECTATOR_TARGETS.get(entry.getKey()), target))
				continue;
			ServerPlayer spectator = killer.getServer() == null ? null : killer.getServer().getPlayerList().getPlayer(entry.getKey());
			if (spectator == null)
				continue;
			SPECTATOR_TARGETS.put(entry.getKey(), killer.getUUID());
			assignSpectatorTarget(spectator);
		}
	}

	/**
	 * Moves a player just above the last known arena anchor. Nothing happens when no center is
	 * known, when its chunk is not loaded, or when the block is no longer an anchor.
	 */
	private static void moveSpectatorToArenaCenter(ServerPlayer player) {
		MinecraftServer server = player.getServer();
		if (server == null || lastArenaCenter == null)
			return;
		ServerLevel level = server.getLevel(lastArenaCenter.level.dimension());
		BlockPos center = lastArenaCenter.pos;
		// The anchor must still be in place, so a removed arena stops pulling spectators to its
		// old spot.
		if (level == null || !isChunkLoaded(level, center.getX() >> 4, center.getZ() >> 4, center.getY()) || !level.getBlockState(center).is(Blocks.RESPAWN_ANCHOR))
			return;
		BlockPos feet = safeStandingPosAbove(level, center);
		if (feet == null)
			feet = center.above();
		Vec3 target = new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
		if (lastArenaCenter.level.dimension().equals(player.level().dimension())) {
			player.teleportTo(target.x, target.y, target.z);
		} else {
			ServerPlayer teleportedPlayer = player.teleport(new TeleportTransition(level, target, Vec3.ZERO, player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
			if (teleportedPlayer != null)
				player = teleportedPlayer;
		}
		player.fallDistance = 0.0;
		player.setDeltaMovement(0.0, 0.0, 0.0);
	}

	/**
	 * Re-resolves the target of every online spectator under manager control, for example after a
	 * death changes who can be watched.
	 */
	private static void reassignSpectators(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.isSpectator() && SPECTATOR_MODES.containsKey(player.getUUID()))
				assignSpectatorTarget(player);
		}
	}

	/**
	 * True only when at least one participant is online and all of them have chosen. An empty
	 * server never starts a round.
	 */
	private static boolean allOnlinePlayersChoseUpgrade(MinecraftServer server) {
		List<ServerPlayer> players = onlineParticipants(server);
		return !players.isEmpty() && players.stream().allMatch(player -> UPGRADE_CHOICES.contains(player.getUUID()));
	}

	private static void resetPlayerForLobby(ServerPlayer player) {
		resetPlayerStateForLobby(player, true);
	}

	/**
	 * Removes every per-player key kept in persistent data for upgrades and abilities. Upgrade
	 * levels are reset elsewhere.
	 */
	public static void resetCustomUpgradeState(ServerPlayer player) {
		for (String key : List.of(
				"up_gun_specialization", "up_gun_specialization_pending",
				"up_gun_reserve_charges", "up_gun_reserved_upgrade", "up_gun_reserved_this_selection",
				"up_gun_second_chance_pending", "up_gun_bonus_upgrade_picks", "up_gun_adaptive_type",
				"up_gun_adaptive_last", "up_gun_adaptive_hits", "up_gun_emergency_extraction_used",
				"up_gun_dash_next_charge", "up_gun_pendulum_ticks", "up_gun_grapple_anchor_until",
				"up_gun_cryo_until", "up_gun_cryo_bullet_until", "up_gun_cryo_exposure_until",
				"up_gun_remote_grenade_cooldown_until", "up_gun_dynamic_landing_ticks",
				"up_gun_dynamic_landing_x", "up_gun_dynamic_landing_z", "up_gun_last_gun_shot"))
			player.getPersistentData().remove(key);
	}

	/**
	 * Returns a player to normal lobby values: adventure mode, no spectator control, no effects or
	 * shields, and full health and food. Max health 20, speed 0.1, jump 0.42, fall multiplier 1
	 * and block reach 4.5 are the platform's default player values. Inventory and armor are wiped
	 * only when asked, which the idle login skips.
	 */
	private static void resetPlayerStateForLobby(ServerPlayer player, boolean clearInventory) {
		clearSpectatorMode(player);
		player.setCamera(player);
		player.setGameMode(GameType.ADVENTURE);
		player.setInvulnerable(false);
		if (clearInventory) {
			player.getInventory().clearContent();
			player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY);
			player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, ItemStack.EMPTY);
			player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS, ItemStack.EMPTY);
			player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, ItemStack.EMPTY);
		}
		player.removeAllEffects();
		// Max health is reset before health is refilled, so the player ends at exactly 20.
		player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20D);
		player.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1D);
		player.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(0.42D);
		player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER).setBaseValue(1.0D);
		if (player.getAttribute(Attributes.MAX_ABSORPTION) != null)
			player.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(0D);
		if (player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE) != null)
			player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE).setBaseValue(4.5D);
		player.setAbsorptionAmount(0F);
		player.getPersistentData().remove(VICTORY_SHIELD_KEY);
		player.setHealth(player.getMaxHealth());
		player.getFoodData().setFoodLevel(20);
		player.getFoodData().setSaturation(5.0F);
	}

	/**
	 * Creates or reuses the blue and red teams and sets their colors.
	 */
	private static void createDefaultTeams(Scoreboard scoreboard) {
		PlayerTeam blue = createTeam(scoreboard, "upgun_bleu");
		blue.setColor(ChatFormatting.BLUE);
		PlayerTeam red = createTeam(scoreboard, "upgun_rouge");
		red.setColor(ChatFormatting.RED);
	}

	/**
	 * Returns the named team, creating it with friendly fire off if missing. Name tags are hidden
	 * either way. An existing team keeps its current friendly-fire setting.
	 */
	private static PlayerTeam createTeam(Scoreboard scoreboard, String name) {
		PlayerTeam team = scoreboard.getPlayerTeam(name);
		// Reused teams only get name-tag hiding re-applied.
		if (team != null) {
			team.setNameTagVisibility(Team.Visibility.NEVER);
			return team;
		}
		team = scoreboard.addPlayerTeam(name);
		team.setAllowFriendlyFire(false);
		team.setNameTagVisibility(Team.Visibility.NEVER);
		return team;
	}

	/**
	 * Lowercases the name, keeps only a-z, 0-9, underscore and hyphen, and cuts the result to 16
	 * characters. Null gives an empty string.
	 */
	private static String sanitizeTeamName(String raw) {
		if (raw == null)
			return "";
		String cleaned = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
		return cleaned.substring(0, Math.min(16, cleaned.length()));
	}

	/**
	 * Builds a team id of at most 16 characters that starts with "upgun_". For example "Red-2"
	 * becomes "upgun_red-2". A name that already has the prefix is kept as it is.
	 */
	private static String teamName(String raw) {
		String cleaned = sanitizeTeamName(raw);
		if (cleaned.isEmpty())
			return "";
		if (cleaned.startsWith("upgun_"))
			return cleaned.substring(0, Math.min(16, cleaned.length()));
		// With the prefix the id is 6 + n characters, and the cut keeps at most 16. So
		// "abcdefghijklmno" becomes "upgun_abcdefghij".
		return ("upgun_" + cleaned).substring(0, Math.min(16, 6 + cleaned.length()));
	}

	/**
	 * Cleans a display label: only letters, digits, spaces, underscores, apostrophes and hyphens
	 * are kept, runs of spaces are collapsed and the result is cut to 24 characters. For example "
	 * Les   Loups!! " becomes "Les Loups".
	 */
	private static String normalizeDisplayTeamName(String raw) {
		if (raw == null)
			return "";
		String cleaned = raw.replaceAll("[^\\p{L}\\p{N} _'\\-]", "").trim().replaceAll("\\s+", " ");
		return cleaned.substring(0, Math.min(24, cleaned.length()));
	}

	/**
	 * Tries up to 100 random ids of the form "upgun_t_" plus 7 hex digits, which is 15 characters,
	 * and returns the first one not in use. After that, it builds the suffix from the nano-time in
	 * hex.
	 */
	private static String uniqueLobbyTeamId(Scoreboard scoreboard) {
		for (int attempt = 0; attempt < 100; attempt++) {
			String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 7);
			String candidate = "upgun_t_" + suffix;
			if (scoreboard.getPlayerTeam(candidate) == null)
				return candidate;
		}
		return "upgun_t_" + Long.toHexString(System.nanoTime()).substring(0, 7);
	}

	/**
	 * Rebuilds the mod objectives for a new game. The wins and ammo objectives are removed and
	 * created again at zero, wins are shown in the tab list, and the upgrade registry resets its
	 * own objectives.
	 */
	private static void clearModObjectives(Scoreboard scoreboard) {
		for (String name : List.of(WINS_OBJECTIVE, "munition")) {
			Objective objective = scoreboard.getObjective(name);
			if (objective != null)
				scoreboard.removeObjective(objective);
		}
		Objective wins = scoreboard.addObjective(WINS_OBJECTIVE, ObjectiveCriteria.DUMMY, net.minecraft.network.chat.Component.literal("Wins"), ObjectiveCriteria.RenderType.INTEGER, false, null);
		scoreboard.setDisplayObjective(DisplaySlot.LIST, wins);
		scoreboard.addObjective("munition", ObjectiveCriteria.DUMMY, net.minecraft.network.chat.Component.literal("Ammo"), ObjectiveCriteria.RenderType.INTEGER, false, null);
		UpgradeRegistry.resetObjectives(scoreboard);
	}

	/**
	 * Adds to a player's score, creating the score if needed. A missing objective is ignored.
	 */
	private static void addScore(ServerPlayer player, String objectiveName, int amount) {
		Objective objective = player.getScoreboard().getObjective(objectiveName);
		if (objective != null)
			player.getScoreboard().getOrCreatePlayerScore(player, objective).add(amount);
	}

	/**
	 * Names the final leader from the wins objective. Each online participant's wins are added to
	 * their side key, their name in free-for-all or their team otherwise. Equal top totals are
	 * joined as a tie label. A missing objective or no online participant gives a fixed fallback
	 * label.
	 */
	private static String finalLeaderName(MinecraftServer server, ServerPlayer viewer) {
		Objective objective = server.getScoreboard().getObjective(WINS_OBJECTIVE);
		if (objective == null)
			return "Inconnu";
		Map<String, Integer> totals = new LinkedHashMap<>();
		for (ServerPlayer player : onlineParticipants(server)) {
			String key = freeForAll ? player.getScoreboardName() : CHOSEN_TEAMS.get(player.getUUID());
			if (key == null)
				continue;
			// Offline participants are not counted, because only onlineParticipants is read.
			int value = player.getScoreboard().getOrCreatePlayerScore(player, objective).get();
			totals.merge(key, value, Integer::sum);
		}
		int best = Integer.MIN_VALUE;
		List<String> leaders = new ArrayList<>();
		for (Map.Entry<String, Integer> entry : totals.entrySet()) {
			if (entry.getValue() > best) {
				best = entry.getValue();
				leaders.clear();
				leaders.add(entry.getKey());
			} else if (entry.getValue() == best) {
				leaders.add(entry.getKey());
			}
		}
		if (leaders.isEmpty())
			return "Inconnu";
		List<String> labels = leaders.stream().map(key -> freeForAll ? key : displayTeamName(key, viewer)).toList();
		return labels.size() > 1 ? UpGunText.text(viewer, "Egalite (", "Tie (") + String.join(", ", labels) + ")" : labels.getFirst();
	}

	/**
	 * A spawn as a dimension key plus the standing block position found above a lodestone.
	 */
	private record SpawnPoint(ResourceKey<Level> dimension, BlockPos pos) {
	}

	/**
	 * An arena center as the level and position of a respawn anchor. The level is re-resolved by
	 * dimension before use.
	 */
	private record CenterMarker(ServerLevel level, BlockPos pos) {
	}

	/**
	 * Re-anchored round clock built mid-game. It spreads the time from the anchor round's
	 * time-of-day to the mode's end over the remaining rounds.
	 */
	private record TimeSchedule(TimeMode mode, int anchorRound, long anchorTime, int maxRounds) {
		/**
		 * The anchor is the current overworld time folded into 0–23999, so values past one day are
		 * wrapped.
		 */
		private static TimeSchedule fromCurrent(MinecraftServer server, TimeMode mode, int anchorRound, int maxRounds) {
			long currentTime = server.overworld().getDayTime();
			return new TimeSchedule(mode, anchorRound, Math.floorMod(currentTime, 24000), maxRounds);
		}

		/**
		 * For example, NIGHT with a re-anchor at round 2 of 6 and time 14000: 4 rounds remain and
		 * the interval is 24000 - 14000 = 10000. Round 3 gets 14000 + 2500 = 16500, and round 6
		 * wraps 24000 to 0. An anchor past the end adds 24000, so the clock runs forward through
		 * midnight.
		 */
		private long timeForRound(int round) {
			int remainingRounds = Math.max(1, maxRounds - anchorRound);
			int roundOffset = Math.max(0, round - anchorRound);
			double interval = mode.end - anchorTime;
			if (interval < 0.0)
				interval += 24000.0;
			return Math.floorMod(Math.round(anchorTime + interval * Math.min(roundOffset, remainingRounds) / remainingRounds), 24000);
		}
	}

	/**
	 * Time handling per game. START and STOP leave the clock running or frozen. DAY, NIGHT and ALL
	 * set the time each round between start and end ticks.
	 */
	private enum TimeMode {
		START("start", false, 0, 0),
		STOP("stop", false, 0, 0),
		DAY("day", true, 0, 12000),
		NIGHT("night", true, 12000, 24000),
		ALL("all", true, 0, 24000);

		private final String commandName;
		private final boolean progressesByRound;
		private final int start;
		private final int end;

		TimeMode(String commandName, boolean progressesByRound, int start, int end) {
			this.commandName = commandName;
			this.progressesByRound = progressesByRound;
			this.start = start;
			this.end = end;
		}

		/**
		 * Spreads the rounds evenly from start toward end, with round 1 at start. For example
		 * NIGHT over 5 rounds gives 12000, 14400, 16800, 19200 and 21600, and ALL over 4 gives 0,
		 * 6000, 12000 and 18000. Fewer than 1 round counts as 1.
		 */
		private long timeForRound(int round, int totalRounds) {
			int safeRounds = Math.max(1, totalRounds);
			double interval = (double) (end - start) / safeRounds;
			return Math.floorMod(Math.round(start + interval * Math.max(0, round - 1)), 24000);
		}

		/**
		 * Exact, case-sensitive match on the command name, or null when nothing matches.
		 * selectSetupTime lowercases first, while setTimeMode passes the text unchanged.
		 */
		private static TimeMode fromCommand(String commandName) {
			for (TimeMode mode : values()) {
				if (mode.commandName.equals(commandName))
					return mode;
			}
			return null;
		}
	}

	/**
	 * Online participants in roster order. Offline ones are skipped, so callers never see a null
	 * player.
	 */
	private static List<ServerPlayer> onlineParticipants(MinecraftServer server) {
		return PARTICIPANTS.stream().map(server.getPlayerList()::getPlayer).filter(Objects::nonNull).toList();
	}

	/**
	 * Match stages. The lobby is PARTICIPATION_SELECTION and TEAM_SELECTION. UPGRADE_SELECTION
	 * comes before each round, including the first, and ROUND_END is the pause that shows the
	 * round result.
	 */
	private enum Phase {
		IDLE,
		PARTICIPATION_SELECTION,
		TEAM_SELECTION,
		ROUND,
		ROUND_END,
		UPGRADE_SELECTION
	}

	/**
	 * Questions of the chat setup wizard, in the order they are asked. NONE means the wizard is
	 * idle.
	 */
	private enum SetupStep {
		NONE,
		ROUNDS,
		LIVES,
		TIME
	}

	/**
	 * Action a pending confirmation will run: NEW opens setup, START restarts the saved roster.
	 */
	private enum PendingAction {
		NONE,
		NEW,
		START
	}

	/**
	 * Spectator camera modes. The numeric id is what the HUD payload sends to the client, and 0 is
	 * left for no mode.
	 */
	private enum SpectatorMode {
		FULL(1),
		ELIMINATED(2),
		RESPAWNING(3);

		private final int id;

		SpectatorMode(int id) {
			this.id = id;
		}
	}
}
