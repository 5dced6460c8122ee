/*
 * Plays whole games from chat, payloads and damage on a host booted with false, first with alice
 * and bob and later with carol and dave, and checks the rules the server applies. The boot places
 * a respawn anchor at the origin and three lodestones around it, and the round-start test checks
 * that players stand on a lodestone. newGame ends any game and answers the wizard, and startRound
 * adds role choices and one pick per player until "Round 1 !". pick takes the first usable offer
 * either as a payload or as the chat command. The ordered tests carry one game from wizard to
 * lobby, picks, rounds and match end, so each depends on the state the last one left.
 */
package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;

import net.mcreator.upgun.game.UpGunGameManager;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import upgun.host.Host;

/** J2-J5, J13, J14: a game played from chat, payloads and damage, and the rules it rests on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameFlowTest extends PlayerLines {
    /**
     * Filled in by the lobby test with bob's received lines, and read by the following test for
     * bob's pick.
     */
    static String bobOffers;

    @BeforeAll
    static void boot() {
        host = Host.boot(false);
        host.join("alice", true);
        host.join("bob", false);
        host.place(new BlockPos(0, 0, 0), "minecraft:respawn_anchor", null);
        // The lodestones sit 20 blocks from the origin on three sides.
        for (BlockPos lodestone : List.of(new BlockPos(20, 0, 0), new BlockPos(-20, 0, 0), new BlockPos(0, 0, 20)))
            host.place(lodestone, "minecraft:lodestone", null);
        host.tick(1);
        got("alice");
        got("bob");
    }

    static void newGame(int rounds, int lives) {
        // Ending first lets each call open a new wizard even while a game runs; the answers are
        // rounds, lives, then time mode stop.
        host.say("alice", "/ug end");
        for (String line : List.of("/ug new", "" + rounds, "" + lives, "/ug setup_time stop"))
            host.say("alice", line);
    }

    /** Picks the first offer not in SKIPPED, by payload or by the clickable /ug upgrade line. */
    static String pick(String name, String offers, boolean byCommand) {
        // Group 1 is what gets sent as the choice. Group 2 is returned, and the pick test uses it
        // as the name of a score objective.
        Matcher offer = usableOffer(offers, SKIPPED);
        if (byCommand)
            host.say(name, "/ug upgrade " + offer.group(1));
        else
            host.send(name, "upgrade_choice", List.of(offer.group(1)));
        return offer.group(2);
    }

    /** A 1v1 game of alice (blue) and bob (red) up to "Round 1 !"; the watchers choose to spectate. */
    static void startRound(int rounds, int lives, String... watchers) {
        newGame(rounds, lives);
        host.send("alice", "lobby_role_choice", List.of("true"));
        host.send("bob", "lobby_role_choice", List.of("true"));
        for (String watcher : watchers)
            host.send(watcher, "lobby_role_choice", List.of("false"));
        // alice picks by payload and bob by command, so both ways are used whenever a round
        // starts.
        pick("alice", got("alice"), false);
        pick("bob", got("bob"), true);
        has("alice", "Round 1 !");
    }

    static boolean onALodestone(String name) {
        // Checks the block just below the player's feet.
        return host.level().getBlockState(host.player(name).blockPosition().below()).is(Blocks.LODESTONE);
    }

    static boolean holds(String name, Item item) {
        // Slots 0 to 35 cover the hotbar and the main inventory only.
        for (int slot = 0; slot < 36; slot++)
            if (host.player(name).getInventory().getItem(slot).is(item))
                return true;
        return false;
    }

    static void everyone(String payload, String... values) {
        // Sends the same payload and values as alice, bob and carol, so carol must be online.
        for (String name : List.of("alice", "bob", "carol"))
            host.send(name, payload, List.of(values));
    }

    @Test
    @Order(1)
    void wizardRefusesBadInputAndCancels() {
        host.say("alice", "/ug new");
        // A second /ug new while setup is open is refused.
        host.say("alice", "/ug new");
        has("alice", "Setup is already in progress by another player.");
        // Both "ten" and "0" are rejected as round counts, so two error lines arrive.
        for (String line : List.of("ten", "0"))
            host.say("alice", line);
        assertEquals(2, got("alice").lines().filter(line -> line.startsWith("chat: Invalid round count.")).count());
        // 2 rounds is accepted; -1 lives is then rejected and the lives prompt is repeated.
        host.say("alice", "2");
        host.say("alice", "-1");
        has("alice", "Lives per round? Example: 3\nchat: Invalid life count. Enter a number, e.g. 3.");
        host.say("alice", "2");
        // never is not a time mode; cancel then closes the wizard without starting a game.
        host.say("alice", "/ug setup_time never");
        has("alice", "Invalid time mode. Choose: start, stop, day, night or all.");
        host.say("alice", "cancel");
        assertTrue(got("alice").endsWith("Up Gun setup cancelled."));
        assertEquals("", got("bob"), "wizard answers are not broadcast");
        assertFalse(UpGunGameManager.isGameRunning());
    }

    @Test
    @Order(2)
    void newGameSetsRulesTeamsAndAsksEachPlayerForARole() {
        // For a 2-round, 2-life game the wizard creates the blue and red teams and a wins
        // objective, turns immediate respawn on and turns natural regeneration off.
        newGame(2, 2);
        has("alice", "Settings: 2 round(s), 2 lives, time stop.", "New Up Gun game: participant selection.", "payload: up_gun:lobby_role_prompt");
        has("bob", "payload: up_gun:lobby_role_prompt");
        Scoreboard scoreboard = host.server.getScoreboard();
        assertTrue(scoreboard.getPlayerTeam("upgun_bleu") != null && scoreboard.getPlayerTeam("upgun_rouge") != null);
        assertTrue(scoreboard.getObjective("upgun_wins") != null);
        GameRules rules = host.level().getGameRules();
        assertTrue(rules.getBoolean(GameRules.RULE_DO_IMMEDIATE_RESPAWN));
        assertFalse(rules.getBoolean(GameRules.RULE_NATURAL_REGENERATION));
    }

    @Test
    @Order(3)
    void lobbyTakesRolesTeamsAndReadyThenSplitsATwoPlayerGame() {
        // alice picks red and readies while bob has not answered, so the lobby state shows 1
        // pending role and 1 ready player out of 1 participant.
        host.send("alice", "lobby_role_choice", List.of("true"));
        host.send("alice", "lobby_team_action", List.of("join", "upgun_rouge"));
        host.send("alice", "lobby_team_action", List.of("ready", "-"));
        has("alice", "Chosen team: Red team", "selectedTeam=upgun_rouge, ready=true, pendingRoleChoices=1, readyPlayers=1, participantCount=1");
        assertEquals(GameType.SURVIVAL, host.player("alice").gameMode());
        got("bob");
        // After 10 ticks, bob, still undecided, gets the role prompt again.
        host.tick(10);
        has("bob", "payload: up_gun:lobby_role_prompt");
        // With two players the lobby splits the teams itself: bob goes red, and alice, though she
        // chose red, ends up blue.
        host.send("bob", "lobby_role_choice", List.of("true"));
        bobOffers = has("bob", "Assigned team: Red team\nchat: 1v1 detected: teams assigned automatically.");
        assertEquals("upgun_bleu", host.server.getScoreboard().getPlayersTeam("alice").getName());
    }

    @Test
    @Order(4)
    void upgradePicksAreScoresAndStartTheRound() {
        String aliceOffers = got("alice");
        // Splitting on "Offer[" gives one more part than there are offers, so 4 parts mean 3
        // offers.
        assertEquals(3, aliceOffers.split("Offer\\[").length - 1, aliceOffers);
        String picked = pick("alice", aliceOffers, false);
        // The picked id is also a scoreboard objective, set to level 1.
        assertEquals(1, score(picked, "alice"));
        has("alice", " is now level 1.");
        pick("bob", bobOffers, true);
        has("bob", " is now level 1.", "Round 1 !");
        for (String name : List.of("alice", "bob")) {
            ServerPlayer player = host.player(name);
            assertEquals(GameType.ADVENTURE, player.gameMode());
            // Each player stands on a lodestone at a different block and holds the gun, a grenade
            // and arrows.
            assertTrue(onALodestone(name), name + " at " + player.blockPosition());
            assertTrue(holds(name, UpGunModItems.GUNITEM.get()) && holds(name, UpGunModItems.GRENADE.get()) && holds(name, Items.ARROW));
        }
        assertFalse(host.player("alice").blockPosition().equals(host.player("bob").blockPosition()));
    }

    @Test
    @Order(5)
    void lethalHitsCostLivesUntilEliminationAndRoundsEndTheGame() {
        // bob has 2 lives each round. The first lethal hit leaves him 1/2 and a spectator for 60
        // ticks, the 3 s respawn; the second eliminates him and gives alice the round.
        for (int round = 1; round <= 2; round++) {
            host.damage("bob", 1000, "alice");
            has("bob", "bob lost a life (1/2). Respawn in 3 s.", "CombatOverlayPayload[title=alice killed you");
            assertTrue(host.player("bob").isSpectator());
            host.tick(60);
            has("bob", "action bar: Respawn! Lives left: 1/2");
            assertEquals(GameType.ADVENTURE, host.player("bob").gameMode());
            assertTrue(onALodestone("bob"));
            host.tick(61);
            host.damage("bob", 1000, "alice");
            has("alice", "bob has been eliminated.");
            host.tick(1);
            has("alice", "Victory: alice");
            // upgun_wins counts rounds won: 1 after the first round and 2 after the second.
            assertEquals(round, score("upgun_wins", "alice"));
            assertEquals(0, score("upgun_wins", "bob"));
            host.tick(60);
            // Upgrades are picked only between rounds; after round 2 the game ends and sends the
            // match stats instead.
            if (round == 1) {
                pick("alice", got("alice"), false);
                pick("bob", got("bob"), true);
                has("alice", "Round 2 !");
            }
        }
        has("bob", "Game finished after 2/2 round(s)! Final winner: Blue team", "payload: up_gun:match_stats MatchStatsPayload[entries=[Entry[");
        assertFalse(UpGunGameManager.isGameRunning());
        // /ug stat resends the finished match's statistics.
        host.say("alice", "/ug stat");
        has("alice", "payload: up_gun:match_stats");
    }

    @Test
    @Order(6)
    void spectatorsCycleTheWatchedPlayerAndGetTheirHud() {
        host.join("carol", false);
        // carol joins and chooses to spectate a 1-round, 2-life game.
        startRound(1, 2, "carol");
        host.tick(5);
        has("carol", "SpectatorHudPayload[mode=1, targetName=alice, teamName=Blue team");
        // The HUD starts on alice in mode 1. Control 1 moves to the next player and -1 moves back;
        // 0 switches to the free camera with an empty target.
        host.send("carol", "spectator_control", List.of("1"));
        has("carol", "targetName=bob, teamName=Red team");
        host.send("carol", "spectator_control", List.of("-1"));
        has("carol", "targetName=alice");
        host.send("carol", "spectator_control", List.of("0"));
        has("carol", "SpectatorHudPayload[mode=1, targetName=, ");
        host.tick(5);
        assertFalse(got("carol").contains("spectator_hud"), "no HUD with the free camera");
    }

    @Test
    @Order(7)
    void roundRulesCancelMeleeUndoTossesAndHandleJoinAndLeave() {
        float health = host.player("bob").getHealth();
        // A melee attack leaves bob's health unchanged.
        host.attack("alice", "bob");
        assertEquals(health, host.player("bob").getHealth());
        // The drop is undone: alice still holds the gun and no item entity remains.
        host.drop("alice");
        assertTrue(holds("alice", UpGunModItems.GUNITEM.get()));
        for (var entity : host.entities())
            assertFalse(entity instanceof ItemEntity, "the toss is undone");
        host.join("dave", false);
        // Joining mid-game makes dave a spectator until the next game.
        has("dave", "Game in progress: you join as spectator until the next game.");
        assertTrue(host.player("dave").isSpectator());
        // bob leaving gives alice the round on the next tick.
        host.leave("bob");
        host.tick(1);
        has("alice", "Victory: alice");
        host.tick(60);
        // carol and dave leave and bob rejoins, so the next test plays a 1v1 of alice and bob.
        host.leave("carol");
        host.leave("dave");
        host.join("bob", false);
    }

    @Test
    @Order(8)
    void kickDuringARoundMakesASpectatorAndEndsTheRound() {
        startRound(1, 2);
        // Kicking mid-round makes bob a spectator and gives alice the round on the next tick;
        // during a started game, unkick cannot return him until the next /ug new.
        host.say("alice", "/ug kick bob");
        has("bob", "An administrator moved you to spectator mode.");
        assertTrue(host.player("bob").isSpectator());
        host.tick(1);
        has("alice", "bob was removed from the game.", "Victory: alice");
        host.say("alice", "/ug unkick bob");
        has("bob", "Exclusion removed. Since the game has started, you remain a spectator until the next /ug new.");
    }

    @Test
    @Order(9)
    void lobbyEndsCancelledSoloFreeForAllOrInTeams() {
        // Five lobbies in turn: nobody plays, solo, everyone on one team, everyone solo, and named
        // teams.
        newGame(1, 1);
        host.send("alice", "lobby_role_choice", List.of("false"));
        host.send("bob", "lobby_role_choice", List.of("false"));
        has("alice", "No players joined: the game is cancelled.");
        assertFalse(UpGunGameManager.isGameRunning());

        // With bob gone and carol left earlier, only alice is online, so the lobby chooses her
        // participation and team and sends offers at once.
        host.leave("bob");
        newGame(1, 1);
        has("alice", "Solo mode detected: participation and team selected automatically.", "payload: up_gun:upgrade_offers");
        host.join("bob", false);
        host.join("carol", false);

        newGame(1, 1);
        everyone("lobby_role_choice", "true");
        // Ready without a team or free-for-all is refused.
        host.send("carol", "lobby_team_action", List.of("ready", "-"));
        has("carol", "Choose a team or free-for-all first.");
        // Everyone on blue turns into free-for-all, with per-player teams whose names start with
        // upgun_solo_.
        everyone("lobby_team_action", "join", "upgun_bleu");
        everyone("lobby_team_action", "ready", "-");
        has("carol", "All players chose the same team: free for all!");
        assertTrue(UpGunGameManager.isFreeForAll());
        assertTrue(host.server.getScoreboard().getPlayersTeam("carol").getName().startsWith("upgun_solo_"));

        newGame(1, 1);
        everyone("lobby_role_choice", "true");
        // Choosing solo for everyone enables free-for-all directly.
        everyone("lobby_team_action", "solo", "-");
        everyone("lobby_team_action", "ready", "-");
        has("carol", "Free-for-all mode enabled.");

        newGame(1, 1);
        everyone("lobby_role_choice", "true");
        // Teams are chosen three ways: a payload, the /ug team command, and /ug newteam followed
        // by the name in chat. "Wolves pack" becomes the team wolves, with id upgun_wolves.
        host.send("alice", "lobby_team_action", List.of("join", "upgun_bleu"));
        host.say("bob", "/ug team upgun_bleu");
        host.say("carol", "/ug newteam");
        host.say("carol", "Wolves pack");
        everyone("lobby_team_action", "ready", "-");
        has("carol", "Now type the team name in chat.", "Chosen team: wolves", "payload: up_gun:upgrade_offers");
        assertEquals("upgun_wolves", host.server.getScoreboard().getPlayersTeam("carol").getName());
        assertFalse(UpGunGameManager.isFreeForAll());
    }

    @Test
    @Order(10)
    void timeStoppedHoldsTheDayTimeUntilTheGameEnds() {
        // With time stop, the day time stays frozen through the lobby, and /ug end turns the
        // daylight cycle back on.
        newGame(1, 2);
        long dayTime = host.level().getDayTime();
        host.tick(5);
        assertEquals(dayTime, host.level().getDayTime());
        host.say("alice", "/ug end");
        assertTrue(host.level().getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
    }

    @Test
    @Order(11)
    void aPendingSpecializationTakesNoOtherPickAndKeepsTheSecondChancePick() {
        newGame(1, 2);
        // alice's selection opens with Specialization reserved in slot 0, after a second chance.
        host.player("alice").getPersistentData().putString("up_gun_reserved_upgrade", "specialization");
        host.player("alice").getPersistentData().putBoolean("up_gun_second_chance_pending", true);
        // Reading bob's lines here leaves only this game's offers for his later pick.
        got("bob");
        host.send("alice", "lobby_role_choice", List.of("true"));
        host.send("bob", "lobby_role_choice", List.of("true"));
        // carol spectates, so only alice and bob must pick.
        host.send("carol", "lobby_role_choice", List.of("false"));
        has("alice", "Offer[slot=0, id=specialization");
        // Taking slot 0 opens the specialization prompt, and the /ug upgrade 1 that follows is not
        // taken while it is pending.
        host.say("alice", "/ug upgrade 0");
        has("alice", "payload: up_gun:specialization_prompt");
        host.say("alice", "/ug upgrade 1");
        pick("bob", got("bob"), true);
        assertEquals("", got("alice"), "no pick is taken while the specialization is pending");
        // Choosing a family ends the pending state, and a new offer list arrives because the
        // second chance still leaves alice one pick.
        host.send("alice", "specialization_choice", List.of("knife"));
        pick("alice", has("alice", "Choose an upgrade for the next round:"), false);
        has("alice", "Round 1 !");
    }

    @Test
    @Order(12)
    void aKillWithAnItemTheLabelDoesNotKnowIsWithAWeaponInEnglish() {
        // Slot 8 is empty, so alice's main hand is empty when the hit lands, and the kill message
        // falls back to "weapon".
        host.select("alice", 8);
        assertTrue(host.player("alice").getMainHandItem().isEmpty());
        host.damage("bob", 1000, "alice");
        has("bob", "alice killed bob with weapon.");
    }
}
