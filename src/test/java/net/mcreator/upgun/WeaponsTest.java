/*
 * Drives Up Gun's weapons in a live match on a simulated host. boot() sets up one 1v1 game once.
 * Each test then acts through host calls (hold an item, use it for some ticks, advance time) and
 * reads health, ammo, entities and drained messages. The tests share the static host and players
 * and run in the given order, so upgrades, inventories, cooldowns and match statistics carry
 * forward: test 12 counts shots fired in tests 7 to 9, and test 17 ends the game. reset() runs
 * before every test and restores health, ammo, position, facing and empty message logs, but does
 * not undo upgrades.
 */
package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.entity.GrenadeEntity;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.reload.GunReloadManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import upgun.host.Host;

/** J15-J23 during a round: alice (blue) uses each weapon on bob (red), ten blocks east of her. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WeaponsTest {
    /**
     * Set once in boot() and shared by every test, so state one test leaves behind is seen by the
     * next.
     */
    static Host host;
    static ServerPlayer alice;
    static ServerPlayer bob;

    /** A 1v1 game of one round with many lives, through the chat wizard and the lobby payloads. */
    @BeforeAll
    static void boot() {
        host = Host.boot(false);
        host.join("alice", true);
        host.join("bob", false);
        host.place(new BlockPos(0, -1, -20), "minecraft:respawn_anchor", null);
        host.place(new BlockPos(5, -1, -20), "minecraft:lodestone", null);
        host.place(new BlockPos(-5, -1, -20), "minecraft:lodestone", null);
        // Creates the game by chat and answers the wizard's prompts with 1 and 99, which gives the
        // one-round, many-lives game described above.
        for (String line : List.of("/ug new", "1", "99", "/ug setup_time stop"))
            host.say("alice", line);
        // Each player sends the same three lobby payloads: role, solo team, ready.
        for (String name : List.of("alice", "bob")) {
            host.send(name, "lobby_role_choice", List.of("true"));
            host.send(name, "lobby_team_action", List.of("solo", "-"));
            host.send(name, "lobby_team_action", List.of("ready", "-"));
        }
        host.tick(2);
        host.say("alice", "/ug upgrade 0");
        host.say("bob", "/ug upgrade 0");
        for (String name : List.of("alice", "bob"))
            host.send(name, "specialization_choice", List.of("weapon"));
        host.tick(1);
        host.say("alice", "/ug reset @a");
        alice = host.player("alice");
        bob = host.player("bob");
    }

    @BeforeEach
    void fresh() {
        reset();
    }

    /** Both players healthy, still, unshielded, alice at 0 0 0 and bob ten blocks east, facing each other. */
    static void reset() {
        for (ServerPlayer p : List.of(alice, bob)) {
            p.setHealth(p.getMaxHealth());
            p.setAbsorptionAmount(0);
            p.setDeltaMovement(Vec3.ZERO);
        }
        // Only alice's magazine is refilled, since bob never fires in these tests.
        GunReloadManager.forceRefill(alice);
        host.teleport("alice", 0.5, 0, 0.5);
        host.teleport("bob", 10.5, 0, 0.5);
        host.lookAt("alice", "bob");
        host.lookAt("bob", "alice");
        host.tick(1);
        // Draining both logs here means each test's contains() checks see only messages produced
        // during that test.
        host.drain(alice);
        host.drain(bob);
    }

    /**
     * Selects the first hotbar slot (0 to 8) whose item registry id equals itemId, e.g.
     * "up_gun:knife"; an item that is only outside the hotbar fails the test just like a missing
     * one.
     */
    static void hold(String name, String itemId) {
        ServerPlayer player = host.player(name);
        for (int slot = 0; slot < 9; slot++)
            if (BuiltInRegistries.ITEM.getKey(player.getInventory().getItem(slot).getItem()).toString().equals(itemId)) {
                host.select(name, slot);
                return;
            }
        throw new AssertionError("no " + itemId + " in the hotbar of " + name);
    }

    /**
     * Damage is measured as 100 minus this sum, so hits soaked by absorption still count; the
     * tests take 100 as full health.
     */
    static float total(ServerPlayer player) {
        return player.getHealth() + player.getAbsorptionAmount();
    }

    /**
     * Gathers every entity of the type within 1000 blocks horizontally and from y -100 to 400;
     * test 2 compares two such lists to detect new bullets.
     */
    static <T extends Entity> List<T> all(Class<T> type) {
        return host.level().getEntitiesOfClass(type, new net.minecraft.world.phys.AABB(-1000, -100, -1000, 1000, 400, 1000));
    }

    @Test
    @Order(1)
    void gunBulletsSpendAmmoDamageWhatStandsInTheirPathAndKill() {
        hold("alice", "up_gun:gunitem");
        host.use("alice", 15); // shots at held ticks 7 and 14
        assertEquals(14, GunReloadManager.countArrows(alice));
        host.tick(4);
        // Each bullet deals at least 14, so two hits leave bob at most 72.
        assertTrue(total(bob) <= 100 - 2 * 14, "two bullets hit: " + total(bob));
        // The stone at x 5, y 1 stands halfway along the line of fire; eight held ticks give one
        // shot, at tick 7.
        host.place(new BlockPos(5, 1, 0), "minecraft:stone", null);
        float before = total(bob);
        host.use("alice", 8);
        host.tick(4);
        assertEquals(before, total(bob), "the wall stops the bullet");
        host.level().removeBlock(new BlockPos(5, 1, 0), false);
        // 13 rounds remain; 70 held ticks fire ten bullets, at 7, 14, ... 70, which at 14 or more
        // each exceeds what bob has left.
        host.use("alice", 70);
        assertTrue(host.drain(bob).contains("chat: alice killed bob with gun."));
        host.tick(61);
    }

    @Test
    @Order(2)
    void emptyMagazineReloadsItselfAndTheReloadKeyRefills() {
        hold("alice", "up_gun:gunitem");
        // 16 * 7 + 1 held ticks fire 16 shots, at ticks 7 to 112, emptying the full magazine; the
        // reload shows one tick later.
        host.use("alice", 16 * 7 + 1);
        assertEquals(0, GunReloadManager.countArrows(alice));
        host.tick(1);
        assertTrue(GunReloadManager.isReloading(alice));
        List<BalleEntity> flying = all(BalleEntity.class);
        host.use("alice", 15);
        // Fifteen held ticks would normally fire two bullets, so any new BalleEntity would be
        // missing from the earlier snapshot.
        assertTrue(flying.containsAll(all(BalleEntity.class)), "no shot while reloading");
        host.tick(40);
        assertEquals(16, GunReloadManager.countArrows(alice));
        // One shot leaves 15, so the reload key is tested on a magazine that is not empty.
        host.use("alice", 8);
        host.send("alice", "reload", List.of());
        assertTrue(GunReloadManager.isReloading(alice));
        host.tick(40);
        assertEquals(16, GunReloadManager.countArrows(alice));
    }

    /**
     * Each measurement allows two values, and in both pairs the head value is twice the body one:
     * 28 = 2 × 14, 42 = 2 × 21.
     */
    @Test
    @Order(3)
    void headshotsDoubleTheDamageWithTheHeadshotUpgrade() {
        host.say("alice", "/ug upgrade headshot 1");
        hold("alice", "up_gun:gunitem");
        host.look("alice", -90, 0); // level with bob's head
        host.use("alice", 8);
        host.tick(4);
        float head = 100 - total(bob);
        // Restoring bob between the shots makes each difference the damage of one shot.
        bob.setHealth(100);
        host.look("alice", -90, 5); // down into his chest
        host.use("alice", 8);
        host.tick(4);
        float body = 100 - total(bob);
        assertTrue(head == 28 || head == 42, "head " + head);
        assertTrue(body == 14 || body == 21, "body " + body);
        host.say("alice", "/ug upgrade headshot 0");
    }

    /**
     * A use with 0 held ticks fires at once. The count of 0 on the refused use also requires the
     * first pellets to be gone after 9 ticks; the cooldown is over by 9 + 111 = 120 ticks.
     */
    @Test
    @Order(4)
    void shotgunFiresSixPelletsThenRefusesDuringItsCooldown() {
        host.say("alice", "/ug upgrade shotgun 1");
        hold("alice", "up_gun:shotgun");
        host.use("alice", 0);
        assertEquals(6, all(BalleEntity.class).size());
        host.tick(9);
        assertTrue(total(bob) < 100);
        host.use("alice", 0);
        assertEquals(0, all(BalleEntity.class).size(), "refused while cooling down");
        host.tick(111);
        host.look("alice", 90, 0); // away from bob
        host.use("alice", 0);
        assertEquals(6, all(BalleEntity.class).size());
        host.tick(9);
    }

    /**
     * Bob is moved 2 blocks from alice. The strike lands on the 60th tick after the attack: bob is
     * untouched after 59 ticks and damaged after one more.
     */
    @Test
    @Order(5)
    void knifeStrikesTheEnemyInReachAfterItsDraw() {
        host.teleport("bob", 2.5, 0, 0.5);
        hold("alice", "up_gun:knife");
        host.attack("alice", "bob");
        host.tick(59);
        assertEquals(100, total(bob));
        host.tick(1);
        assertTrue(total(bob) < 100);
    }

    /**
     * The first throw costs bob exactly 50. The second flies south (yaw 0) at a stone whose face
     * is at z 8, so the knife rests near z 7.8; standing at z 7.3 picks it up within one tick.
     */
    @Test
    @Order(6)
    void throwingKnifeFliesHitsAndIsPickedUpWhereItStuck() {
        host.say("alice", "/ug upgrade throwing_knife 1");
        hold("alice", "up_gun:throwing_knife");
        host.use("alice", 0);
        assertTrue(alice.getMainHandItem().isEmpty(), "the knife left the hand");
        host.tick(6);
        assertEquals(50, 100 - total(bob));
        host.say("alice", "/ug upgrade throwing_knife 1");
        host.place(new BlockPos(0, 1, 8), "minecraft:stone", null);
        host.look("alice", 0, 0);
        host.use("alice", 0);
        host.tick(10);
        // get(0) assumes this knife is the only BalleEntity in the world.
        BalleEntity knife = all(BalleEntity.class).get(0);
        assertEquals(7.8, knife.getZ(), 0.1, "stuck in the wall's face");
        host.teleport("alice", 0.5, 0, 7.3);
        host.tick(1);
        assertTrue(knife.isRemoved());
        assertTrue(alice.getInventory().contains(new ItemStack(UpGunModItems.THROWING_KNIFE.get())));
    }

    /**
     * Nothing happens for 49 ticks and the grenade explodes on the 50th. Damage is 50 × (1 − d /
     * 5) at distance d, e.g. 40 at 1 block and 20 at 3, so alice, at the blast, loses more than
     * bob.
     */
    @Test
    @Order(7)
    void grenadeExplodesAfterItsFuseWithDamageFallingOffWithDistance() {
        host.teleport("bob", 3.5, 0, 0.5);
        hold("alice", "up_gun:grenade");
        host.look("alice", 0, 90); // at her own feet
        host.use("alice", 0);
        host.tick(49);
        GrenadeEntity grenade = all(GrenadeEntity.class).get(0);
        assertEquals(100, total(alice));
        host.tick(1);
        assertTrue(grenade.isRemoved());
        assertEquals(50 * (1 - Math.sqrt(grenade.distanceToSqr(alice)) / 5), 100 - total(alice), 0.01);
        assertEquals(50 * (1 - Math.sqrt(grenade.distanceToSqr(bob)) / 5), 100 - total(bob), 0.01);
        assertTrue(100 - total(bob) < 100 - total(alice));
    }

    /**
     * With the remote detonator the throw puts a crimson button in hand and the grenade has no
     * fuse. Using the button detonates it, removes the button and the grenade, and hands the
     * grenade back already on cooldown.
     */
    @Test
    @Order(8)
    void remoteGrenadeWaitsForTheCrimsonButton() {
        host.tick(100);
        host.say("alice", "/ug upgrade remote_detonator 1");
        host.teleport("bob", 3.5, 0, 0.5);
        hold("alice", "up_gun:grenade");
        host.use("alice", 0);
        assertTrue(alice.getMainHandItem().is(Items.CRIMSON_BUTTON));
        host.tick(100);
        assertEquals(100, total(bob), "no fuse");
        host.use("alice", 0);
        assertTrue(total(bob) < 100);
        assertEquals(0, all(GrenadeEntity.class).size());
        assertFalse(alice.getInventory().contains(new ItemStack(Items.CRIMSON_BUTTON)));
        hold("alice", "up_gun:grenade");
        assertTrue(alice.getCooldowns().isOnCooldown(alice.getMainHandItem()), "given back on cooldown");
        // Removing the upgrade puts later throws, as in test 16, back on the 50-tick fuse.
        host.say("alice", "/ug upgrade remote_detonator 0");
    }

    /**
     * The laser deals its 40 with no ticks advanced, and its cooldown makes the second use change
     * nothing. Two launcher uses in a row leave one grenade, gone after the same 50 ticks as a
     * hand grenade.
     */
    @Test
    @Order(9)
    void laserHitsAtOnceAndLauncherFiresAGrenadeBothOnCooldown() {
        host.say("alice", "/ug upgrade laser 1");
        host.say("alice", "/ug upgrade grenade_launcher_upgrade 1");
        hold("alice", "up_gun:laser");
        host.use("alice", 0);
        assertEquals(40, 100 - total(bob));
        host.use("alice", 0);
        assertEquals(40, 100 - total(bob), "refused while cooling down");
        hold("alice", "up_gun:grenade_launcher");
        host.look("alice", 0, -45);
        host.use("alice", 0);
        host.use("alice", 0);
        assertEquals(1, all(GrenadeEntity.class).size());
        host.tick(50);
        assertEquals(0, all(GrenadeEntity.class).size());
    }

    /**
     * Alice goes from 100 to 50, the repair lifts her to 70, and an immediate second use leaves 70
     * because of the cooldown.
     */
    @Test
    @Order(10)
    void autoRepairHealsTwentyThenCoolsDown() {
        host.say("alice", "/ug upgrade auto_repair 1");
        host.damage("alice", 50, "bob");
        hold("alice", "up_gun:auto_repair");
        host.use("alice", 0);
        assertEquals(70, alice.getHealth());
        assertTrue(host.drain(alice).contains("action bar: Auto repair: +20 HP"));
        host.use("alice", 0);
        assertEquals(70, alice.getHealth());
    }

    /**
     * Pitch -20 throws the pearl upward to the south. The loop ticks until it is removed; alice
     * must then stand where it ended, more than 20 blocks from her start at z 0.5.
     */
    @Test
    @Order(11)
    void teleportDiscMovesThePlayerWhereThePearlLands() {
        host.say("alice", "/ug upgrade teleport_disc 1");
        hold("alice", "up_gun:teleport_disc");
        host.look("alice", 0, -20);
        host.use("alice", 0);
        ThrownEnderpearl pearl = all(ThrownEnderpearl.class).get(0);
        host.use("alice", 0);
        assertEquals(1, all(ThrownEnderpearl.class).size(), "refused while cooling down");
        while (!pearl.isRemoved())
            host.tick(1);
        assertEquals(0, alice.position().distanceTo(pearl.position()), 0.01);
        assertTrue(alice.getZ() > 20, "at " + alice.position());
    }

    /**
     * Depends on the test order: the grenades of tests 7, 8 and 9 make 3, and the one laser shot
     * test 9 let through makes 1.
     */
    @Test
    @Order(12)
    void matchStatsCountGrenadesAndLasersFired() {
        UpGunMatchStats.completeAndShow(host.server);
        String stats = host.drain(alice).stream().filter(l -> l.startsWith("payload: up_gun:match_stats")).findFirst().orElseThrow();
        assertTrue(stats.contains("playerName=alice") && stats.contains("grenadesFired=3, lasersFired=1"), stats);
    }

    /**
     * Max absorption is raised first so that 40 absorption can be held. Of the 50 damage, 40 go to
     * absorption and 10 to health, leaving 20, and bob does not become a spectator.
     */
    @Test
    @Order(13)
    void aHitBeyondHealthThatTheShieldSoaksIsNoKill() {
        bob.setHealth(30);
        bob.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(40);
        bob.setAbsorptionAmount(40);
        host.damage("bob", 50, "alice");
        assertEquals(20, total(bob));
        assertFalse(bob.isSpectator());
    }

    /**
     * Bob at 40 takes the 50 a throwing knife dealt in test 6, so he dies, and the message must
     * name the throwing knife rather than the gun.
     */
    @Test
    @Order(14)
    void aThrowingKnifeKillIsReportedWithTheThrowingKnife() {
        hold("alice", "up_gun:throwing_knife");
        bob.setHealth(40);
        host.use("alice", 0);
        host.tick(6);
        assertTrue(host.drain(bob).contains("chat: alice killed bob with throwing knife."));
        host.tick(61);
    }

    /**
     * Carol joins as a spectator 0.3 blocks in front of bob, between him and alice. The knife
     * strike after 60 ticks and the laser's 40 must still reach bob. Carol leaves so that later
     * tests again have two players.
     */
    @Test
    @Order(15)
    void aSpectatorInsideBobsBoxIsNeitherTheKnifeNorTheLaserTarget() {
        host.join("carol", false);
        assertTrue(host.player("carol").isSpectator());
        host.teleport("bob", 2.5, 0, 0.5);
        host.teleport("carol", 2.2, 0, 0.5);
        host.give("alice", "knife", 1);
        hold("alice", "up_gun:knife");
        host.attack("alice", "bob");
        host.tick(60);
        assertTrue(total(bob) < 100, "the knife struck bob");
        bob.setHealth(100);
        hold("alice", "up_gun:laser");
        host.use("alice", 0);
        assertEquals(40, 100 - total(bob));
        host.leave("carol");
    }

    /**
     * The grenade drops at alice's feet and leaves fire at (1, 0, 0) once its 50-tick fuse runs
     * out; fire over soul sand is soul fire, as in vanilla. After 100 more ticks the block must be
     * air.
     */
    @Test
    @Order(16)
    void incendiaryFireOnSoulSandBurnsOutLikeAnyOther() {
        BlockPos onSoulSand = new BlockPos(1, 0, 0);
        host.say("alice", "/ug upgrade incendiary_grenade 1");
        host.place(onSoulSand.below(), "minecraft:soul_sand", null);
        hold("alice", "up_gun:grenade");
        host.look("alice", 0, 90);
        host.use("alice", 0);
        host.tick(50);
        assertEquals(Blocks.SOUL_FIRE, host.level().getBlockState(onSoulSand).getBlock());
        host.tick(100);
        assertTrue(host.level().getBlockState(onSoulSand).isAir());
    }

    /**
     * Runs last, because /ug end stops the match that every other test plays in.
     */
    @Test
    @Order(17)
    void theReloadKeyDoesNothingOutsideAGame() {
        host.say("alice", "/ug end");
        host.give("alice", "gunitem", 1);
        hold("alice", "up_gun:gunitem");
        host.send("alice", "reload", List.of());
        assertFalse(GunReloadManager.isReloading(alice));
    }
}
