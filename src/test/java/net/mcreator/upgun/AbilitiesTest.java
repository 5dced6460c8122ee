/*
 * Ordered JUnit tests that drive alice and bob through the host shared with WeaponsTest. boot
 * grants alice nine abilities by chat command, and each test resets the round. The tests send
 * ability payloads by slot and tick the server, then check positions, effects, damage totals and
 * the lines the host records for each player (chat, action bar, glowing). The order matters: test
 * 4 expects the boost to be refused at once, which fits only if its use in test 3 is still cooling
 * down after reset.
 */
package net.mcreator.upgun;

import static net.mcreator.upgun.WeaponsTest.alice;
import static net.mcreator.upgun.WeaponsTest.all;
import static net.mcreator.upgun.WeaponsTest.bob;
import static net.mcreator.upgun.WeaponsTest.hold;
import static net.mcreator.upgun.WeaponsTest.host;
import static net.mcreator.upgun.WeaponsTest.total;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.upgun.reload.GunReloadManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J24: alice's nine abilities from their slot payloads (the Z X C V B keys), in the round of WeaponsTest. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AbilitiesTest {
    /**
     * Runs once for the class, so every test relies on reset keeping alice's upgrades.
     */
    @BeforeAll
    static void boot() {
        WeaponsTest.boot();
        // The order of this list sets the slots used below: 1 charged_shot, 2 clone, 3 grapple, 4
        // piercing_gaze, 5 local_boost, 6 dash, 7 slide, 8 flash, 9 slam.
        for (String id : List.of("charged_shot", "clone", "grapple", "piercing_gaze", "local_boost", "dash", "slide", "flash", "slam"))
            host.say("alice", "/ug upgrade " + id + " 1");
    }

    @BeforeEach
    void fresh() {
        WeaponsTest.reset();
    }

    static void ability(String name, int slot) {
        // Sends the same "ability" payload as a key press, with the slot number as a string
        // argument.
        host.send(name, "ability", List.of(Integer.toString(slot)));
    }

    @Test
    @Order(1)
    void chargedShotFiresEveryTickAfterItsChargeAndTheCloneWalksAhead() {
        // Lets the server send the ability HUD payload before it is checked.
        host.tick(5);
        assertTrue(host.drain(alice).stream().anyMatch(l -> l.startsWith("payload: up_gun:ability_hud AbilityHudPayload[mask=" + 0x987654321L + ",")),
                "slots 1-9 hold the abilities in their order");
        // The charged shot is fired from the gun, so alice has to hold it first.
        hold("alice", "up_gun:gunitem");
        ability("alice", 1);
        // After 40 ticks at least 10 arrows are still held; 10 ticks later none are left, and bob
        // has died from the gun.
        host.tick(40);
        assertTrue(GunReloadManager.countArrows(alice) >= 10, "charging");
        host.tick(10);
        assertEquals(0, GunReloadManager.countArrows(alice));
        assertTrue(host.drain(bob).contains("chat: alice killed bob with gun."));
        host.tick(61);
        ability("alice", 2);
        // The clone is taken as the only armor stand in the world.
        ArmorStand clone = all(ArmorStand.class).get(0);
        assertTrue(clone.getTags().contains("up_gun_clone"));
        host.tick(10);
        assertTrue(clone.getX() > 3, "walks on at " + clone.getX());
    }

    @Test
    @Order(2)
    void grappleDashSlideFlashAndSlamMoveThePlayer() {
        // Yaw 0 looks toward +Z, so the stone at z 12 lies straight ahead for the grapple.
        host.place(new BlockPos(0, 1, 12), "minecraft:stone", null);
        host.look("alice", 0, 0);
        ability("alice", 3);
        host.tick(10);
        assertTrue(alice.getZ() > 8, "grapple pulls to the wall: " + alice.getZ());
        // Slots 6 and 7 (dash and slide) each start from a fresh reset and have to carry alice
        // past z 5 within 15 ticks.
        for (int slot : new int[] {6, 7}) {
            WeaponsTest.reset();
            host.look("alice", 0, 0);
            ability("alice", slot);
            host.tick(15);
            assertTrue(alice.getZ() > 5, "dash or slide: " + alice.getZ());
        }
        WeaponsTest.reset();
        // A stone at z 2 blocks the path; the flash is checked with no tick in between and lands
        // at z 3.5, past it.
        host.place(new BlockPos(0, 1, 2), "minecraft:stone", null);
        host.look("alice", 0, 0);
        ability("alice", 8);
        assertEquals(3.5, alice.getZ(), "flash through the wall");
        WeaponsTest.reset();
        // On the ground the slam is refused; after a teleport to height 5 next to bob it lands,
        // and total(bob) reads 70.
        ability("alice", 9);
        assertTrue(host.drain(alice).contains("action bar: Slam can only be used in the air."));
        host.teleport("alice", 9.5, 5, 0.5);
        host.tick(1);
        ability("alice", 9);
        host.tick(5);
        assertEquals(70, total(bob), "slam lands next to bob");
    }

    @Test
    @Order(3)
    void piercingGazeRevealsEnemiesAndBoostStrengthens() {
        // Only alice is sent bob's glowing on; after 120 ticks she is sent glowing off.
        ability("alice", 4);
        assertTrue(host.drain(alice).contains("glowing: bob on"));
        host.tick(120);
        assertTrue(host.drain(alice).contains("glowing: bob off"));
        ability("alice", 5);
        assertTrue(alice.hasEffect(MobEffects.STRENGTH) && alice.hasEffect(MobEffects.SPEED));
    }

    @Test
    @Order(4)
    void abilitiesAreRefusedWhileCoolingDownAndDashSpendsItsCharge() {
        // Effects are cleared, so a refused boost shows up as missing strength.
        alice.removeAllEffects();
        ability("alice", 5);
        assertTrue(host.drain(alice).contains("action bar: Ability ready in 20s"));
        assertFalse(alice.hasEffect(MobEffects.STRENGTH));
        // The second dash comes right after the first and is refused with the charge message.
        ability("alice", 6);
        ability("alice", 6);
        assertTrue(host.drain(alice).contains("action bar: Dash ready in 5s"));
    }

    @Test
    @Order(5)
    void anUpgradeWithoutItsPrerequisiteUnlocksNoAbility() {
        // Without grapple, sharp_grapple leaves bob's slot 1 empty; once grapple is granted first,
        // the same upgrade makes slot 1 hit alice for a total of 75.
        host.say("alice", "/ug upgrade sharp_grapple 1 bob");
        ability("bob", 1);
        assertTrue(host.drain(bob).contains("action bar: No ability in slot 1"));
        host.say("alice", "/ug upgrade grapple 1 bob");
        host.say("alice", "/ug upgrade sharp_grapple 1 bob");
        ability("bob", 1);
        assertEquals(75, total(alice), "the sharp grapple hits alice");
    }

    @Test
    @Order(6)
    void passivesMarkTheHitEnemyAndBrakeInTheAir() {
        // red_mark and air_brake are passives, with no slot to press.
        host.say("alice", "/ug upgrade red_mark 1");
        host.say("alice", "/ug upgrade air_brake 1");
        host.damage("bob", 5, "alice");
        assertTrue(host.drain(alice).contains("glowing: bob on"));
        host.sneak("bob", true);
        host.tick(1);
        // When bob sneaks, his glowing is sent off and then on again, so alice still sees the
        // mark.
        assertEquals(List.of("glowing: bob off", "glowing: bob on"),
                host.drain(alice).stream().filter(line -> line.startsWith("glowing")).toList(), "the mark outlasts bob's flags update");
        host.sneak("bob", false);
        host.tick(100); // the dash charge comes back
        host.teleport("alice", 0.5, 6, 0.5);
        host.look("alice", 0, 0);
        ability("alice", 6);
        host.tick(1);
        // The dash in the air gives more than 2 blocks per tick along z; one tick of sneaking with
        // air_brake cuts that below 0.5.
        assertTrue(alice.getDeltaMovement().z > 2);
        host.sneak("alice", true);
        host.tick(1);
        assertTrue(alice.getDeltaMovement().z < 0.5, "braked to " + alice.getDeltaMovement());
        host.sneak("alice", false);
    }
}
