/*
 * Connects the Up Gun game to NeoForge events and to Brigadier commands. It registers the /ug and
 * /spawn command trees. Its handlers react to chat, death, attack, drops, item use, tossing, right
 * clicks, entity joins, damage, healing, login, logout and server ticks, mostly by handing off to
 * UpGunGameManager, AbilityManager, UpgradeRegistry and UpGunMatchStats. Incoming player damage
 * runs through one ordered pipeline in onIncomingDamage, and during a round lethal damage is
 * cancelled and handled by the game instead. LAST_HITS is the shared per-victim record that links
 * that pipeline to kill credit, damage categories, weapon labels and death messages.
 */
package net.mcreator.upgun.game;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.upgun.UpGunMod;
import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.entity.GrenadeEntity;
import net.mcreator.upgun.game.ability.AbilityManager;
import net.mcreator.upgun.game.upgrade.GameUpgrade;
import net.mcreator.upgun.game.upgrade.UpgradeEffects;
import net.mcreator.upgun.game.upgrade.UpgradeRegistry;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.item.KnifeItem;
import net.mcreator.upgun.network.AbilityHudPayload;
import net.mcreator.upgun.network.ZoomStatePayload;
import net.mcreator.upgun.reload.GunReloadManager;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public final class UpGunGameEvents {
	/**
	 * Filled on every server tick while a game runs, with one entry per online player saying
	 * whether the main hand holds the knife.
	 */
	private static final Map<UUID, Boolean> HELD_KNIFE = new ConcurrentHashMap<>();
	/**
	 * Keyed by victim UUID and holding the most recent attributed hit. recordUpGunDamage writes it
	 * and broadcastDeathMessage removes it. It is read for kill credit, the reveal window, the
	 * adaptive armor category and the weapon shown in the overlay.
	 */
	private static final Map<UUID, LastHit> LAST_HITS = new ConcurrentHashMap<>();
	/**
	 * Used only to pick among the candidates in giveRandomUpgrade.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * A fixed modifier id, so the cryo bullet slowdown can be updated in place each tick and
	 * removed by the same key.
	 */
	private static final ResourceLocation CRYO_BULLET_SLOWDOWN = ResourceLocation.fromNamespaceAndPath("up_gun", "cryo_bullet_slowdown");
	/**
	 * Holds the allies who are taking a team-link share right now. onIncomingDamage skips armor
	 * and sharing for them, so a shared hit is not shared again in a loop.
	 */
	private static final Set<UUID> TEAM_LINK_DAMAGE = ConcurrentHashMap.newKeySet();

	/**
	 * A holder for static handlers only, so it has no instances.
	 */
	private UpGunGameEvents() {
	}

	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		// Admin branches require permission level 2. help, pv, stat, team, newteam, the upgrade
		// list and the slot choice are open to everyone. getPlayerOrException makes the
		// player-only branches fail with a command error when run from the console. Each executes
		// lambda returns the count Brigadier reports, with 1 for success and 0 when a manager call
		// returned false.
		event.getDispatcher().register(
				Commands.literal("ug")
						.then(Commands.literal("help")
								.executes(context -> showHelp(context.getSource().getPlayerOrException(), false))
								.then(Commands.literal("admin")
										.executes(context -> showHelp(context.getSource().getPlayerOrException(), true))))
						.then(Commands.literal("new")
								.requires(source -> source.hasPermission(2))
								.executes(context -> {
									// new and start only pass the calling player on. What they do
									// is up to UpGunGameManager.
									UpGunGameManager.requestNewGame(context.getSource().getPlayerOrException());
									return 1;
								}))
						.then(Commands.literal("start")
								.requires(source -> source.hasPermission(2))
								.executes(context -> {
									UpGunGameManager.requestStartGame(context.getSource().getPlayerOrException());
									return 1;
								}))
						.then(Commands.literal("confirm")
								.requires(source -> source.hasPermission(2))
								.then(Commands.literal("yes")
										.executes(context -> {
											// yes and no answer the same pending action through
											// one boolean.
											UpGunGameManager.confirmPendingAction(context.getSource().getPlayerOrException(), true);
											return 1;
										}))
								.then(Commands.literal("no")
										.executes(context -> {
											UpGunGameManager.confirmPendingAction(context.getSource().getPlayerOrException(), false);
											return 1;
										})))
						.then(Commands.literal("end")
								.requires(source -> source.hasPermission(2))
								.executes(context -> {
									// end takes the server, not a player, so it also works from
									// the console.
									UpGunGameManager.endGame(context.getSource().getServer());
									return 1;
								}))
						.then(Commands.literal("sound")
								.requires(source -> source.hasPermission(2))
								.executes(context -> showSoundMode(context.getSource()))
								.then(Commands.literal("on")
										.executes(context -> setSoundMode(context.getSource(), true)))
								.then(Commands.literal("off")
										.executes(context -> setSoundMode(context.getSource(), false))))
						.then(Commands.literal("kick")
								.requires(source -> source.hasPermission(2))
								.then(Commands.argument("joueur", EntityArgument.player())
										.executes(context -> UpGunGameManager.kickFromGame(
												context.getSource().getPlayerOrException(),
												EntityArgument.getPlayer(context, "joueur")) ? 1 : 0)))
						.then(Commands.literal("unkick")
								.requires(source -> source.hasPermission(2))
								.then(Commands.argument("joueur", EntityArgument.player())
										.executes(context -> UpGunGameManager.unkickFromGame(
												context.getSource().getPlayerOrException(),
												EntityArgument.getPlayer(context, "joueur")) ? 1 : 0)))
						.then(Commands.literal("reset")
								.requires(source -> source.hasPermission(2))
								.executes(context -> {
									// Without targets, reset applies to the caller alone.
									ServerPlayer player = context.getSource().getPlayerOrException();
									return resetUpgrades(context.getSource(), List.of(player));
								})
								.then(Commands.argument("cibles", EntityArgument.entities())
										.executes(context -> resetUpgrades(context.getSource(), playersOnly(EntityArgument.getEntities(context, "cibles"))))))
						.then(Commands.literal("defpv")
								.requires(source -> source.hasPermission(2))
								.then(Commands.argument("nombre", IntegerArgumentType.integer(1))
										.executes(context -> {
											UpGunGameManager.setDefaultLives(context.getSource().getServer(), IntegerArgumentType.getInteger(context, "nombre"));
											return 1;
										})))
						.then(Commands.literal("defmanche")
								.requires(source -> source.hasPermission(2))
								.then(Commands.argument("nombre", IntegerArgumentType.integer(1))
										.executes(context -> {
											UpGunGameManager.setMaxRounds(context.getSource().getServer(), IntegerArgumentType.getInteger(context, "nombre"));
											return 1;
										})))
						.then(Commands.literal("time")
								.requires(source -> source.hasPermission(2))
								.then(Commands.literal("start")
										.executes(context -> {
											// Each time literal passes its own word as a fixed
											// mode string, so the set of modes is exactly these
											// five.
											UpGunGameManager.setTimeMode(context.getSource().getServer(), "start");
											return 1;
										}))
								.then(Commands.literal("stop")
										.executes(context -> {
											UpGunGameManager.setTimeMode(context.getSource().getServer(), "stop");
											return 1;
										}))
								.then(Commands.literal("day")
										.executes(context -> {
											UpGunGameManager.setTimeMode(context.getSource().getServer(), "day");
											return 1;
										}))
								.then(Commands.literal("night")
										.executes(context -> {
											UpGunGameManager.setTimeMode(context.getSource().getServer(), "night");
											return 1;
										}))
								.then(Commands.literal("all")
										.executes(context -> {
											UpGunGameManager.setTimeMode(context.getSource().getServer(), "all");
											return 1;
										})))
						.then(Commands.literal("pv")
								.executes(context -> {
									ServerPlayer player = context.getSource().getPlayerOrException();
									// Shows the player's current lives against the configured
									// default, in the player's language.
									player.sendSystemMessage(UpGunText.literal(player,
											"Vies : " + UpGunGameManager.lives(player) + "/" + UpGunGameManager.defaultLives(),
											"Lives: " + UpGunGameManager.lives(player) + "/" + UpGunGameManager.defaultLives()));
									return 1;
								}))
						.then(Commands.literal("stat")
								.executes(context -> {
									ServerPlayer player = context.getSource().getPlayerOrException();
									// showLast returns false when no finished match has stored
									// statistics, and that case gets the red notice.
									if (!UpGunMatchStats.showLast(player)) {
										UpGunText.send(player,
												"Aucune statistique de partie terminee n'est disponible.",
												"No completed match statistics are available.",
												ChatFormatting.RED);
									}
									return 1;
								}))
						.then(Commands.literal("team")
								.then(Commands.argument("name", StringArgumentType.word())
										.executes(context -> {
											ServerPlayer player = context.getSource().getPlayerOrException();
											// word() allows only one token, so a team name with
											// spaces cannot be given here.
											return UpGunGameManager.chooseTeam(player, StringArgumentType.getString(context, "name")) ? 1 : 0;
										})))
						.then(Commands.literal("newteam")
								.executes(context -> UpGunGameManager.requestNewTeamName(context.getSource().getPlayerOrException()) ? 1 : 0))
						.then(Commands.literal("upgrade")
								.executes(context -> showUpgrades(context.getSource().getPlayerOrException()))
								.then(Commands.literal("random")
										.requires(source -> source.hasPermission(2))
										.executes(context -> giveRandomUpgrade(List.of(context.getSource().getPlayerOrException())))
										.then(Commands.argument("cibles", EntityArgument.entities())
												.executes(context -> giveRandomUpgrade(playersOnly(EntityArgument.getEntities(context, "cibles"))))))
								.then(Commands.argument("id", StringArgumentType.word())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(UpgradeRegistry.ALL.stream().map(upgrade -> upgrade.id()), builder))
										.executes(context -> chooseUpgradeSlot(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "id")))
										.then(Commands.argument("niveau", IntegerArgumentType.integer(0))
											.requires(source -> source.hasPermission(2))
											.executes(context -> setUpgradeLevel(
													context.getSource().getPlayerOrException(),
													List.of(context.getSource().getPlayerOrException()),
													StringArgumentType.getString(context, "id"),
													IntegerArgumentType.getInteger(context, "niveau")))
										.then(Commands.argument("cibles", EntityArgument.entities())
												.executes(context -> setUpgradeLevel(
														context.getSource().getPlayerOrException(),
														playersOnly(EntityArgument.getEntities(context, "cibles")),
														StringArgumentType.getString(context, "id"),
														IntegerArgumentType.getInteger(context, "niveau")))))))
						.then(Commands.argument("hidden_debug", StringArgumentType.greedyString())
								.requires(source -> source.hasPermission(2))
								.suggests((context, builder) -> builder.buildFuture())
								.executes(context -> handleHiddenDebug(context.getSource(), StringArgumentType.getString(context, "hidden_debug")))));
		event.getDispatcher().register(
				Commands.literal("spawn")
						.executes(context -> {
							// /spawn has no permission check, but it is refused while a game is
							// running so players cannot leave the arena.
							ServerPlayer player = context.getSource().getPlayerOrException();
							if (UpGunGameManager.isGameRunning()) {
								UpGunText.send(player, "/spawn est disponible uniquement hors partie.", "/spawn is only available outside a game.", ChatFormatting.RED);
								return 0;
							}
							UpGunGameManager.teleportToWorldSpawn(context.getSource().getServer(), player);
							UpGunText.send(player, "Retour au spawn du monde.", "Returned to the world spawn.", ChatFormatting.GREEN);
							return 1;
						}));
	}

	/**
	 * Splits the raw greedy text on whitespace, and parts[0] picks the subcommand. For example,
	 * "debug threshold 50" becomes [debug, threshold, 50] and sets a 50 ms threshold. "debug
	 * threshold" alone has only two parts, so it falls to the usage message. Any other first word
	 * returns 0 with no message.
	 */
	private static int handleHiddenDebug(CommandSourceStack source, String command) {
		String[] parts = command.trim().split("\\s+");
		if (parts.length == 0) return 0;
		if ("setup_time".equals(parts[0])) {
			if (parts.length < 2) {
				source.sendFailure(localizedSourceMessage(source, "Choisis : start, stop, day, night ou all.", "Choose: start, stop, day, night or all."));
				return 0;
			}
			// setup_time needs a player. A console sender lands in the catch and gets the
			// players-only failure.
			try {
				return UpGunGameManager.selectSetupTime(source.getPlayerOrException(), parts[1]) ? 1 : 0;
			} catch (CommandSyntaxException ignored) {
				source.sendFailure(localizedSourceMessage(source, "Commande reservee aux joueurs.", "Players only command."));
				return 0;
			}
		}
		if (!"debug".equals(parts[0])) return 0;
		// A bare "debug" only reports the profiler status and changes nothing.
		if (parts.length == 1) {
			source.sendSuccess(() -> Component.literal("Up Gun " + UpGunDebugProfiler.status()).withStyle(ChatFormatting.YELLOW), false);
			return 1;
		}
		if ("on".equals(parts[1])) {
			UpGunDebugProfiler.setEnabled(source.getServer(), true);
			return 1;
		}
		if ("off".equals(parts[1])) {
			UpGunDebugProfiler.setEnabled(source.getServer(), false);
			return 1;
		}
		if ("threshold".equals(parts[1]) && parts.length >= 3) {
			try {
				// A threshold that is not a number throws NumberFormatException. That is caught
				// and turned into the usage failure, not a command crash.
				UpGunDebugProfiler.setSlowThresholdMs(source.getServer(), Integer.parseInt(parts[2]));
				return 1;
			} catch (NumberFormatException ignored) {
				source.sendFailure(localizedSourceMessage(source, "Usage : /ug debug threshold <ms>", "Usage: /ug debug threshold <ms>"));
				return 0;
			}
		}
		source.sendFailure(localizedSourceMessage(source, "Usage : /ug debug on|off|threshold <ms>", "Usage: /ug debug on|off|threshold <ms>"));
		return 0;
	}

	/**
	 * Player senders get text in their language. Console and other non-player sources always get
	 * the English string.
	 */
	private static Component localizedSourceMessage(CommandSourceStack source, String fr, String en) {
		ServerPlayer player = source.getEntity() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
		return player != null
				? UpGunText.literal(player, fr, en)
				: Component.literal(en);
	}

	/**
	 * Reads the current server-wide flag without changing it.
	 */
	private static int showSoundMode(CommandSourceStack source) {
		boolean enabled = UpGunSoundManager.customSoundsEnabled();
		source.sendSuccess(() -> localizedSourceMessage(source,
				"Sons customs Up Gun : " + (enabled ? "actives" : "desactives"),
				"Custom Up Gun sounds: " + (enabled ? "enabled" : "disabled")), false);
		return 1;
	}

	/**
	 * The flag is global, so every online player is told about the change, not just the sender.
	 */
	private static int setSoundMode(CommandSourceStack source, boolean enabled) {
		UpGunSoundManager.setCustomSoundsEnabled(enabled);
		for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
			UpGunText.send(player,
					"Sons customs Up Gun " + (enabled ? "actives" : "desactives") + " pour tout le serveur.",
					"Custom Up Gun sounds " + (enabled ? "enabled" : "disabled") + " for the whole server.",
					enabled ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY);
		}
		return 1;
	}

	/**
	 * Always prints the general section. The admin flag adds the admin commands and the arena
	 * spawnpoint setup notes.
	 */
	private static int showHelp(ServerPlayer player, boolean admin) {
		player.sendSystemMessage(UpGunText.literal(player, "Commandes Up Gun :", "Up Gun commands:").withStyle(ChatFormatting.GOLD));
		player.sendSystemMessage(UpGunText.literal(player, "- /ug upgrade : liste tes ameliorations", "- /ug upgrade: list your upgrades").withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(UpGunText.literal(player, "- /ug upgrade <slot> : choisit une amelioration proposee", "- /ug upgrade <slot>: choose an offered upgrade").withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(UpGunText.literal(player, "- /ug pv : affiche tes vies", "- /ug pv: show your lives").withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(UpGunText.literal(player, "- /ug stat : rouvre les statistiques de la derniere partie", "- /ug stat: reopen the previous match statistics").withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(UpGunText.literal(player, "- /spawn : retourne au spawn du monde", "- /spawn: return to the world spawn").withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(UpGunText.literal(player, "- Le lobby graphique permet de choisir spectateur, joueur et equipe.", "- Use the graphical lobby to choose spectator, player and team.").withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(UpGunText.literal(player, "- /ug help admin : commandes d'administration", "- /ug help admin: admin commands").withStyle(ChatFormatting.DARK_AQUA));
		if (admin) {
			player.sendSystemMessage(UpGunText.literal(player, "Admin Up Gun :", "Up Gun admin:").withStyle(ChatFormatting.YELLOW));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug new : lance une nouvelle partie", "- /ug new: start a new game").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug start : relance avec les memes parametres, joueurs et equipes", "- /ug start: restart with the same settings, players and teams").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug end : force la fin de la partie en cours", "- /ug end: force-end the current game").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug kick <joueur> : exclut un joueur de la partie en cours", "- /ug kick <player>: remove a player from the current game").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug unkick <joueur> : annule l'exclusion", "- /ug unkick <player>: cancel an exclusion").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug reset : remet tes ameliorations a 0", "- /ug reset: reset your upgrades").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug reset [cibles] : remet les ameliorations a 0", "- /ug reset [targets]: reset upgrades").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug defpv <nombre> : definit les vies par manche", "- /ug defpv <number>: set lives per round").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug defmanche <nombre> : definit le nombre total de manches", "- /ug defmanche <number>: set total rounds").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug time start|stop|day|night|all : regle le temps", "- /ug time start|stop|day|night|all: configure time").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug sound on|off : active ou coupe les sons customs pour tous", "- /ug sound on|off: toggle custom sounds for everyone").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- /ug upgrade <id> <niveau> [cibles] : donne/regle une amelioration", "- /ug upgrade <id> <level> [targets]: give/set an upgrade").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "Spawnpoints de map :", "Map spawnpoints:").withStyle(ChatFormatting.YELLOW));
			player.sendSystemMessage(UpGunText.literal(player, "- Place une respawn anchor au centre de l'arene active.", "- Place a respawn anchor at the center of the active arena.").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- Cache des lodestones dans le sol autour de l'arene : ce sont les points de spawn.", "- Hide lodestones in the arena floor: they are spawnpoints.").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- Au /ug new, Up Gun detecte l'anchor proche puis scanne les lodestones autour.", "- On /ug new, Up Gun detects the nearby anchor and scans surrounding lodestones.").withStyle(ChatFormatting.GRAY));
			player.sendSystemMessage(UpGunText.literal(player, "- En respawn, le mod choisit une lodestone eloignee des ennemis.", "- On respawn, the mod chooses a lodestone far from enemies.").withStyle(ChatFormatting.GRAY));
		}
		return 1;
	}

	/**
	 * Lists only upgrades with a level above 0. The return value is the number listed, so the
	 * command result is 0 when the player has none.
	 */
	private static int showUpgrades(ServerPlayer player) {
		player.sendSystemMessage(UpGunText.literal(player, "Ameliorations actives :", "Active upgrades:", ChatFormatting.GOLD));
		int count = 0;
		for (GameUpgrade upgrade : UpgradeRegistry.ALL) {
			int level = UpgradeRegistry.level(player, upgrade.id());
			if (level <= 0) continue;
			count++;
			player.sendSystemMessage(Component.literal("- " + upgrade.id() + " " + level + "/" + upgrade.maxLevel()).append(Component.literal(" : ")).append(UpgradeRegistry.localizedName(player, upgrade)));
		}
		if (count == 0) {
			player.sendSystemMessage(UpGunText.literal(player, "- aucune", "- none", ChatFormatting.GRAY));
		}
		return count;
	}

	/**
	 * A numeric token is taken as an offer slot. For example, "/ug upgrade 2" asks
	 * UpGunGameManager to choose slot 2. Anything that does not parse as an int prints the usage
	 * text.
	 */
	private static int chooseUpgradeSlot(ServerPlayer player, String token) {
		try {
			int slot = Integer.parseInt(token);
			return UpGunGameManager.chooseUpgrade(player, slot) ? 1 : 0;
		} catch (NumberFormatException ignored) {
			player.sendSystemMessage(UpGunText.literal(player,
					"Usage : /ug upgrade pour la liste, /ug upgrade <amelioration> <niveau>, ou /ug upgrade <slot>.",
					"Usage: /ug upgrade for the list, /ug upgrade <upgrade> <level>, or /ug upgrade <slot>.",
					ChatFormatting.RED));
			return 0;
		}
	}

	/**
	 * For each player, every level is set to 0 before applyAllToPlayer, so the stats are rebuilt
	 * from a clean state. After that come item sync, cooldowns, ability assignments and custom
	 * state. The result is the number of players reset.
	 */
	private static int resetUpgrades(CommandSourceStack source, Collection<ServerPlayer> players) {
		if (players.isEmpty()) {
			source.sendFailure(localizedSourceMessage(source, "Aucun joueur trouve.", "No player found."));
			return 0;
		}
		for (ServerPlayer player : players) {
			for (GameUpgrade upgrade : UpgradeRegistry.ALL) {
				UpgradeRegistry.setLevel(player, upgrade.id(), 0);
			}
			UpgradeRegistry.applyAllToPlayer(player);
			UpGunGameManager.syncUpgradeItems(player);
			AbilityManager.resetCooldowns(player);
			AbilityManager.resetAbilityAssignments(player);
			UpGunGameManager.resetCustomUpgradeState(player);
			player.sendSystemMessage(UpGunText.literal(player, "Toutes les ameliorations ont ete remises a 0.", "All upgrades have been reset to 0.").withStyle(ChatFormatting.GRAY));
		}
		// The summary goes to the admin in their language when the sender is a player. Otherwise
		// it goes to the source in English.
		ServerPlayer admin = source.getEntity() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
		// At most six names are joined. With eight targets the text reads "a, b, c, d, e, f, ..."
		// and the count still says 8.
		String targetText = players.stream().map(Player::getScoreboardName).limit(6).reduce((left, right) -> left + ", " + right).orElse("");
		if (players.size() > 6) targetText += ", ...";
		String finalTargetText = targetText;
		if (admin != null) {
			UpGunText.send(admin,
					"Reset applique a " + players.size() + " joueur(s) : " + finalTargetText + ".",
					"Reset applied to " + players.size() + " player(s): " + finalTargetText + ".",
					ChatFormatting.GREEN);
		} else {
			source.sendSuccess(() -> Component.literal("Reset applied to " + players.size() + " player(s): " + finalTargetText + "."), false);
		}
		return players.size();
	}

	/**
	 * Each player draws uniformly from the upgrades canOffer accepts for them. The chosen one is
	 * raised to its nextLevel, prerequisites are enforced, and only then are stats applied and
	 * items synced. The result is the number of players who actually got one.
	 */
	private static int giveRandomUpgrade(Collection<ServerPlayer> players) {
		int applied = 0;
		for (ServerPlayer player : players) {
			List<GameUpgrade> candidates = UpgradeRegistry.ALL.stream().filter(candidate -> candidate.canOffer(player)).toList();
			// If nothing can be offered, that player is told and skipped. The others in the batch
			// still get their roll.
			if (candidates.isEmpty()) {
				UpGunText.send(player, "Aucune amelioration aleatoire disponible.", "No random upgrade available.", ChatFormatting.RED);
				continue;
			}
			GameUpgrade upgrade = candidates.get(RANDOM.nextInt(candidates.size()));
			int newLevel = upgrade.nextLevel(player);
			upgrade.setLevel(player, newLevel);
			UpgradeRegistry.enforcePrerequisites(player);
			UpgradeRegistry.applyAllToPlayer(player);
			UpGunGameManager.syncUpgradeItems(player);
			player.sendSystemMessage(UpGunText.literal(player, "Amelioration aleatoire : ", "Random upgrade: ").append(UpgradeRegistry.localizedName(player, upgrade)).append(" " + UpGunText.text(player, "niveau ", "level ") + newLevel).withStyle(ChatFormatting.AQUA));
			applied++;
		}
		return applied;
	}

	/**
	 * Keeps only ServerPlayer entries from a selector result. It may return an empty list, and
	 * each caller checks for that.
	 */
	private static List<ServerPlayer> playersOnly(Collection<? extends Entity> entities) {
		return entities.stream()
				.filter(ServerPlayer.class::isInstance)
				.map(ServerPlayer.class::cast)
				.toList();
	}

	/**
	 * The id is resolved first, so every message and lookup uses the resolved id. The target list
	 * and the max level are checked before any player is touched, so a rejected command changes
	 * nothing. Each target then gets the level, prerequisites, stats and item sync in the same
	 * order as the random path.
	 */
	private static int setUpgradeLevel(ServerPlayer admin, Collection<ServerPlayer> players, String id, int level) {
		id = UpgradeRegistry.resolveId(id);
		if (players.isEmpty()) {
			UpGunText.send(admin, "Aucun joueur trouve pour appliquer " + id + ".", "No player found to apply " + id + ".", ChatFormatting.RED);
			return 0;
		}
		Optional<GameUpgrade> upgrade = UpgradeRegistry.find(id);
		if (upgrade.isEmpty()) {
			UpGunText.send(admin, "Amelioration inconnue : " + id, "Unknown upgrade: " + id, ChatFormatting.RED);
			return 0;
		}
		if (level > upgrade.get().maxLevel()) {
			UpGunText.send(admin,
					"Niveau maximal pour " + id + " : " + upgrade.get().maxLevel(),
					"Maximum level for " + id + ": " + upgrade.get().maxLevel(),
					ChatFormatting.RED);
			return 0;
		}
		for (ServerPlayer target : players) {
			UpgradeRegistry.setLevel(target, id, level);
			UpgradeRegistry.enforcePrerequisites(target);
			UpgradeRegistry.applyAllToPlayer(target);
			UpGunGameManager.syncUpgradeItems(target);
			// The admin is not sent the per-target notice for their own change, because the
			// summary below already covers it.
			if (target != admin) {
				target.sendSystemMessage(UpGunText.literal(target, UpgradeRegistry.localizedName(target, upgrade.get()).getString() + " niveau " + level + " appliquee par admin.", UpgradeRegistry.localizedName(target, upgrade.get()).getString() + " level " + level + " applied by admin.").withStyle(ChatFormatting.AQUA));
			}
		}
		// Uses the same six-name cap as resetUpgrades.
		String targets = players.stream().map(Player::getScoreboardName).limit(6).reduce((left, right) -> left + ", " + right).orElse("personne");
		if (players.size() > 6) targets += ", ...";
		admin.sendSystemMessage(UpGunText.literal(admin, UpgradeRegistry.localizedName(admin, upgrade.get()).getString() + " niveau " + level + " a bien ete applique a " + players.size() + " joueur(s) : " + targets + ".", UpgradeRegistry.localizedName(admin, upgrade.get()).getString() + " level " + level + " applied to " + players.size() + " player(s): " + targets + ".").withStyle(ChatFormatting.GREEN));
		return players.size();
	}

	/**
	 * Public entry point for weapons to credit a hit. Only player victims with a known attacker
	 * are recorded. The game time is stored so later checks can measure how long ago the hit was.
	 */
	public static void recordUpGunDamage(LivingEntity target, ServerPlayer attacker, String weapon) {
		if (target instanceof ServerPlayer player && attacker != null) {
			LAST_HITS.put(player.getUUID(), new LastHit(attacker.getUUID(), attacker.getScoreboardName(), weapon, player.level().getGameTime()));
			UpGunMatchStats.markSource(target, attacker, weapon);
			AbilityManager.revealFromDamage(attacker, player);
		}
	}

	/**
	 * Does nothing unless the entity is a live clone with the up_gun_clone tag and a shooter is
	 * known. A missing or malformed owner string throws in UUID.fromString. That is caught, so the
	 * shooter counts as not the owner.
	 */
	public static void destroyCloneByBullet(Entity clone, ServerPlayer shooter) {
		if (clone == null || shooter == null || !clone.getTags().contains("up_gun_clone") || clone.isRemoved()) return;
		boolean shooterIsOwner = false;
		boolean voodooClone = (clone.getPersistentData().getIntOr("up_gun_clone_traits", 0) & 4) != 0;
		try {
			shooterIsOwner = shooter.getUUID().equals(UUID.fromString(clone.getPersistentData().getStringOr("up_gun_clone_owner", "")));
		} catch (IllegalArgumentException ignored) {
		}
		// When traits bit 4 is set and the shooter is someone other than the owner, the shooter
		// takes 40 magic damage. invulnerableTime is cleared first so the damage lands even right
		// after another hit.
		if (voodooClone && !shooterIsOwner) {
			shooter.invulnerableTime = 0;
			shooter.hurt(shooter.damageSources().magic(), 40.0F);
		}
		// The clone is destroyed in every case once the early guard passes.
		AbilityManager.destroyClone(clone, true);
	}

	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		// Setup input is checked before team names, and a captured message is cancelled so it is
		// not broadcast as normal chat.
		if (UpGunGameManager.captureSetupChat(event.getPlayer(), event.getRawText())) {
			event.setCanceled(true);
			return;
		}
		if (UpGunGameManager.captureTeamName(event.getPlayer(), event.getRawText())) event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		// The profiler is started only for player deaths. For other entities, debugStart stays 0
		// and end is never called.
		long debugStart = event.getEntity() instanceof ServerPlayer ? UpGunDebugProfiler.start() : 0L;
		if (event.getEntity() instanceof ServerPlayer player) {
			// The killer and overlay weapon are read before broadcastDeathMessage, because
			// broadcastDeathMessage removes this victim's LAST_HITS entry.
			ServerPlayer killer = killRewardTarget(player, event.getSource());
			String overlayWeapon = localizedWeaponForOverlay(player, event.getSource());
			broadcastDeathMessage(player, event.getSource());
			triggerLastFlame(player);
			if (UpgradeEffects.level(player, "post_mortem_grenade") > 0) {
				GrenadeEntity grenade = new GrenadeEntity(player, player.level(), 20, false);
				grenade.setPos(player.getX(), player.getY() + 0.5, player.getZ());
				player.level().addFreshEntity(grenade);
			}
			// elimination runs last, after the message, the last-flame explosion and the
			// post-mortem grenade have used the player's position.
			UpGunGameManager.eliminate(player, killer, overlayWeapon);
		}
		// Rewards here go to whoever the source entity is, for any living entity's death, not the
		// killRewardTarget chosen above.
		if (event.getSource().getEntity() instanceof ServerPlayer killer) {
			applyKillRewards(killer);
		}
		if (event.getEntity() instanceof ServerPlayer player && player.getServer() != null) {
			UpGunDebugProfiler.end(player.getServer(), "event.livingDeath.player", debugStart);
		}
	}

	@SubscribeEvent
	public static void onAttack(AttackEntityEvent event) {
		long debugStart = event.getEntity() instanceof ServerPlayer ? UpGunDebugProfiler.start() : 0L;
		try {
			if (!(event.getEntity() instanceof ServerPlayer player)) return;
			ItemStack stack = player.getMainHandItem();
			if (stack.is(UpGunModItems.THROWING_KNIFE.get())) {
				event.setCanceled(true);
				return;
			}
			if (stack.is(UpGunModItems.KNIFE.get())) {
				event.setCanceled(true);
				KnifeItem.startDraw(player);
				return;
			}
			if (UpGunGameManager.isRoundActive()) event.setCanceled(true);
		} finally {
			if (event.getEntity() instanceof ServerPlayer player && player.getServer() != null) {
				UpGunDebugProfiler.end(player.getServer(), "event.attackEntity.player", debugStart);
			}
		}
	}

	/**
	 * Clones never drop loot. Players drop nothing during an active round, which keeps their kit
	 * out of the arena.
	 */
	@SubscribeEvent
	public static void onDrops(LivingDropsEvent event) {
		if (event.getEntity().getTags().contains("up_gun_clone")) {
			event.getDrops().clear();
			return;
		}
		if (event.getEntity() instanceof ServerPlayer && UpGunGameManager.isRoundActive()) {
			event.getDrops().clear();
		}
	}

	/**
	 * Matches potions whose contents carry the custom name "repairer", as built by repairerPotion.
	 * Drinking one heals 40 health and leaves an empty result stack instead of the usual bottle.
	 */
	@SubscribeEvent
	public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
		PotionContents contents = event.getItem().get(DataComponents.POTION_CONTENTS);
		if (contents == null) return;
		if (contents.customName().isPresent() && "repairer".equals(contents.customName().get())) {
			if (event.getEntity() instanceof ServerPlayer player) {
				player.heal(40.0F);
			}
			event.setResultStack(ItemStack.EMPTY);
		}
	}

	/**
	 * During a round a toss is undone. The stack is copied before the item entity is discarded,
	 * and the copy is put back into the inventory.
	 */
	@SubscribeEvent
	public static void onItemToss(ItemTossEvent event) {
		long debugStart = event.getPlayer() instanceof ServerPlayer ? UpGunDebugProfiler.start() : 0L;
		if (event.getPlayer() instanceof ServerPlayer player && UpGunGameManager.isRoundActive()) {
			ItemStack returned = event.getEntity().getItem().copy();
			event.setCanceled(true);
			event.getEntity().discard();
			if (!returned.isEmpty()) player.addItem(returned);
		}
		if (event.getPlayer() instanceof ServerPlayer player && player.getServer() != null) {
			UpGunDebugProfiler.end(player.getServer(), "event.itemToss.player", debugStart);
		}
	}

	/**
	 * Only a crimson button with the up_gun_remote_detonator custom-data flag counts as a
	 * detonator. Any other right click passes through untouched.
	 */
	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		ItemStack stack = event.getItemStack();
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (!stack.is(Items.CRIMSON_BUTTON) || data == null || !data.copyTag().getBooleanOr("up_gun_remote_detonator", false))
			return;
		event.setCanceled(true);
		if (event.getEntity() instanceof ServerPlayer player) {
			GrenadeEntity.remoteDetonate(player);
		}
	}

	/**
	 * While a game runs, any Mob trying to join a level is cancelled, which blocks natural and
	 * spawned mobs alike.
	 */
	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		long debugStart = UpGunDebugProfiler.start();
		if (UpGunGameManager.isGameRunning() && event.getEntity() instanceof Mob) {
			event.setCanceled(true);
		}
		if (event.getLevel() instanceof ServerLevel serverLevel) {
			UpGunDebugProfiler.count("event.entityJoin", 1);
			UpGunDebugProfiler.end(serverLevel.getServer(), "event.entityJoinLevel", debugStart);
		}
	}

	/**
	 * The steps run in order and each may end the event. Clones are handled first, then the round
	 * lock, hit recording, reveal, one-shot immunities, damage scaling, emergency extraction, and
	 * finally lethal interception.
	 */
	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		long debugStart = event.getEntity() instanceof ServerPlayer ? UpGunDebugProfiler.start() : 0L;
		try {
		// A hit on a clone never damages it. The clone is destroyed instead, through the bullet
		// path when a player caused the hit, so the voodoo penalty can apply.
		if (event.getEntity().getTags().contains("up_gun_clone")) {
			event.setCanceled(true);
			if (event.getSource().getEntity() instanceof ServerPlayer shooter) {
				destroyCloneByBullet(event.getEntity(), shooter);
			} else {
				AbilityManager.destroyClone(event.getEntity(), true);
			}
			return;
		}
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		// While the round locks damage, players take none at all, and no hit is recorded.
		if (UpGunGameManager.isRoundDamageLocked()) {
			event.setCanceled(true);
			return;
		}
		// Recording happens before the immunity checks, so a hit that is later cancelled still
		// updates LAST_HITS.
		recordIncomingPlayerDamage(player, event.getSource());
		LastHit revealingHit = LAST_HITS.get(player.getUUID());
		// A hit recorded within 120 ticks (6 seconds) reveals its attacker to the victim again, as
		// long as the attacker is still online.
		if (revealingHit != null
				&& player.getServer() != null
				&& player.level().getGameTime() - revealingHit.gameTime <= 120L) {
			ServerPlayer attacker = player.getServer().getPlayerList().getPlayer(revealingHit.attackerId);
			if (attacker != null) AbilityManager.revealFromDamage(attacker, player);
		}
		// The teleport disc flag absorbs one ender pearl hit and is then cleared.
		if (player.getPersistentData().getBooleanOr("up_gun_teleport_disc_immunity", false)
				&& event.getSource().getDirectEntity() instanceof ThrownEnderpearl) {
			player.getPersistentData().putBoolean("up_gun_teleport_disc_immunity", false);
			event.setCanceled(true);
			return;
		}
		// Fall damage is cancelled for the whole time the cleats upgrade is held. The grenade and
		// grapple flags each cancel one fall and then reset, with grenade checked first.
		if (event.getSource().is(DamageTypeTags.IS_FALL)) {
			if (UpgradeEffects.level(player, "illegal_cleats") > 0) {
				event.setCanceled(true);
				return;
			}
			if (player.getPersistentData().getBooleanOr("up_gun_grenade_fall_immunity", false)) {
				player.getPersistentData().putBoolean("up_gun_grenade_fall_immunity", false);
				event.setCanceled(true);
				return;
			}
			if (player.getPersistentData().getBooleanOr("up_gun_grapple_fall_immunity", false)) {
				player.getPersistentData().putBoolean("up_gun_grapple_fall_immunity", false);
				event.setCanceled(true);
				return;
			}
		}
		float adjustedDamage = event.getAmount();
		// Team-link shares skip adaptive armor, ammo armor and further sharing, so an ally's share
		// lands at face value.
		if (!TEAM_LINK_DAMAGE.contains(player.getUUID())) {
			adjustedDamage = applyAdaptiveArmor(player, event.getSource(), adjustedDamage);
			// With a full magazine (arrow count at least the magazine size), damage is cut by 10
			// percent. For example, 10 becomes 9.
			if (UpgradeEffects.level(player, "ammo_armor") > 0 && GunReloadManager.countArrows(player) >= GunReloadManager.magazineSize(player))
				adjustedDamage *= 0.9F;
			adjustedDamage = shareTeamLinkDamage(player, adjustedDamage);
		}
		// The amount is clamped at 0 before the stats snapshot, so the stats never see negative
		// damage.
		event.setAmount(Math.max(0, adjustedDamage));
		UpGunMatchStats.prepareDamage(player, event.getSource(), event.getAmount());
		// If the adjusted damage would exceed health plus absorption during a round, the
		// extraction upgrade cancels it once per player. The used flag blocks reuse, the pending
		// stats entry is dropped, and the extraction runs one tick later, outside the damage
		// event.
		if (adjustedDamage >= player.getHealth() + player.getAbsorptionAmount() && UpGunGameManager.isRoundActive()
				&& UpgradeEffects.level(player, "emergency_extraction") > 0
				&& !player.getPersistentData().getBooleanOr("up_gun_emergency_extraction_used", false)) {
			player.getPersistentData().putBoolean("up_gun_emergency_extraction_used", true);
			UpGunMatchStats.cancelPendingDamage(player);
			event.setCanceled(true);
			UpGunMod.queueServerWork(1, () -> UpGunGameManager.emergencyExtract(player));
			return;
		}
		// Lethal damage in a round never reaches vanilla death. For example, with 6 health, 2
		// absorption and a 9 damage hit, 9 is at least 8, so kill rewards, the stats, the
		// last-flame explosion, game handling and the death message all run here and the event is
		// cancelled.
		if (event.getAmount() >= player.getHealth() + player.getAbsorptionAmount() && UpGunGameManager.isRoundActive()) {
			// As in onDeath, the killer and weapon are read before broadcastDeathMessage clears
			// LAST_HITS.
			ServerPlayer killer = killRewardTarget(player, event.getSource());
			String overlayWeapon = localizedWeaponForOverlay(player, event.getSource());
			if (killer != null) applyKillRewards(killer);
			UpGunMatchStats.recordCanceledLethalDamage(player);
			triggerLastFlame(player);
			UpGunGameManager.handleLethalDamage(player, killer, overlayWeapon);
			broadcastDeathMessage(player, event.getSource());
			event.setCanceled(true);
		}
		} finally {
			if (event.getEntity() instanceof ServerPlayer player && player.getServer() != null) {
				UpGunDebugProfiler.end(player.getServer(), "event.incomingDamage.player", debugStart);
			}
		}
	}

	@SubscribeEvent
	public static void onDamageApplied(LivingDamageEvent.Post event) {
		// Runs after armor and absorption, so it records the damage that actually landed, but only
		// for players during an active round.
		if (!(event.getEntity() instanceof ServerPlayer player) || !UpGunGameManager.isRoundActive()) return;
		float absorptionDamage = Math.max(0.0F, event.getReduction(DamageContainer.Reduction.ABSORPTION));
		UpGunMatchStats.recordCompletedDamage(player, event.getSource(), event.getNewDamage(), absorptionDamage);
	}

	/**
	 * Registered at the lowest priority, so any earlier handler has had the chance to cancel or
	 * change the heal. Healing is capped at the missing health. For example, healing 6 at 18 of 20
	 * records 2.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlayerHeal(LivingHealEvent event) {
		if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player) || !UpGunGameManager.isRoundActive())
			return;
		float actual = Math.min(Math.max(0.0F, event.getAmount()), Math.max(0.0F, player.getMaxHealth() - player.getHealth()));
		UpGunMatchStats.recordHealing(player, actual);
	}

	/**
	 * Repeated hits of one category are reduced by 4 percent per earlier hit, down to a floor of
	 * 20 percent. For example, successive bullets get 1.0, 0.96, 0.92, 0.88, 0.84, then 0.80. A
	 * hit of any other category takes 20 percent more and does not refresh the window. With no
	 * matching hit for over 200 ticks, the next hit becomes the new adapted category.
	 */
	private static float applyAdaptiveArmor(ServerPlayer player, DamageSource source, float amount) {
		if (UpgradeEffects.level(player, "adaptive_armor") <= 0) return amount;
		String category = damageCategory(player, source);
		long now = player.level().getGameTime();
		String adapted = player.getPersistentData().getStringOr("up_gun_adaptive_type", "");
		long last = player.getPersistentData().getLongOr("up_gun_adaptive_last", Long.MIN_VALUE);
		int hits = player.getPersistentData().getIntOr("up_gun_adaptive_hits", 0);
		if (adapted.isEmpty() || now - last > 200L) {
			adapted = category;
			hits = 0;
		}
		float multiplier;
		if (adapted.equals(category)) {
			multiplier = 1.0F - Math.min(5, hits) * 0.04F;
			hits = Math.min(5, hits + 1);
			player.getPersistentData().putInt("up_gun_adaptive_hits", hits);
			player.getPersistentData().putLong("up_gun_adaptive_last", now);
			player.getPersistentData().putString("up_gun_adaptive_type", adapted);
		} else {
			multiplier = 1.2F;
		}
		return amount * multiplier;
	}

	/**
	 * Bullets, fall and fire are named directly. Otherwise a LAST_HITS entry at most 2 ticks old
	 * classifies by label text: "grenade" or "explos" means grenade, and "couteau" (including
	 * "couteau de lancer") means knife. Any other case falls back to the vanilla damage message
	 * id.
	 */
	private static String damageCategory(ServerPlayer victim, DamageSource source) {
		if (source.getDirectEntity() instanceof BalleEntity) return "bullet";
		if (source.is(DamageTypeTags.IS_FALL)) return "fall";
		if (source.is(DamageTypeTags.IS_FIRE)) return "fire";
		LastHit hit = LAST_HITS.get(victim.getUUID());
		if (hit != null && victim.level().getGameTime() - hit.gameTime <= 2L) {
			if (hit.weapon.contains("grenade") || hit.weapon.contains("explos")) return "grenade";
			if (hit.weapon.contains("couteau")) return "knife";
		}
		return source.getMsgId();
	}

	/**
	 * A quarter of the hit is split evenly among living, non-spectator teammates of the same Team
	 * within 15 blocks (225 is 15 squared). For example, 8 damage with two allies gives each ally
	 * 1 and leaves 6 for the victim. Each share is capped so the ally keeps at least 1 health, and
	 * allies at 1 health or less are skipped.
	 */
	private static float shareTeamLinkDamage(ServerPlayer player, float amount) {
		if (UpgradeEffects.level(player, "team_link") <= 0 || player.getServer() == null || player.getTeam() == null)
			return amount;
		List<ServerPlayer> allies = player.getServer().getPlayerList().getPlayers().stream()
				.filter(teammate -> teammate != player && !teammate.isSpectator() && teammate.isAlive())
				.filter(teammate -> teammate.getTeam() == player.getTeam())
				.filter(teammate -> teammate.distanceToSqr(player) <= 225.0D)
				.toList();
		if (allies.isEmpty()) return amount;
		float sharedTotal = amount * 0.25F;
		float share = sharedTotal / allies.size();
		for (ServerPlayer ally : allies) {
			float safeShare = Math.min(share, Math.max(0.0F, ally.getHealth() - 1.0F));
			if (safeShare <= 0.0F) continue;
			// The ally stays in TEAM_LINK_DAMAGE only for the length of the hurt call. The finally
			// block removes them even if hurt throws, and invulnerableTime is cleared so the share
			// is not swallowed by hit frames.
			TEAM_LINK_DAMAGE.add(ally.getUUID());
			try {
				ally.invulnerableTime = 0;
				ally.hurt(ally.damageSources().magic(), safeShare);
			} finally {
				TEAM_LINK_DAMAGE.remove(ally.getUUID());
			}
		}
		return amount - sharedTotal;
	}

	private static void recordIncomingPlayerDamage(ServerPlayer victim, DamageSource source) {
		// Falls are never recorded, so the last push by another player survives for the
		// fall-credit message.
		if (source.is(DamageTypeTags.IS_FALL)) return;
		if (source.getEntity() instanceof ServerPlayer attacker) {
			LastHit hit = LAST_HITS.get(victim.getUUID());
			// A hit that its weapon recorded this tick keeps its label: a thrown knife hurts as its owner.
			if (hit != null && hit.gameTime == victim.level().getGameTime() && hit.attackerId.equals(attacker.getUUID())) return;
			recordUpGunDamage(victim, attacker, weaponLabel(source));
		}
	}

	/**
	 * Credit goes first to a player source other than the victim. Otherwise it goes to the last
	 * recorded attacker, if that was not the victim and is still online. It is null in all other
	 * cases. This path has no time limit.
	 */
	private static ServerPlayer killRewardTarget(ServerPlayer victim, DamageSource source) {
		if (source.getEntity() instanceof ServerPlayer attacker && attacker != victim) {
			return attacker;
		}
		LastHit lastHit = LAST_HITS.get(victim.getUUID());
		if (lastHit != null && !lastHit.attackerId.equals(victim.getUUID())
				&& victim.getServer() != null) {
			return victim.getServer().getPlayerList().getPlayer(lastHit.attackerId);
		}
		return null;
	}

	/**
	 * The four rewards are independent, and a killer with several upgrades gets all of them.
	 * equivalent_exchange records as healing only the health that was actually missing.
	 */
	private static void applyKillRewards(ServerPlayer killer) {
		if (UpgradeEffects.level(killer, "repairer") > 0) {
			killer.addItem(repairerPotion(killer));
		}
		if (UpgradeEffects.level(killer, "reset") > 0) {
			AbilityManager.resetCooldowns(killer);
		}
		if (UpgradeEffects.level(killer, "equivalent_exchange") > 0) {
			float healed = Math.max(0.0F, killer.getMaxHealth() - killer.getHealth());
			killer.setHealth(killer.getMaxHealth());
			UpGunMatchStats.recordHealing(killer, healed);
		}
		if (UpgradeEffects.level(killer, "victory_shield") > 0) {
			UpGunGameManager.grantVictoryShield(killer);
		}
	}

	/**
	 * The custom name "repairer" inside the potion contents is what onUseItemFinish matches. The
	 * item's display name is only for show, in the killer's language.
	 */
	private static ItemStack repairerPotion(ServerPlayer player) {
		ItemStack potion = new ItemStack(Items.POTION);
		potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(Potions.WATER), Optional.of(0xC2185B), List.of(), Optional.of("repairer")));
		potion.set(DataComponents.CUSTOM_NAME, UpGunText.literal(player, "Potion de reparateur", "Repairer potion"));
		return potion;
	}

	/**
	 * The explosion uses the label "derniere flamme", the same label broadcastDeathMessage checks
	 * for its take-to-the-grave message.
	 */
	private static void triggerLastFlame(ServerPlayer player) {
		if (UpgradeEffects.level(player, "last_flame") <= 0) return;
		GrenadeEntity.explodeLikeGrenade(player.level(), player, player.getX(), player.getY(), player.getZ(), false, "derniere flamme");
	}

	/**
	 * Returns the internal French labels that weaponLabelEn and suicideObject switch on. A bullet
	 * supplies its own label. Otherwise the held item is matched against the mod weapons, then
	 * fire, with "arme" as the final default.
	 */
	private static String weaponLabel(DamageSource source) {
		Entity direct = source.getDirectEntity();
		if (direct instanceof BalleEntity bullet) {
			return bullet.weaponLabel();
		}
		ItemStack weapon = source.getWeaponItem();
		if (weapon != null) {
			if (weapon.is(UpGunModItems.KNIFE.get())) return "couteau";
			if (weapon.is(UpGunModItems.THROWING_KNIFE.get())) return "couteau de lancer";
			if (weapon.is(UpGunModItems.SHOTGUN.get())) return "shotgun";
			if (weapon.is(UpGunModItems.LASER.get())) return "laser";
			if (weapon.is(UpGunModItems.GUNITEM.get())) return "gun";
		}
		if (source.is(DamageTypeTags.IS_FIRE)) return "feu";
		return "arme";
	}

	/**
	 * The recorded hit's label is preferred over the killing source, so a finishing environmental
	 * hit still shows the last weapon used. The English form is looked up for players who use
	 * English.
	 */
	private static String localizedWeaponForOverlay(ServerPlayer victim, DamageSource source) {
		LastHit lastHit = LAST_HITS.get(victim.getUUID());
		String weapon = lastHit != null ? lastHit.weapon : weaponLabel(source);
		return UpGunText.text(victim, weapon, weaponLabelEn(weapon));
	}

	private static void broadcastDeathMessage(ServerPlayer victim, DamageSource source) {
		// The entry is removed here, so the next life starts with no attribution. This is why
		// callers read LAST_HITS before calling this method.
		LastHit lastHit = LAST_HITS.remove(victim.getUUID());
		long now = victim.level().getGameTime();
		// A fall within 80 ticks (4 seconds) of another player's hit credits that player with the
		// push. Any other fall gets the generic floor message.
		if (source.is(DamageTypeTags.IS_FALL)) {
			if (lastHit != null && now - lastHit.gameTime <= 80L && !lastHit.attackerId.equals(victim.getUUID())) {
				UpGunText.broadcast(victim.getServer(),
						p -> UpGunText.literal(p,
								lastHit.attackerName + " a pousse " + victim.getScoreboardName() + " a la faute.",
								lastHit.attackerName + " pushed " + victim.getScoreboardName() + " into making a mistake.")
								.withStyle(ChatFormatting.YELLOW));
			} else {
				UpGunText.broadcast(victim.getServer(),
						p -> UpGunText.literal(p,
								victim.getScoreboardName() + " a voulu gouter le gout du sol.",
								victim.getScoreboardName() + " wanted to taste the floor.")
								.withStyle(ChatFormatting.YELLOW));
			}
			return;
		}
		// A recorded hit wins over the source. A self-recorded hit gives the self-inflicted line,
		// a last-flame hit gives the grave line, and any other recorded hit gives a normal kill
		// with its label.
		if (lastHit != null) {
			if (lastHit.attackerId.equals(victim.getUUID())) {
				UpGunText.broadcast(victim.getServer(),
						p -> UpGunText.literal(p,
								victim.getScoreboardName() + " a voulu verifier que " + suicideObject(lastHit.weapon) + " fonctionnait bien.",
								victim.getScoreboardName() + " wanted to check whether " + suicideObjectEn(lastHit.weapon) + " worked properly.")
								.withStyle(ChatFormatting.YELLOW));
			} else if ("derniere flamme".equals(lastHit.weapon)) {
				UpGunText.broadcast(victim.getServer(),
						p -> UpGunText.literal(p,
								lastHit.attackerName + " a emporte " + victim.getScoreboardName() + " dans la tombe avec lui.",
								lastHit.attackerName + " took " + victim.getScoreboardName() + " to the grave with them.")
								.withStyle(ChatFormatting.YELLOW));
			} else {
				UpGunText.broadcast(victim.getServer(),
						p -> UpGunText.literal(p,
								lastHit.attackerName + " a tue " + victim.getScoreboardName() + " avec " + lastHit.weapon + ".",
								lastHit.attackerName + " killed " + victim.getScoreboardName() + " with " + weaponLabelEn(lastHit.weapon) + ".")
								.withStyle(ChatFormatting.YELLOW));
			}
			return;
		}
		// With no record, a player source gives a kill or self-kill message based on the source's
		// own weapon label.
		if (source.getEntity() instanceof ServerPlayer attacker) {
			if (attacker == victim) {
				UpGunText.broadcast(victim.getServer(),
						p -> UpGunText.literal(p,
								victim.getScoreboardName() + " a voulu verifier que " + suicideObject(weaponLabel(source)) + " fonctionnait bien.",
								victim.getScoreboardName() + " wanted to check whether " + suicideObjectEn(weaponLabel(source)) + " worked properly.")
								.withStyle(ChatFormatting.YELLOW));
			} else {
				UpGunText.broadcast(victim.getServer(),
						p -> UpGunText.literal(p,
								attacker.getScoreboardName() + " a tue " + victim.getScoreboardName() + " avec " + weaponLabel(source) + ".",
								attacker.getScoreboardName() + " killed " + victim.getScoreboardName() + " with " + weaponLabelEn(weaponLabel(source)) + ".")
								.withStyle(ChatFormatting.YELLOW));
			}
			return;
		}
		// A non-player attacker, such as a mob, is named by its scoreboard name.
		if (source.getEntity() != null) {
			String attackerName = source.getEntity().getScoreboardName();
			UpGunText.broadcast(victim.getServer(),
					p -> UpGunText.literal(p,
							victim.getScoreboardName() + " a ete elimine par " + attackerName + ".",
							victim.getScoreboardName() + " was eliminated by " + attackerName + ".")
							.withStyle(ChatFormatting.YELLOW));
			return;
		}
		broadcastEnvironmentalDeath(victim, source.getMsgId());
	}

	/**
	 * Picks a flavour line from the vanilla damage message id. Ids not listed here get the generic
	 * suspicious-circumstances line.
	 */
	private static void broadcastEnvironmentalDeath(ServerPlayer victim, String damageId) {
		String name = victim.getScoreboardName();
		String fr;
		String en;
		switch (damageId) {
			case "drown" -> {
				fr = name + " a oublie qu'il ne pouvait pas respirer sous l'eau.";
				en = name + " forgot they could not breathe underwater.";
			}
			case "outOfWorld", "fellOutOfWorld" -> {
				fr = name + " est parti visiter le vide.";
				en = name + " went sightseeing in the void.";
			}
			case "inWall", "cramming" -> {
				fr = name + " a essaye de fusionner avec le decor.";
				en = name + " tried to merge with the scenery.";
			}
			case "inFire", "onFire", "lava", "hotFloor" -> {
				fr = name + " a joue avec le feu un peu trop longtemps.";
				en = name + " played with fire for a little too long.";
			}
			case "freeze" -> {
				fr = name + " a fini en glacon.";
				en = name + " ended up as an ice cube.";
			}
			case "lightningBolt" -> {
				fr = name + " a servi de paratonnerre.";
				en = name + " volunteered as a lightning rod.";
			}
			case "cactus", "sweetBerryBush", "stalagmite" -> {
				fr = name + " a perdu un duel contre le decor.";
				en = name + " lost a duel against the scenery.";
			}
			case "starve" -> {
				fr = name + " a oublie de manger.";
				en = name + " forgot to eat.";
			}
			case "flyIntoWall" -> {
				fr = name + " a decouvert que le mur etait plus solide.";
				en = name + " discovered that the wall was stronger.";
			}
			case "explosion", "explosion.player", "badRespawnPoint" -> {
				fr = name + " s'est retrouve au mauvais endroit au mauvais moment.";
				en = name + " was in the wrong place at the wrong time.";
			}
			case "magic", "wither", "dragonBreath" -> {
				fr = name + " a succombe a un effet peu recommandable.";
				en = name + " succumbed to a rather unpleasant effect.";
			}
			default -> {
				fr = name + " est mort dans des circonstances douteuses.";
				en = name + " died under suspicious circumstances.";
			}
		}
		UpGunText.broadcast(victim.getServer(), p -> UpGunText.literal(p, fr, en).withStyle(ChatFormatting.YELLOW));
	}

	/**
	 * Builds the French object for self-inflicted messages. Grenade and knife variants share one
	 * phrase, and any other label is used after "son" as it is.
	 */
	private static String suicideObject(String weapon) {
		return switch (weapon) {
			case "grenade", "grenade incendiaire" -> "sa grenade";
			case "couteau", "couteau de lancer" -> "son couteau";
			case "feu" -> "son feu";
			default -> "son " + weapon;
		};
	}

	/**
	 * The English counterpart uses the same groups. Other labels go through weaponLabelEn first.
	 */
	private static String suicideObjectEn(String weapon) {
		return switch (weapon) {
			case "grenade", "grenade incendiaire" -> "their grenade";
			case "couteau", "couteau de lancer" -> "their knife";
			case "feu" -> "their fire";
			default -> "their " + weaponLabelEn(weapon);
		};
	}

	/**
	 * Translates the internal French labels. Labels that are not listed, such as "shotgun",
	 * "laser" or "gun", are returned unchanged.
	 */
	private static String weaponLabelEn(String weapon) {
		return switch (weapon) {
			case "couteau" -> "knife";
			case "couteau de lancer" -> "throwing knife";
			case "balle explosive" -> "explosive bullet";
			case "eclats de balle" -> "bullet fragments";
			case "eclats de grenade" -> "grenade fragments";
			case "clone explosif" -> "explosive clone";
			case "clone arme" -> "armed clone";
			case "derniere flamme" -> "last flame";
			case "feu" -> "fire";
			case "arme" -> "weapon";
			default -> weapon;
		};
	}

	/**
	 * The game time is the world's tick counter when the hit was recorded, and the other checks
	 * compare against it.
	 */
	private record LastHit(UUID attackerId, String attackerName, String weapon, long gameTime) {
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) UpGunGameManager.handleLogin(player);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Knife swing and x-ray state are cleared before the game manager processes the logout.
		if (event.getEntity() instanceof ServerPlayer player) {
			KnifeItem.clearSwing(player);
			AbilityManager.clearXray(player);
			UpGunGameManager.handleLogout(player);
		}
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// Nothing below runs outside a game, so upgrade upkeep, HUD sync and profiling all stop
		// between matches.
		if (!UpGunGameManager.isGameRunning()) return;
		long wholeTickDebug = UpGunDebugProfiler.start();
		long sectionDebug = UpGunDebugProfiler.start();
		UpGunGameManager.tick(event.getServer());
		UpGunDebugProfiler.end(event.getServer(), "serverTick.gameManager", sectionDebug);
		sectionDebug = UpGunDebugProfiler.start();
		AbilityManager.tick(event.getServer());
		UpGunDebugProfiler.end(event.getServer(), "serverTick.abilityManager", sectionDebug);
		sectionDebug = UpGunDebugProfiler.start();
		GrenadeEntity.tickSmokeZones(event.getServer());
		UpGunDebugProfiler.end(event.getServer(), "serverTick.smokeZones", sectionDebug);
		sectionDebug = UpGunDebugProfiler.start();
		UpGunWorldEffects.tick(event.getServer());
		UpGunDebugProfiler.end(event.getServer(), "serverTick.worldEffects", sectionDebug);
		sectionDebug = UpGunDebugProfiler.start();
		// Runs for every online player, including spectators and players who are not in the match.
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			updateGunUseMovementSpeed(player);
			tickCryogenicMovement(player);
			syncRemoteGrenadeCooldown(player);
			UpGunGameManager.tickSpawnShield(player);
			boolean holdingKnife = player.getMainHandItem().is(UpGunModItems.KNIFE.get());
			KnifeItem.tickDraw(player);
			// The interaction range is reset to 3 blocks every tick, overriding any other change
			// to its base value.
			if (player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE) != null) {
				player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).setBaseValue(3.0D);
			}
			HELD_KNIFE.put(player.getUUID(), holdingKnife);
			// The ability HUD is sent every 5 ticks, four times a second, instead of every tick.
			if (event.getServer().getTickCount() % 5 == 0) {
				AbilityManager.AbilityHudState hudState = AbilityManager.abilityHudState(player);
				PacketDistributor.sendToPlayer(player,
						new AbilityHudPayload(AbilityManager.abilityHudMask(player),
								hudState.remainingTicks(),
								hudState.totalTicks()));
			}
			// The slower upkeep runs every 20 ticks, once a second. The laser always allows zoom,
			// while the gun allows it only with the scope upgrade. A stored zoom flag is cleared
			// once zoom is no longer allowed.
			if (event.getServer().getTickCount() % 20 == 0) {
				boolean zoomAllowed = player.getMainHandItem().is(UpGunModItems.LASER.get()) || player.getMainHandItem().is(UpGunModItems.GUNITEM.get()) && UpgradeEffects.level(player, "scope") > 0;
				boolean zoomActive = player.getPersistentData().getBooleanOr("up_gun_zooming", false) && zoomAllowed;
				if (!zoomAllowed && player.getPersistentData().getBooleanOr("up_gun_zooming", false)) {
					player.getPersistentData().putBoolean("up_gun_zooming", false);
				}
				PacketDistributor.sendToPlayer(player, new ZoomStatePayload(zoomAllowed, zoomActive));
				// The below-name display slot is emptied every second, so vanilla health under
				// names stays hidden.
				player.getScoreboard().setDisplayObjective(DisplaySlot.BELOW_NAME, null);
				if (UpgradeEffects.level(player, "omniscient") > 0)
					sendOmniscientHealth(player, event.getServer().getPlayerList().getPlayers());
				int regeneration = UpgradeEffects.level(player, "regeneration");
				// This sits inside the 20-tick block, so it heals only on ticks divisible by 40.
				// For example, level 2 heals 4 health every 2 seconds, and only while the player
				// is alive and hurt.
				if (regeneration > 0 && event.getServer().getTickCount() % 40 == 0 && player.getHealth() > 0 && player.getHealth() < player.getMaxHealth())
					player.heal(regeneration * 2.0F);
				if (UpgradeEffects.level(player, "cooling") > 0) {
					// A 45-tick effect refreshed every 20 ticks never runs out while the upgrade
					// is held.
					player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 45, 0, false, false));
				}
				// During the first 140 ticks (7 seconds) after the stored round start, the player
				// gets short speed and strength effects that are refreshed each second.
				if (UpgradeEffects.level(player, "excitement") > 0
						&& player.level().getGameTime() - player.getPersistentData().getLongOr("up_gun_round_start", 0L) <= 140L) {
					player.addEffect(new MobEffectInstance(MobEffects.SPEED, 25, 1, false, false));
					player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 25, 0, false, false));
				}
			}
		}
		UpGunDebugProfiler.end(event.getServer(), "serverTick.playersLoop", sectionDebug);
		// Counting all entities is only done when profiling is on, once a second.
		if (UpGunDebugProfiler.isEnabled() && event.getServer().getTickCount() % 20 == 0) {
			debugCountLoadedEntities(event.getServer());
		}
		UpGunDebugProfiler.end(event.getServer(), "serverTick.upGunGameEvents.total", wholeTickDebug);
		UpGunDebugProfiler.maybeLogSummary(event.getServer());
	}

	/**
	 * While the stored cooldown end is in the future, the first grenade stack not already on
	 * cooldown gets the remaining ticks. The method returns after that first stack. The long value
	 * is capped before the cast to int.
	 */
	private static void syncRemoteGrenadeCooldown(ServerPlayer player) {
		long remaining = player.getPersistentData().getLongOr("up_gun_remote_grenade_cooldown_until", 0L) - player.level().getGameTime();
		if (remaining <= 0L) return;
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (stack.is(UpGunModItems.GRENADE.get()) && !player.getCooldowns().isOnCooldown(stack)) {
				player.getCooldowns().addCooldown(stack, (int) Math.min(Integer.MAX_VALUE, remaining));
				return;
			}
		}
	}

	/**
	 * Handles three independent cryo timers, each stored as a game-time deadline. The cryo_armor
	 * upgrade blocks the grenade freeze and the bullet slowdown, but not the absorption speed
	 * bonus.
	 */
	private static void tickCryogenicMovement(ServerPlayer player) {
		long now = player.level().getGameTime();
		boolean cryoProtected = UpgradeEffects.level(player, "cryo_armor") > 0;
		long grenadeUntil = player.getPersistentData().getLongOr("up_gun_cryo_until", 0L);
		// While the grenade timer runs, the freeze ticks are held at 100 and ground speed is
		// scaled toward 0.62. For example, a horizontal speed of 1.0 scales to 0.62, while 0.5
		// would need 1.24 and is capped at 1.08. hurtMarked pushes the new velocity to the client.
		if (grenadeUntil > now && !cryoProtected) {
			player.setTicksFrozen(100);
			Vec3 movement = player.getDeltaMovement();
			if (player.onGround()) {
				double horizontal = movement.horizontalDistance();
				if (horizontal > 0.01D) {
					double scale = Math.min(1.08D, 0.62D / horizontal);
					player.setDeltaMovement(movement.x * scale, movement.y, movement.z * scale);
					player.hurtMarked = true;
				}
			}
		} else if (grenadeUntil > 0L) {
			player.getPersistentData().remove("up_gun_cryo_until");
			player.setTicksFrozen(0);
		}
		long bulletUntil = player.getPersistentData().getLongOr("up_gun_cryo_bullet_until", 0L);
		AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (movementSpeed != null) {
			// A 25 percent multiplicative slowdown is added or refreshed under the fixed id, so it
			// never stacks. It is removed by the same id once the timer ends.
			if (bulletUntil > now && !cryoProtected) {
				movementSpeed.addOrUpdateTransientModifier(new AttributeModifier(
						CRYO_BULLET_SLOWDOWN,
						-0.25D,
						AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
			} else {
				movementSpeed.removeModifier(CRYO_BULLET_SLOWDOWN);
				if (bulletUntil > 0L) player.getPersistentData().remove("up_gun_cryo_bullet_until");
			}
		}
		long exposureUntil = player.getPersistentData().getLongOr("up_gun_cryo_exposure_until", 0L);
		// While exposure lasts, the absorption upgrade gives a 10-tick speed effect each tick. The
		// expired key is dropped whether or not the upgrade is held.
		if (UpgradeEffects.level(player, "cryo_absorption") > 0 && exposureUntil > now) {
			player.addEffect(new MobEffectInstance(MobEffects.SPEED, 10, 0, false, true));
		} else if (exposureUntil > 0L && exposureUntil <= now) {
			player.getPersistentData().remove("up_gun_cryo_exposure_until");
		}
	}

	/**
	 * The else-if chain counts each entity in at most one of bullets, grenades, items or mobs.
	 * Clones are counted separately as armor stands with the clone tag.
	 */
	private static void debugCountLoadedEntities(MinecraftServer server) {
		long debugStart = UpGunDebugProfiler.start();
		int total = 0;
		int bullets = 0;
		int grenades = 0;
		int items = 0;
		int mobs = 0;
		int clones = 0;
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity entity : level.getAllEntities()) {
				if (entity == null) continue;
				total++;
				if (entity instanceof BalleEntity) bullets++;
				else if (entity instanceof GrenadeEntity) grenades++;
				else if (entity instanceof ItemEntity) items++;
				else if (entity instanceof Mob) mobs++;
				if (entity instanceof ArmorStand && entity.getTags().contains("up_gun_clone")) clones++;
			}
		}
		UpGunDebugProfiler.count("entities.loaded.total", total);
		UpGunDebugProfiler.count("entities.loaded.bullets", bullets);
		UpGunDebugProfiler.count("entities.loaded.grenades", grenades);
		UpGunDebugProfiler.count("entities.loaded.items", items);
		UpGunDebugProfiler.count("entities.loaded.mobs", mobs);
		UpGunDebugProfiler.count("entities.loaded.clones", clones);
		UpGunDebugProfiler.end(server, "debug.entityCount", debugStart);
	}

	/**
	 * The base speed is written only when it differs from the upgrade value by more than 0.0001,
	 * so it is not rewritten every tick.
	 */
	private static void updateGunUseMovementSpeed(ServerPlayer player) {
		if (player.getAttribute(Attributes.MOVEMENT_SPEED) == null) return;
		double normal = UpgradeEffects.movementSpeed(player);
		if (Math.abs(player.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue() - normal) > 0.0001D)
			player.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(normal);
	}

	/**
	 * Builds one line with the current health of every other non-spectator player, rounded up. For
	 * example, 6.5 shows as 7. Allies on the viewer's team are green and others red. The line is
	 * sent to the action bar, and nothing is sent when there is no one to list.
	 */
	private static void sendOmniscientHealth(ServerPlayer viewer, List<ServerPlayer> players) {
		MutableComponent message = UpGunText.literal(viewer, "PV : ", "HP: ").withStyle(ChatFormatting.WHITE);
		boolean first = true;
		for (ServerPlayer target : players) {
			if (target == viewer || target.isSpectator()) continue;
			if (!first) message.append(Component.literal(" | ").withStyle(ChatFormatting.GRAY));
			first = false;
			boolean ally = viewer.getTeam() != null && viewer.getTeam() == target.getTeam();
			ChatFormatting color = ally ? ChatFormatting.GREEN : ChatFormatting.RED;
			message.append(Component.literal(target.getScoreboardName() + " " + (int) Math.ceil(target.getHealth())).withStyle(color));
		}
		if (!first) viewer.sendSystemMessage(message, true);
	}
}
