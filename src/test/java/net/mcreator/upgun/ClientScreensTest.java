/*
 * Drives the local client's screens on one booted host with three players. alice is the client, so
 * her clicks become payloads, while bob and carol act only through payloads sent for them. The
 * ordered tests share one game: the participation and lobby screens lead to the upgrade choice,
 * then a specialization prompt, then the end-of-match statistics. Each test therefore starts from
 * the screen and round the previous one left. Clicks go to fixed screen coordinates or, through
 * press, to a widget found by its label, and results are checked in the rendered text or in the
 * lines each player received.
 */
package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.upgun.client.screens.UpGunMatchStatsScreen;
import net.mcreator.upgun.client.screens.UpGunParticipationScreen;
import net.mcreator.upgun.client.screens.UpGunSpecializationScreen;
import net.mcreator.upgun.client.screens.UpGunTeamLobbyScreen;
import net.mcreator.upgun.client.screens.UpGunUpgradeChoiceScreen;
import net.mcreator.upgun.network.MatchStatsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import upgun.host.Host;

/** J33: the screens the server's payloads open on the local client, and what their clicks send. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientScreensTest extends PlayerLines {
    /**
     * The single client instance; its screen field and rendered text are what the screen
     * assertions inspect.
     */
    static Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void boot() {
        host = Host.boot(true);
        host.join("alice", true, true, "en_us");
        host.join("bob", false);
        host.join("carol", false);
        // Reading each player's lines once after joining keeps the join output out of the first
        // test's checks.
        for (String name : List.of("alice", "bob", "carol"))
            got(name);
    }

    /**
     * Joins the rendered strings with newlines so assertions can match consecutive lines, such as
     * "Les Loups (1)\n[ ] alice".
     */
    static String screen() {
        return String.join("\n", mc.renderScreen().strings());
    }

    static void press(String label) {
        // Takes the first child whose message text equals the label exactly, and fails with
        // NoSuchElementException when none matches.
        AbstractWidget widget = mc.screen.children().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        // The click lands one pixel inside the widget's top-left corner, so it falls within its
        // bounds.
        mc.clickMouse(widget.getX() + 1, widget.getY() + 1, 0);
    }

    /** bob and carol pick their first usable offer. */
    static void othersPick() {
        for (String name : List.of("bob", "carol")) {
            // Each offer id comes from usableOffer over the player's received lines, skipping the
            // SKIPPED ids; the round announcements are checked only after both have picked.
            host.send(name, "upgrade_choice", List.of(usableOffer(got(name), SKIPPED).group(1)));
        }
    }

    /**
     * One tick, then a 1000-damage hit from alice on each of bob and carol, then 61 ticks; the
     * tests that call it expect the next screen, specialization or match stats, to be open
     * afterwards.
     */
    static void aliceWinsTheRound() {
        host.tick(1);
        host.damage("bob", 1000, "alice");
        host.damage("carol", 1000, "alice");
        host.tick(61);
    }

    @Test
    @Order(1)
    void participationAndLobbyScreensSendRoleTeamAndReady() {
        // The wizard answers are 2 rounds and 1 life per round, then time mode stop, so one lethal
        // hit eliminates a player and alice's second round win ends the match.
        for (String line : List.of("/ug new", "2", "1", "/ug setup_time stop"))
            host.say("alice", line);
        assertInstanceOf(UpGunParticipationScreen.class, mc.screen);
        mc.clickMouse(300, 150, 0); // the PLAYER card
        has("alice", "sent: up_gun:lobby_role_choice LobbyRoleChoicePayload[playing=true]");
        assertInstanceOf(UpGunTeamLobbyScreen.class, mc.screen);
        mc.clickMouse(100, 80, 0); // the blue team card
        has("alice", "Chosen team: Blue team");
        mc.clickMouse(300, 170, 0); // NEW TEAM opens the name dialog; an empty name sends nothing
        mc.pressKey(GLFW.GLFW_KEY_ENTER);
        // No line beginning with sent: arrived after the empty name, so the dialog sent no
        // payload.
        assertFalse(got("alice").contains("sent:"));
        mc.clickMouse(300, 170, 0);
        mc.typeText("Les Loups");
        mc.pressKey(GLFW.GLFW_KEY_ENTER);
        has("alice", "Chosen team: Les Loups");
        // The team header shows its member count in brackets, and each member line starts with a
        // ready box.
        assertTrue(screen().contains("Les Loups (1)\n[ ] alice"), screen());
        // The same spot toggles ready: the first click marks alice [OK] and the second clears it
        // again.
        mc.clickMouse(240, 240, 0);
        assertTrue(screen().contains("[OK] alice") && screen().contains("READY - CLICK TO CANCEL"), screen());
        mc.clickMouse(240, 240, 0);
        assertTrue(screen().contains("[ ] alice") && screen().contains("I AM READY"), screen());
    }

    @Test
    @Order(2)
    void teamNamesKeepLettersDigitsSpacesAndAFewMarksUpTo24() {
        mc.clickMouse(300, 170, 0);
        mc.typeText(" Les  Loups! #7 de la nuit noire");
        mc.pressKey(GLFW.GLFW_KEY_ENTER);
        // The payload keeps the leading and double spaces, drops '!' and '#', and cuts the name to
        // 24 characters: " Les  Loups 7 de la nuit" is exactly 24. The confirmation then shows the
        // name trimmed and single-spaced.
        has("alice", "LobbyTeamActionPayload[action=create, value= Les  Loups 7 de la nuit]", "Chosen team: Les Loups 7 de la nuit");
        // A name made only of marks, sent straight through the payload, is refused by the server.
        host.send("alice", "lobby_team_action", List.of("create", "!!!"));
        has("alice", "Invalid team name.");
    }

    @Test
    @Order(3)
    void upgradeChoiceScreenReservesAndPicksACard() {
        // bob and carol join red and get ready through payloads, so alice's ready click is the
        // last one missing.
        for (String name : List.of("bob", "carol")) {
            host.send(name, "lobby_role_choice", List.of("true"));
            host.send(name, "lobby_team_action", List.of("join", "upgun_rouge"));
        }
        for (String name : List.of("bob", "carol"))
            host.send(name, "lobby_team_action", List.of("ready", "-"));
        host.say("alice", "/ug upgrade reserve_card 1 alice");
        // The charge is set both by the command and directly in persistent data; the screen then
        // reports 1 remaining.
        host.player("alice").getPersistentData().putInt("up_gun_reserve_charges", 1);
        mc.clickMouse(240, 240, 0); // ready: the lobby ends and the offers come
        assertInstanceOf(UpGunUpgradeChoiceScreen.class, mc.screen);
        assertTrue(screen().contains("Cadenas restants : 1"), screen());
        mc.clickMouse(100, 235, 0); // the reserve strip under the first card
        has("alice", "sent: up_gun:reserve_upgrade ReserveUpgradePayload[slot=0]", "Card reserved for the next choice.");
        // Card titles are the texts drawn at y 170. The loop skips titles in the set, and the
        // chosen card is clicked at x 106 + 134 * card, for example 240 for the second card.
        List<String> titles = mc.renderScreen().texts().stream().filter(t -> t.y() == 170).map(GuiGraphics.Text::text).toList();
        int card = 0;
        while (Set.of("SPECIALIZATION", "SECOND CHANCE", "UPGRADE RECYCLING", "EMERGENCY EXTRACT.", "LAST FLAME").contains(titles.get(card)))
            card++;
        mc.clickMouse(106 + 134 * card, 150, 0);
        has("alice", "sent: up_gun:upgrade_choice UpgradeChoicePayload[slot=" + card + "]", " is now level 1.");
        // A successful pick closes the screen.
        assertNull(mc.screen);
        othersPick();
        has("alice", "Round 1 !");
    }

    @Test
    @Order(4)
    void specializationScreenSendsTheChosenFamily() {
        host.say("alice", "/ug upgrade specialization 1 alice");
        // Setting the pending flag makes the specialization screen open at the round's end;
        // pressing "Arme" sends category weapon, which the server stores in alice's persistent
        // data.
        host.player("alice").getPersistentData().putBoolean("up_gun_specialization_pending", true);
        aliceWinsTheRound();
        assertInstanceOf(UpGunSpecializationScreen.class, mc.screen);
        press("Arme");
        has("alice", "sent: up_gun:specialization_choice SpecializationChoicePayload[category=weapon]");
        assertEquals("weapon", host.player("alice").getPersistentData().getStringOr("up_gun_specialization", ""));
        othersPick();
        has("alice", "Round 2 !");
    }

    @Test
    @Order(5)
    void matchStatsScreenShowsThePersonalPageThenTheLeaderboard() {
        // alice has now killed bob and carol once in each of two rounds, hence 4 / 0 / 0, and this
        // second round win ends the two-round match.
        aliceWinsTheRound();
        assertInstanceOf(UpGunMatchStatsScreen.class, mc.screen);
        assertTrue(screen().contains("Your performance\nalice\nK / D / A\n4 / 0 / 0"), screen());
        mc.clickMouse(355, 245, 0); // >
        assertTrue(screen().contains("Player leaderboard"), screen());
        assertTrue(screen().contains("alice\n4/0/0"), screen());
        mc.clickMouse(240, 245, 0); // Close statistics
        assertNull(mc.screen);
    }

    @Test
    @Order(6)
    void leaderboardRanksByKillsThenDamage() {
        // erin leads with 2 kills; finn and dave tie at 1 kill, and finn's 80 damage places him
        // above dave's 50. The names are the texts at x 24 below y 64.
        List<MatchStatsPayload.Entry> entries = List.of(entry("dave", 1, 50), entry("erin", 2, 10), entry("finn", 1, 80));
        PacketDistributor.sendToPlayer(host.player("alice"), new MatchStatsPayload(entries));
        List<String> names = mc.renderScreen().texts().stream().filter(t -> t.x() == 24 && t.y() > 64).map(GuiGraphics.Text::text).toList();
        assertEquals(List.of("erin", "finn", "dave"), names);
        assertFalse(screen().contains("<"), "no personal page without the player's own entry");
        mc.setScreen(null);
    }

    /**
     * Uses a random UUID so the entry does not match alice's own; only the name, kills and damage
     * are set and every other count is zero.
     */
    static MatchStatsPayload.Entry entry(String name, int kills, float damage) {
        return new MatchStatsPayload.Entry(UUID.randomUUID(), name, kills, 0, 0, damage, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    @Order(7)
    void blockConfigScreensOpenFromTheirBlocksAndSaveToThem() {
        // Each case holds the block to place, the label of the widget to press in its screen, and
        // the text the saved block must then contain.
        record Edit(String block, String widget, String saved) {
        }
        host.give("alice", "up_gun:redstone_trigger", 1);
        int x = 0;
        for (Edit edit : List.of(new Edit("damage_zone", "Target: living", "EntityMode=2"),
                new Edit("golden_timer", "Mode: single pulse", "RepeatMode=1"),
                new Edit("volume_detector", "[X] North", "Directions=59"),
                new Edit("redstone_trigger", "+", "Distance=9"))) {
            // x grows by one on each pass, so the four blocks sit at x offsets 1 to 4 and z offset
            // 2 from alice without overlapping.
            BlockPos pos = host.player("alice").blockPosition().offset(x += 1, 0, 2);
            host.place(pos, "up_gun:" + edit.block(), null);
            host.useOn("alice", pos);
            press(edit.widget());
            press("Save");
            // Save closes the screen; the block name serves as the failure message.
            assertNull(mc.screen, edit.block());
            assertTrue(host.block(pos).contains(edit.saved()), host.block(pos));
        }
    }
}
