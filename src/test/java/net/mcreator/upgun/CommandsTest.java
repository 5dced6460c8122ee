/*
 * Exercises the chat commands on a host booted with false. alice is an op using English and bob a
 * non-op using French, so each reply is checked in the reader's language. The ordered tests share
 * server state: settings such as lives, rounds, sound and debug carry over, and a game started in
 * one test is ended or restarted by the next. bothPlay builds a one-round, one-life game through
 * the wizard's chat answers. The last tests use it to check /spawn, /ug end, /ug start with the
 * previous roster, and a time mode set during a game.
 */
package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.upgun.game.UpGunGameManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import upgun.host.Host;

/** J1, J6-J12: the /ug commands and /spawn, typed by an op (alice) and a French non-op (bob). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest extends PlayerLines {

    @BeforeAll
    static void boot() {
        host = Host.boot(false);
        host.join("alice", true);
        host.join("bob", false, false, "fr_fr");
        got("alice");
        // Reading both players' lines after joining keeps their join messages out of the first
        // checks.
        got("bob");
    }

    /** A one-round, one-life game set up by alice's wizard in the given time mode; alice and bob choose to play. */
    static void bothPlay(String timeMode) {
        // The wizard takes the round count, then the lives, then the time mode through /ug
        // setup_time.
        for (String line : List.of("/ug new", "1", "1", "/ug setup_time " + timeMode))
            host.say("alice", line);
        host.send("alice", "lobby_role_choice", List.of("true"));
        host.send("bob", "lobby_role_choice", List.of("true"));
    }

    @Test
    @Order(1)
    void helpIsInThePlayersLanguage() {
        host.say("alice", "/ug help");
        // Plain help must not include the admin heading, which only /ug help admin shows.
        assertFalse(has("alice", "Up Gun commands:", "- /ug pv: show your lives").contains("Up Gun admin:"));
        host.say("alice", "/ug help admin");
        has("alice", "Up Gun admin:", "- /ug kick <player>: remove a player from the current game");
        host.say("bob", "/ug help");
        has("bob", "Commandes Up Gun :", "- /ug pv : affiche tes vies");
    }

    @Test
    @Order(2)
    void opCommandsAreRefusedToNonOps() {
        for (String command : List.of("/ug new", "/ug end", "/ug upgrade magazine 1", "/ug defpv 5"))
            host.say("bob", command);
        // Each of the four refused commands gets the same parse error, and none of them changes
        // state: no game runs and lives stay at the default 3.
        assertEquals(4, got("bob").lines().filter("chat: Incorrect argument for command"::equals).count());
        assertFalse(UpGunGameManager.isGameRunning());
        assertEquals(3, UpGunGameManager.defaultLives());
        // Without arguments, /ug upgrade is open to non-ops and lists bob's upgrades, none so far.
        host.say("bob", "/ug upgrade");
        has("bob", "- aucune");
    }

    @Test
    @Order(3)
    void settingsSetLivesRoundsAndTime() {
        host.say("alice", "/ug defpv 4");
        // The new life count is announced to bob as well, in French.
        has("bob", "Nombre de vies par manche : 4");
        host.say("alice", "/ug pv");
        has("alice", "Lives: 4/4");
        host.say("alice", "/ug defpv 0");
        // 0 is below the argument's minimum of 1.
        has("alice", "Integer must not be less than 1, found 0");
        host.say("alice", "/ug defmanche 3");
        // Each round gives one upgrade choice, so 3 rounds give 3 choices.
        has("alice", "The game lasts 3 round(s), so 3 upgrade choice(s) total.");
        assertEquals(3, UpGunGameManager.maxRounds());
        // /ug time stop turns the daylight cycle off, and start turns it back on.
        host.say("alice", "/ug time stop");
        has("alice", "Up Gun time: natural cycle stopped.");
        assertFalse(host.level().getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
        host.say("alice", "/ug time start");
        assertTrue(host.level().getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
        host.say("alice", "/ug stat");
        has("alice", "No completed match statistics are available.");
    }

    @Test
    @Order(4)
    void upgradeCommandsSetTheTargetsScores() {
        host.say("alice", "/ug upgrade magazine 2 bob");
        has("alice", "Extended magazine level 2 applied to 1 player(s): bob.");
        has("bob", "Extension de chargeur niveau 2 appliquee par admin.");
        // Magazine level 2 sets both the magazine and the munition scores to 2.
        assertEquals(2, score("magazine", "bob"));
        assertEquals(2, score("munition", "bob"));
        host.say("alice", "/ug upgrade nope 1");
        has("alice", "Unknown upgrade: nope");
        // Level 4 exceeds the maximum of 3 and is refused for everyone, so alice's score stays 0.
        host.say("alice", "/ug upgrade magazine 4 @a");
        has("alice", "Maximum level for magazine: 3");
        assertEquals(0, score("magazine", "alice"));
        host.say("bob", "/ug upgrade");
        has("bob", "- magazine 2/3 : Extension de chargeur");
        host.say("alice", "/ug upgrade random @a");
        has("alice", "Random upgrade: ");
        has("bob", "Amelioration aleatoire : ");
        host.say("alice", "/ug reset @e");
        // @e resolves to the 2 players here, and the reset clears bob's magazine back to 0.
        has("alice", "Reset applied to 2 player(s): alice, bob.");
        assertEquals(0, score("magazine", "bob"));
        host.say("bob", "/ug upgrade");
        has("bob", "- aucune");
        // A single word with no level that is not a slot gets the usage line.
        host.say("alice", "/ug upgrade two");
        has("alice", "Usage: /ug upgrade for the list, /ug upgrade <upgrade> <level>, or /ug upgrade <slot>.");
    }

    @Test
    @Order(5)
    void soundDebugAndTheHiddenArgument() {
        host.say("alice", "/ug sound off");
        // Sound is server-wide, so bob is told of the change.
        has("bob", "Sons customs Up Gun desactives pour tout le serveur.");
        host.say("alice", "/ug sound");
        has("alice", "Custom Up Gun sounds: disabled");
        host.say("alice", "/ug sound on");
        host.say("alice", "/ug debug on");
        host.say("alice", "/ug debug threshold 7");
        host.say("alice", "/ug debug threshold x");
        // The numeric threshold is stored; the non-numeric one gets the usage line and leaves 7 in
        // place, as the status line confirms.
        has("alice", "Up Gun debug enabled.", "Up Gun debug: slow threshold = 7 ms.", "Usage: /ug debug threshold <ms>");
        host.say("alice", "/ug debug off");
        host.say("alice", "/ug debug");
        has("alice", "Up Gun debug=off, threshold=7 ms");
        host.say("alice", "/ug setup_time");
        has("alice", "Choose: start, stop, day, night or all.");
    }

    @Test
    @Order(6)
    void kickAndUnkickInTheLobby() {
        host.say("alice", "/ug kick bob");
        // Before /ug new there is no game to kick from.
        has("alice", "No active Up Gun game.");
        for (String line : List.of("/ug new", "1", "1", "/ug setup_time start", "/ug kick bob", "/ug kick bob"))
            host.say("alice", line);
        // The second kick finds bob already excluded.
        has("alice", "bob was removed from the game.", "bob is already excluded.");
        has("bob", "Vous avez ete mis en spectateur par un administrateur.");
        assertTrue(host.player("bob").isSpectator());
        host.say("alice", "/ug unkick bob");
        // In the lobby, unkick lets bob choose a role again and sends him a new role prompt.
        has("bob", "Vous pouvez de nouveau choisir votre role.", "payload: up_gun:lobby_role_prompt");
        host.say("alice", "/ug unkick bob");
        has("alice", "bob is not excluded.");
        // Ends the lobby game so the next test starts with none running.
        host.say("alice", "/ug end");
    }

    @Test
    @Order(7)
    void spawnEndAndStartReplayTheLastRoster() {
        host.say("alice", "/ug start");
        // No game has been ended yet, so start has no roster to replay.
        has("alice", "No previous roster to restart. Use /ug new.");
        host.teleport("alice", 10, 5, 10);
        host.say("alice", "/spawn");
        has("alice", "Returned to the world spawn.");
        BlockPos spawn = host.level().getSharedSpawnPos();
        // /spawn puts alice on the block of the shared spawn position.
        assertEquals(spawn, host.player("alice").blockPosition());

        bothPlay("start");
        host.say("bob", "/spawn");
        // During a game, /spawn is refused.
        has("bob", "/spawn est disponible uniquement hors partie.");
        host.say("alice", "/ug start");
        // Restarting a running game needs confirmation, and "no" cancels it.
        has("alice", "A game is already running. Confirm to restart with the same players and teams? [Oui] [Non]");
        host.say("alice", "/ug confirm no");
        has("alice", "Action cancelled.");

        host.teleport("bob", 10, 5, 10);
        // Ending the game puts every player in adventure mode at the spawn, including bob, who was
        // teleported away.
        host.say("alice", "/ug end");
        has("bob", "Partie Up Gun arretee.");
        for (ServerPlayer player : host.server.getPlayerList().getPlayers()) {
            assertEquals(GameType.ADVENTURE, player.gameMode());
            assertEquals(spawn, player.blockPosition());
        }
        host.say("alice", "/ug start");
        // Start replays the last roster: bob is back on the red team and new offers are sent.
        has("bob", "Nouvelle partie avec les memes joueurs et equipes.", "payload: up_gun:upgrade_offers");
        assertEquals("upgun_rouge", host.server.getScoreboard().getPlayersTeam("bob").getName());

        // /ug new over a running game also asks for confirmation; yes opens the wizard, which
        // cancel then leaves.
        host.say("alice", "/ug new");
        host.say("alice", "/ug confirm yes");
        has("alice", "Up Gun setup. Type cancel to cancel.");
        host.say("alice", "cancel");
    }

    @Test
    @Order(8)
    void aTimeModeSetDuringAGameIsTheModeOfTheNextStart() {
        bothPlay("day");
        // The night mode replaces this game's day mode only from the next start, so after /ug end
        // and /ug start the round begins at day time 12000.
        host.say("alice", "/ug time night");
        has("alice", "Up Gun time: night mode scheduled for the next game.");
        host.say("alice", "/ug end");
        host.say("alice", "/ug start");
        for (String name : List.of("alice", "bob"))
            host.say(name, "/ug upgrade " + usableOffer(got(name), SKIPPED).group(1));
        has("alice", "Round 1 !");
        assertEquals(12000, host.level().getDayTime());
    }
}
