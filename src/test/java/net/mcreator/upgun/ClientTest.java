/*
 * Checks the local client during a live round: key bindings and their payloads, the zoom field of
 * view, the HUD text, the HUD editor with its properties file, and the registered renderers.
 * Before the host boots, the setup writes a HUD file into a temporary game directory. It then
 * starts a one-round game of alice and bob with 9 lives and picks an upgrade for each, so the
 * round is running when the first test begins. The ordered tests share this round, the held items
 * and the HUD settings, so later tests rely on state the earlier ones leave, such as the scope
 * upgrade and the editor's saved moves.
 */
package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.mcreator.upgun.block.entity.DamageZoneBlockEntity;
import net.mcreator.upgun.client.renderer.DamageZoneBlockEntityRenderer;
import net.mcreator.upgun.client.renderer.RedstoneTriggerBlockEntityRenderer;
import net.mcreator.upgun.client.renderer.VolumeDetectorBlockEntityRenderer;
import net.mcreator.upgun.client.screens.UpGunHudEditorScreen;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import upgun.host.Host;

/** J29-J32, J34: keys, zoom, HUDs, the HUD editor and the renderers of the local client in a round. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest extends PlayerLines {
    /** Picks that change the selection, a lethal hit, the knife slot or the zoom; the setup picks around them. */
    private static final Set<String> SETUP_SKIPPED = Set.of("specialization", "second_chance", "upgrade_recycling", "emergency_extraction", "last_flame",
            "throwing_knife", "scope");
    /**
     * JUnit creates this directory before boot; the client's game directory points at it, so the
     * HUD file is read from and written to it.
     */
    @TempDir
    static Path gameDirectory;
    static Minecraft mc = Minecraft.getInstance();

    /** A round of alice (the client, blue) against bob, with the HUD file already written. */
    @BeforeAll
    static void boot() throws IOException {
        mc.gameDirectory = gameDirectory.toFile();
        Files.createDirectories(gameDirectory.resolve("config"));
        // The file exists before the host boots. health.x=5 and health.scale=9 are read back, and
        // the non-numeric abilities.x falls back, as the settings test shows.
        Files.writeString(gameDirectory.resolve("config/upgun_hud.properties"), "health.x=5\nhealth.scale=9\nabilities.x=oops\n");
        host = Host.boot(true);
        host.join("alice", true, true, "en_us");
        host.join("bob", false);
        for (String line : List.of("/ug new", "1", "9", "/ug setup_time stop"))
            host.say("alice", line);
        host.send("alice", "lobby_role_choice", List.of("true"));
        host.send("bob", "lobby_role_choice", List.of("true"));
        // Renders one frame so the upgrade offer cards can be read from its texts.
        mc.renderFrame();
        List<String> titles = mc.lastFrame().texts().stream().filter(t -> t.y() == 170).map(GuiGraphics.Text::text).toList();
        int card = 0;
        // Turns a card title into an upgrade id: "EMERGENCY EXTRACT." becomes "emergency_extract."
        // and then "emergency_extraction", which SETUP_SKIPPED holds.
        while (SETUP_SKIPPED.contains(titles.get(card).toLowerCase().replace(' ', '_').replace("extract.", "extraction")))
            card++;
        // Clicks the first card that is not skipped, at x 106 + 134 * card.
        mc.clickMouse(106 + 134 * card, 150, 0);
        host.send("bob", "upgrade_choice", List.of(usableOffer(got("bob"), SETUP_SKIPPED).group(1)));
        assertTrue(got("alice").contains("Round 1 !"));
        host.tick(5);
    }

    static String frame() {
        // Joins the strings of the last rendered frame, so HUD checks can match across line
        // breaks.
        return String.join("\n", mc.lastFrame().strings());
    }

    static void hold(Item item) {
        // Because the loop does not stop at a match, the last hotbar slot from 0 to 8 holding the
        // item is selected. When no slot matches, the selection is left as it was.
        for (int slot = 0; slot < 9; slot++)
            if (host.player("alice").getInventory().getItem(slot).is(item))
                host.select("alice", slot);
        host.tick(1);
    }

    @Test
    @Order(1)
    void keysSendTheirPayloads() {
        // All five keys are pressed before one tick. Afterwards they have sent reload, ability
        // slot 1, and spectator actions -1, 1 and 0 for LEFT, RIGHT and UP.
        for (int key : List.of(GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_UP))
            mc.pressKey(key);
        host.tick(1);
        has("alice", "sent: up_gun:reload ReloadPayload[]", "sent: up_gun:ability AbilityPayload[slot=1]",
                "SpectatorControlPayload[action=-1]", "SpectatorControlPayload[action=1]", "SpectatorControlPayload[action=0]");
        hold(UpGunModItems.KNIFE.get());
        // With the knife held, clickMouse returns false and a knife swing is sent instead of the
        // attack.
        assertFalse(mc.clickMouse(240, 135, 0), "the attack gives way to the knife swing");
        has("alice", "sent: up_gun:knife_swing KnifeSwingPayload[]");
    }

    @Test
    @Order(2)
    void zoomIsAllowedOnlyWithTheLaserOrAScopedGun() {
        hold(UpGunModItems.GUNITEM.get());
        mc.keyDown(GLFW.GLFW_KEY_LEFT_ALT);
        host.tick(5);
        // Left Alt sends zooming=true even with the plain gun, but the field of view stays 70;
        // only the laser lowers it, to 31.5, which is 0.45 of 70.
        has("alice", "sent: up_gun:zoom ZoomPayload[zooming=true]");
        assertEquals(70.0, mc.computeFov(1.0F), 0.01, "a gun without the scope");
        hold(UpGunModItems.KNIFE.get());
        // Switching to the knife while Alt is still held ends the zoom.
        has("alice", "sent: up_gun:zoom ZoomPayload[zooming=false]");
        host.give("alice", "up_gun:laser", 1);
        hold(UpGunModItems.LASER.get());
        host.tick(5);
        assertEquals(31.5, mc.computeFov(1.0F), 0.01, "the laser");
        // Releasing Alt restores the field of view to 70 within the following ticks.
        mc.keyUp(GLFW.GLFW_KEY_LEFT_ALT);
        host.tick(5);
        assertEquals(70.0, mc.computeFov(1.0F), 0.01);
    }

    @Test
    @Order(3)
    void leftAltZoomsAScopedGun() {
        // With the scope upgrade, the gun itself zooms to the same 31.5 as the laser.
        host.say("alice", "/ug upgrade scope 1 alice");
        hold(UpGunModItems.GUNITEM.get());
        // Reading alice's lines here means the following check matches only the zoom payload.
        got("alice");
        mc.keyDown(GLFW.GLFW_KEY_LEFT_ALT);
        host.tick(5);
        has("alice", "sent: up_gun:zoom ZoomPayload[zooming=true]");
        assertEquals(31.5, mc.computeFov(1.0F), 0.01);
        mc.keyUp(GLFW.GLFW_KEY_LEFT_ALT);
        host.tick(5);
        assertEquals(70.0, mc.computeFov(1.0F), 0.01);
    }

    @Test
    @Order(4)
    void hudsShowTheServersData() {
        // The dash upgrade adds a " : Dash" line to the ability HUD, next to the reload line.
        host.say("alice", "/ug upgrade dash 1 alice");
        host.tick(5);
        // The HUD's first line is health plus absorption, rounded; for example, 20 health and 0
        // absorption show "20".
        float health = host.player("alice").getHealth() + host.player("alice").getAbsorptionAmount();
        assertTrue(frame().startsWith(Math.round(health) + "\n") && frame().contains("R\n : Reload\n") && frame().contains(" : Dash"), frame());
        assertEquals(List.of(), mc.lastFrameLayers(), "the vanilla health, food and experience bars are hidden");
        host.damage("alice", 1000, "bob");
        host.tick(5);
        // After bob's lethal hit, the HUD shows the locked-view text, the killer with his team,
        // and the kill line.
        assertTrue(frame().contains("View locked during respawn\nbob (Red team)\nbob killed you"), frame());
        // The 60 ticks let the respawn pass before the next test.
        host.tick(60);
    }

    @Test
    @Order(5)
    void hudSettingsAreReadBackFromTheFileAndClamped() {
        // H opens the editor on the Health panel with the file's values: x 5, y left at 0, and
        // scale 9 clamped down to 1.85.
        mc.pressKey(GLFW.GLFW_KEY_H);
        host.tick(1);
        assertTrue(frame().contains("Panel: Health\nPosition: 5, 0\nScale: 1.85x"), frame());
        // Tab moves to the Skills panel, where the invalid abilities.x reads as 0; thirty presses
        // of minus bring its scale down to its floor of 0.55.
        mc.pressKey(GLFW.GLFW_KEY_TAB);
        for (int i = 0; i < 30; i++)
            mc.pressKey(GLFW.GLFW_KEY_MINUS);
        host.tick(1);
        assertTrue(frame().contains("Panel: Skills\nPosition: 0, 0\nScale: 0.55x"), frame());
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.screen);
    }

    @Test
    @Order(6)
    void hudEditorMovesArePassedToTheHudAndSaved() throws IOException {
        // Records the health number's position before the editor moves the panel.
        GuiGraphics.Text before = healthNumber();
        mc.pressKey(GLFW.GLFW_KEY_H);
        host.tick(1);
        assertInstanceOf(UpGunHudEditorScreen.class, mc.screen);
        // Right moves the Health panel 2 along x, and Down with Shift held moves it 10 along y.
        mc.pressKey(GLFW.GLFW_KEY_RIGHT);
        mc.keyDown(GLFW.GLFW_KEY_LEFT_SHIFT);
        mc.pressKey(GLFW.GLFW_KEY_DOWN);
        mc.keyUp(GLFW.GLFW_KEY_LEFT_SHIFT);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick(1);
        GuiGraphics.Text after = healthNumber();
        // The HUD redraws at the new spot. The file then holds health.x 7 (5 + 2) and health.y 10
        // (0 + 10), plus both scales as clamped in the previous test.
        assertEquals(List.of(before.x() + 2, before.y() + 10), List.of(after.x(), after.y()));
        Properties saved = new Properties();
        try (Reader file = Files.newBufferedReader(gameDirectory.resolve("config/upgun_hud.properties"))) {
            saved.load(file);
        }
        assertEquals(List.of("7", "10", "1.85", "0.55"), List.of(saved.getProperty("health.x"), saved.getProperty("health.y"),
                saved.getProperty("health.scale"), saved.getProperty("abilities.scale")));
    }

    static GuiGraphics.Text healthNumber() {
        // Finds the first text drawn in the health number's colour, and fails with
        // NoSuchElementException when none is drawn.
        return mc.lastFrame().texts().stream().filter(t -> t.color() == 0xFF80FF20).findFirst().orElseThrow();
    }

    @Test
    @Order(7)
    void renderersAreRegisteredAndDrawWhatThePlayerHolds() {
        // Exactly these three block entity renderers and these two entity renderers are
        // registered; both are compared as sets.
        assertEquals(Set.of(RedstoneTriggerBlockEntityRenderer.class, VolumeDetectorBlockEntityRenderer.class, DamageZoneBlockEntityRenderer.class),
                mc.blockEntityRenderers().values().stream().map(Object::getClass).collect(Collectors.toSet()));
        assertEquals(Set.of(UpGunModEntities.BALLE.get(), UpGunModEntities.GRENADE_PROJECTILE.get()), mc.entityRenderers().keySet());
        BlockPos pos = host.player("alice").blockPosition().offset(4, 0, 4);
        host.place(pos, "up_gun:damage_zone", null);
        host.give("alice", "up_gun:damage_zone", 1);
        hold(UpGunModItems.DAMAGE_ZONE.get());
        // With the damage zone item held, the placed zone is the one renderer call. Its bounds,
        // shifted by minus the block position, are the one outline box.
        assertEquals(1, mc.lastFrameRendererCalls());
        DamageZoneBlockEntity zone = (DamageZoneBlockEntity) host.level().getBlockEntity(pos);
        assertEquals(List.of(zone.bounds().move(-pos.getX(), -pos.getY(), -pos.getZ())).toString(), mc.lastFrameLineBoxes().toString());
        // Throwing a grenade adds its entity to the frame, and no longer holding the zone item
        // removes the outline.
        hold(UpGunModItems.GRENADE.get());
        host.use("alice", 0);
        mc.renderFrame();
        assertEquals(2, mc.lastFrameRendererCalls(), "the zone and the thrown grenade");
        assertEquals(List.of(), mc.lastFrameLineBoxes(), "the zone is outlined only while its item is held");
    }
}
