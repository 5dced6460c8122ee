/*
 * Drives the mod's four map blocks (redstone trigger, volume detector, golden timer, damage zone)
 * through one shared booted host. Players bob and amy join once, and every test resets them
 * through park. Each block is placed, opened by bob's use to read its settings back, configured by
 * sending a payload of strings built by w, and then run by moving amy in or out and ticking. The
 * world persists across tests, so each test builds at its own x and sends players to the far
 * parking spots.
 */
package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.mcreator.upgun.block.GoldenTimerBlock;
import net.mcreator.upgun.block.VolumeDetectorBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.RedStoneWireBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import upgun.host.Host;

/** J25–J28: the four map blocks placed, opened, configured and at work; then the rules they rest on. */
class MapBlocksTest {
    /**
     * Booted once for the whole class; every test ticks and reads this same server and level, so
     * blocks placed by earlier tests stay in the world.
     */
    static Host host;
    /**
     * The player who opens and configures blocks; only he holds the redstone_trigger item, which
     * the trigger needs before it opens.
     */
    static ServerPlayer bob;
    /**
     * The player used as the occupant that blocks detect or hurt; she is moved into boxes and back
     * to the parking spot at z 1010.5.
     */
    static ServerPlayer amy;

    @BeforeAll
    static void boot() {
        host = Host.boot(false);
        bob = host.join("bob", true);
        amy = host.join("amy", false);
        host.give("bob", "redstone_trigger", 1);
    }

    /** Each test builds at its own x; the players wait far from every block, at full health, past any hurt time. */
    @BeforeEach
    void park() {
        // Both parking spots are around x 1000, far from the highest build column at x 240, so no
        // box, line or zone reaches them.
        host.teleport("bob", 1000.5, 0, 1000.5);
        host.teleport("amy", 1000.5, 0, 1010.5);
        // Twenty ticks let any box the players just left go quiet before the next test starts.
        host.tick(20);
        bob.setHealth(20);
        amy.setHealth(20);
        // Discards lines left over from earlier tests so bob's backlog does not keep growing.
        host.drain(bob);
    }

    /**
     * Payload fields travel as strings: the block position first, then the settings in the order
     * each config message expects.
     */
    private static List<String> w(Object... values) {
        return Arrays.stream(values).map(String::valueOf).toList();
    }

    /** The settings in the last open payload bob received, after the block's position. */
    private static String opened(BlockPos pos) {
        // Bob must be near enough and hold the right item, or no open line comes back and get(-1)
        // below throws.
        host.useOn("bob", pos);
        List<String> lines = host.drain(bob).stream().filter(l -> l.contains("_open")).toList();
        String last = lines.get(lines.size() - 1);
        // Keeps the text after the first "}, " and drops the final character, which leaves only
        // the settings list, for example "distance=8, directionMask=4, activationMode=0".
        return last.substring(last.indexOf("}, ") + 3, last.length() - 1);
    }

    private static int power(int x, int y, int z) {
        // Throws if the position holds anything but redstone wire, so every probed cell must have
        // been wired.
        return host.level().getBlockState(new BlockPos(x, y, z)).getValue(RedStoneWireBlock.POWER);
    }

    private static void wire(int x, int y, int z) {
        host.place(new BlockPos(x, y, z), "minecraft:redstone_wire", null);
    }

    /** One char a tick: 1 while on holds after the tick. */
    private static String record(int ticks, BooleanSupplier on) {
        // Each sample is taken after its tick, so char i shows the state at the end of tick i+1.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ticks; i++) {
            host.tick(1);
            out.append(on.getAsBoolean() ? '1' : '0');
        }
        return out.toString();
    }

    private static boolean active(BlockPos detector) {
        return host.level().getBlockState(detector).getValue(VolumeDetectorBlock.ACTIVE);
    }

    @Test
    void j25RedstoneTriggerForcesTheWireOnItsLineWhileSomeoneIsInside() {
        // Direction mask 4 is north, so the wire 3 north at z -3 lies on the trigger's line, and
        // its east neighbour is there only to show the spread.
        BlockPos trigger = new BlockPos(20, 0, 0);
        host.place(trigger, "up_gun:redstone_trigger", null);
        wire(20, 0, -3);
        wire(21, 0, -3);
        host.teleport("bob", 23.5, 0, 0.5);
        assertEquals("distance=8, directionMask=4, activationMode=0", opened(trigger));
        // A distance of 70 comes back as 64, the top of its range.
        host.send("bob", "redstone_trigger_config", w(20, 0, 0, 70, 4, 0));
        assertEquals("distance=64, directionMask=4, activationMode=0", opened(trigger));

        // Amy stands in the trigger's own cell, which counts as inside.
        host.teleport("amy", 20.5, 0, 0.5);
        host.tick(1);
        // The wire beside the forced one gets 14 only if the evaluator read 15 through the mixin.
        assertEquals(List.of(15, 14), List.of(power(20, 0, -3), power(21, 0, -3)));
        host.teleport("amy", 1000.5, 0, 1010.5);
        // Three ticks give the forced power and the wire's spread time to die away.
        host.tick(3);
        assertEquals(List.of(0, 0), List.of(power(20, 0, -3), power(21, 0, -3)));
    }

    @Test
    void j26VolumeDetectorPowersItsEnabledFacesWhileAPlayerIsInItsBox() {
        // The wire east at x 41 and west at x 39 tell the faces apart.
        BlockPos detector = new BlockPos(40, 0, 0);
        host.place(detector, "up_gun:volume_detector", null);
        wire(41, 0, 0);
        wire(39, 0, 0);
        host.teleport("bob", 40.5, 0, 5.5);
        assertEquals("x1=40.0, y1=0.0, z1=0.0, x2=43.0, y2=2.0, z2=3.0, directionMask=63, entityMode=1, activationMode=0",
                opened(detector));
        // Mask 32 keeps only the east face; activation mode 7 comes back as 0. The box runs from z
        // -2 to -5 with its corners given in any order.
        host.send("bob", "volume_detector_config", w(40, 0, 0, 40, 0, -2, 42, 2, -5, 32, 0, 7));
        assertEquals("x1=40.0, y1=0.0, z1=-2.0, x2=42.0, y2=2.0, z2=-5.0, directionMask=32, entityMode=0, activationMode=0",
                opened(detector));

        // The spot 41.5, -3.5 falls inside x 40 to 42 and z -5 to -2.
        host.teleport("amy", 41.5, 0, -3.5);
        host.tick(5);
        assertTrue(active(detector));
        assertEquals(List.of(15, 0), List.of(power(41, 0, 0), power(39, 0, 0)));
        host.teleport("amy", 1000.5, 0, 1010.5);
        // One tick after she leaves, the detector clears and its face stops powering.
        host.tick(1);
        assertFalse(active(detector));
        assertEquals(0, power(41, 0, 0));
    }

    /** A timer facing north at x, its input a detector north of it (on while amy is in its box), its output wire south. */
    private static BlockPos timerWithInput(int x) {
        BlockPos timer = new BlockPos(x, 0, 0);
        // The detector at z -1 feeds the timer from the north; its box sits farther north so amy
        // never stands on the timer.
        host.place(new BlockPos(x, 0, -1), "up_gun:volume_detector", null);
        host.place(timer, "up_gun:golden_timer", Direction.NORTH);
        wire(x, 0, 1);
        host.teleport("bob", x + 4.5, 0, 0.5);
        // Entity mode 0 and activation mode 0 make the detector a steady input that stays on while
        // amy is inside.
        host.send("bob", "volume_detector_config", w(x, 0, -1, x, 0, -4, x + 1, 2, -6, 63, 0, 0));
        return timer;
    }

    private static void input(boolean on, int x) {
        // Z -4.5 lies within the box's z range of -6 to -4.
        host.teleport("amy", on ? x + 0.5 : 1000.5, 0, on ? -4.5 : 1010.5);
    }

    @Test
    void j27GoldenTimerPowersItsOutputAfterItsDelayForItsDuration() {
        BlockPos timer = timerWithInput(60);
        assertEquals("delay=20, duration=20, cooldown=0, repeatMode=0", opened(timer));
        // A cooldown of -4 comes back as 0.
        host.send("bob", "golden_timer_config", w(60, 0, 0, 2, 3, -4, 0));
        assertEquals("delay=2, duration=3, cooldown=0, repeatMode=0", opened(timer));

        input(true, 60);
        // One run for the rising edge, though the input stays on.
        assertEquals("0011100000", record(10, () -> power(60, 0, 1) == 15));
        // Amy leaves so the input is off for later tests in this column.
        input(false, 60);
    }

    @Test
    void j28DamageZoneHurtsAPlayerInItsBoxAndNotOneOutside() {
        BlockPos zone = new BlockPos(80, 0, 0);
        // The default box, from 80,0,0 to 81,0.2,1, only covers a thin slab at the block's base.
        host.place(zone, "up_gun:damage_zone", null);
        host.teleport("bob", 83.5, 0, 0.5);
        assertEquals("x1=80.0, y1=0.0, z1=0.0, x2=81.0, y2=0.2, z2=1.0, damage=2.0, interval=20, entityMode=1", opened(zone));
        // Entity mode 9 comes back as 1.
        host.send("bob", "damage_zone_config", w(80, 0, 0, 80, 0, -3, 82, 2, -1, 3, 20, 9));
        assertEquals("x1=80.0, y1=0.0, z1=-3.0, x2=82.0, y2=2.0, z2=-1.0, damage=3.0, interval=20, entityMode=1", opened(zone));

        host.teleport("amy", 81.5, 0, -1.5);
        host.tick(1);
        // One tick in the box takes a single hit of 3 from amy's 20; bob, at x 83.5, is outside
        // the box.
        assertEquals(List.of(17f, 20f), List.of(amy.getHealth(), bob.getHealth()));
    }

    @Test
    void configValuesAreClampedToTheirRanges() {
        BlockPos zone = new BlockPos(100, 0, 0);
        BlockPos timer = new BlockPos(101, 0, 0);
        BlockPos trigger = new BlockPos(102, 0, 0);
        BlockPos detector = new BlockPos(103, 0, 0);
        host.place(zone, "up_gun:damage_zone", null);
        host.place(timer, "up_gun:golden_timer", Direction.NORTH);
        host.place(trigger, "up_gun:redstone_trigger", null);
        host.place(detector, "up_gun:volume_detector", null);
        // Bob stands within reach of all four blocks, placed one apart along x.
        host.teleport("bob", 101.5, 0, 5.5);
        // The out-of-range values are damage 20000, interval 0, timer delay 80000, duration 0,
        // repeat mode 5, trigger distance 0, mask 127, activation mode 3, detector mask 255 and
        // entity mode -1; the next four lines show what each one becomes.
        host.send("bob", "damage_zone_config", w(100, 0, 0, 1, 2, 3, 4, 5, 6, 20000, 0, 2));
        host.send("bob", "golden_timer_config", w(101, 0, 0, 80000, 0, 72000, 5));
        host.send("bob", "redstone_trigger_config", w(102, 0, 0, 0, 127, 3));
        host.send("bob", "volume_detector_config", w(103, 0, 0, 5, 0, 5, 1, 1, 1, 255, -1, 1));
        assertEquals("x1=1.0, y1=2.0, z1=3.0, x2=4.0, y2=5.0, z2=6.0, damage=10000.0, interval=1, entityMode=2", opened(zone));
        assertEquals("delay=72000, duration=1, cooldown=72000, repeatMode=2", opened(timer));
        assertEquals("distance=1, directionMask=63, activationMode=0", opened(trigger));
        // The detector keeps its corners as sent, even when the first corner is larger than the
        // second.
        assertEquals("x1=5.0, y1=0.0, z1=5.0, x2=1.0, y2=1.0, z2=1.0, directionMask=63, entityMode=1, activationMode=1",
                opened(detector));
        // A second round sends values below and above the ranges: damage -3, interval 100000,
        // delay -1, duration 80000, repeat mode -1.
        host.send("bob", "damage_zone_config", w(100, 0, 0, 1, 2, 3, 4, 5, 6, -3, 100000, 0));
        host.send("bob", "golden_timer_config", w(101, 0, 0, -1, 80000, -1, -1));
        assertEquals("x1=1.0, y1=2.0, z1=3.0, x2=4.0, y2=5.0, z2=6.0, damage=0.0, interval=72000, entityMode=0", opened(zone));
        assertEquals("delay=0, duration=72000, cooldown=0, repeatMode=0", opened(timer));
    }

    @Test
    void configPayloadsComeOnlyFromWithinEightBlocksAndTheTriggerNeedsItsItem() {
        BlockPos zone = new BlockPos(120, 0, 0);
        BlockPos trigger = new BlockPos(120, 0, 10);
        host.place(zone, "up_gun:damage_zone", null);
        host.place(trigger, "up_gun:redstone_trigger", null);
        // At x 128.6 the damage-5 payload is ignored and at 128.5 it takes effect, so the limit
        // lies between those two spots.
        host.teleport("bob", 128.6, 0.5, 0.5);
        host.send("bob", "damage_zone_config", w(120, 0, 0, 0, 0, 0, 1, 1, 1, 5, 20, 1));
        assertTrue(opened(zone).contains("damage=2.0"));
        host.teleport("bob", 128.5, 0.5, 0.5);
        host.send("bob", "damage_zone_config", w(120, 0, 0, 0, 0, 0, 1, 1, 1, 5, 20, 1));
        assertTrue(opened(zone).contains("damage=5.0"));

        host.teleport("bob", 128.6, 0.5, 10.5);
        // This payload is sent from the farther spot and is ignored.
        host.send("bob", "redstone_trigger_config", w(120, 0, 10, 5, 1, 0));
        host.teleport("bob", 128.5, 0.5, 10.5);
        // With slot 1 selected and not the trigger item, the distance-6 payload is also ignored.
        host.select("bob", 1);
        host.send("bob", "redstone_trigger_config", w(120, 0, 10, 6, 1, 0));
        host.useOn("bob", trigger);
        // Without the item in hand the trigger does not open either.
        assertTrue(host.drain(bob).stream().noneMatch(l -> l.contains("_open")));
        host.select("bob", 0);
        assertEquals("distance=8, directionMask=4, activationMode=0", opened(trigger));
        host.send("bob", "redstone_trigger_config", w(120, 0, 10, 7, 1, 0));
        // Only the last payload, distance 7 with mask 1, took effect.
        assertEquals("distance=7, directionMask=1, activationMode=0", opened(trigger));
    }

    @Test
    void pulseModesActOnEntryOnlyAndContinuousModesWhileInside() {
        BlockPos trigger = new BlockPos(140, 0, 0);
        BlockPos detector = new BlockPos(145, 0, 0);
        host.place(trigger, "up_gun:redstone_trigger", null);
        wire(140, 0, -2);
        host.place(detector, "up_gun:volume_detector", null);
        host.teleport("bob", 142.5, 0, 3.5);
        // Activation mode 1 on both blocks is the pulse mode; the trigger reaches 2 north, onto
        // the wire at z -2.
        host.send("bob", "redstone_trigger_config", w(140, 0, 0, 2, 4, 1));
        // The detector's box, 140,0,0 to 141,1,1, covers the trigger's cell, so one occupant
        // drives both blocks.
        host.send("bob", "volume_detector_config", w(145, 0, 0, 140, 0, 0, 141, 1, 1, 63, 0, 1));

        // Pulses last 3 ticks from the entry, though amy stays inside 6.
        assertEquals("11 11 11 00 00 00 00 00", visit(trigger, detector, 6));

        host.send("bob", "redstone_trigger_config", w(140, 0, 0, 2, 4, 0));
        host.send("bob", "volume_detector_config", w(145, 0, 0, 140, 0, 0, 141, 1, 1, 63, 0, 0));
        // The trigger holds two ticks after the exit; the continuous detector follows occupancy.
        assertEquals("11 11 11 11 10 10 00 00", visit(trigger, detector, 4));
    }

    /** Amy stands in the trigger's cell, also the detector's box, for some ticks: its wire (2 north) and the detector, a tick each. */
    private static String visit(BlockPos trigger, BlockPos detector, int ticks) {
        // Each entry is the wire bit followed by the detector bit, sampled after each of eight
        // ticks.
        List<String> seen = new ArrayList<>();
        host.teleport("amy", trigger.getX() + 0.5, 0, 0.5);
        for (int i = 0; i < 8; i++) {
            // Amy leaves before tick i+1, so with ticks 4 the last four samples are taken after
            // her exit.
            if (i == ticks)
                host.teleport("amy", 1000.5, 0, 1010.5);
            host.tick(1);
            seen.add((power(trigger.getX(), 0, -2) == 15 ? "1" : "0") + (active(detector) ? "1" : "0"));
        }
        return String.join(" ", seen);
    }

    @Test
    void timerRepeatsWhilePoweredOrOnceToggledOn() {
        timerWithInput(160);
        // Settings are delay 1, duration 2, cooldown 1 and repeat mode 1, which repeats while the
        // input is powered.
        host.send("bob", "golden_timer_config", w(160, 0, 0, 1, 2, 1, 1));
        input(true, 160);
        // The pattern 0110011001 is a repeating cycle: one tick of delay, two ticks on, then
        // cooldown and delay before the next run.
        String whilePowered = record(10, () -> power(160, 0, 1) == 15);
        input(false, 160);
        // After the input drops, the run that began on the tenth tick finishes its second tick,
        // and no new run starts.
        assertEquals("0110011001" + "1000", whilePowered + record(4, () -> power(160, 0, 1) == 15));

        // Repeat mode 2 starts repeating on a rising edge and keeps going after the input falls.
        host.send("bob", "golden_timer_config", w(160, 0, 0, 1, 2, 1, 2));
        input(true, 160);
        // The input is on for only one tick, yet the same cycle continues over the next nine
        // ticks.
        String toggled = record(1, () -> power(160, 0, 1) == 15);
        input(false, 160);
        toggled += record(9, () -> power(160, 0, 1) == 15);
        // A second rising edge switches the repeat off; the run already on ends normally.
        input(true, 160);
        assertEquals("0110011001" + "1000", toggled + record(4, () -> power(160, 0, 1) == 15));
        input(false, 160);
    }

    @Test
    void damageZoneHurtsEachEntityOncePerItsOwnInterval() {
        BlockPos zone = new BlockPos(180, 0, 0);
        host.place(zone, "up_gun:damage_zone", null);
        host.teleport("bob", 183.5, 0, 3.5);
        // The box runs from 180,0,0 to 183,2,2, with damage 1, an interval of 30 and entity mode
        // 0.
        host.send("bob", "damage_zone_config", w(180, 0, 0, 180, 0, 0, 183, 2, 2, 1, 30, 0));
        host.teleport("amy", 180.5, 0, 0.5);
        // Amy takes her first hit on the first tick, going from 20 to 19.
        host.tick(15);
        // Bob enters on tick 16, when amy's interval is half over.
        host.teleport("bob", 181.5, 0, 1.5);
        host.tick(1);
        assertEquals(List.of(19f, 19f), List.of(amy.getHealth(), bob.getHealth()));
        host.tick(14);
        // On tick 30 amy is not yet due again, and bob was hit once on entry.
        assertEquals(List.of(19f, 19f), List.of(amy.getHealth(), bob.getHealth()));
        host.tick(1);
        // On tick 31, thirty ticks after her first hit, amy is hit again; bob keeps his own
        // timing.
        assertEquals(List.of(18f, 19f), List.of(amy.getHealth(), bob.getHealth()));
        host.tick(15);
        // On tick 46, thirty ticks after his entry, bob takes his second hit.
        assertEquals(List.of(18f, 18f), List.of(amy.getHealth(), bob.getHealth()));
    }

    @Test
    void triggerPowersOnlyItsEnabledDirectionsUpToItsDistance() {
        BlockPos trigger = new BlockPos(200, 0, 0);
        host.place(trigger, "up_gun:redstone_trigger", null);
        wire(200, 0, -3);
        wire(200, 0, -5);
        // This wire is 3 east of the trigger; the two below it are 1 west and 2 south.
        wire(203, 0, 0);
        wire(199, 0, 0);
        wire(200, 0, 2);
        host.teleport("bob", 204.5, 0, 4.5);
        // Bits above the six directions are dropped: 64 | EAST 32 | NORTH 4 keeps 36.
        host.send("bob", "redstone_trigger_config", w(200, 0, 0, 3, 64 | 32 | 4, 0));
        assertEquals("distance=3, directionMask=36, activationMode=0", opened(trigger));
        host.teleport("amy", 200.5, 0, 0.5);
        host.tick(1);
        // North and east at 3 are forced; north at 5 is beyond the distance; west and south are off.
        assertEquals(List.of(15, 15, 0, 0, 0), List.of(power(200, 0, -3), power(203, 0, 0), power(200, 0, -5),
                power(199, 0, 0), power(200, 0, 2)));
    }

    @Test
    void triggersOnEachOthersLinesFireOnlyWhileSomeoneIsInside() {
        BlockPos a = new BlockPos(220, 0, 0);
        BlockPos b = new BlockPos(220, 0, -2);
        host.place(a, "up_gun:redstone_trigger", null);
        host.place(b, "up_gun:redstone_trigger", null);
        wire(220, 0, -1);
        wire(220, 0, 1);
        host.teleport("bob", 223.5, 0, 0.5);
        // Trigger a points north with mask 4; trigger b at z -2 points south with mask 8. Both
        // reach 3 blocks, so b's line covers a's cell and the wire at z 1.
        host.send("bob", "redstone_trigger_config", w(220, 0, 0, 3, 4, 0));
        host.send("bob", "redstone_trigger_config", w(220, 0, -2, 3, 8, 0));
        host.teleport("amy", 220.5, 0, 0.5);
        host.tick(2);
        // a's line north reaches b, b's line south reaches a and the wire beyond it.
        assertEquals(List.of(15, 0), List.of(power(220, 0, -1), power(220, 0, 1)));
        host.teleport("amy", 1000.5, 0, 1010.5);
        // Once a is empty both lines go off and stay off, so the two triggers do not hold each
        // other on.
        host.tick(5);
        assertEquals(List.of(0, 0), List.of(power(220, 0, -1), power(220, 0, 1)));
    }

    @Test
    void aPlayerFacingNorthPlacesTheGoldenTimerWithItsInputSouth() {
        host.give("amy", "golden_timer", 1);
        host.teleport("amy", 240.5, 0, 2.5);
        // Yaw 180 faces north, and pitch 40 looks down onto the top of the block at 240,-1,0 below
        // her.
        host.look("amy", 180, 40);
        host.useOn("amy", new BlockPos(240, -1, 0));
        // The timer placed at 240,0,0 faces south, back toward the player, which puts its input on
        // the south side.
        assertEquals(Direction.SOUTH, host.level().getBlockState(new BlockPos(240, 0, 0)).getValue(GoldenTimerBlock.FACING));
    }
}
