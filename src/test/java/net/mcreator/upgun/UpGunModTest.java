/*
 * Boots the mod in a host and checks the basics under the up_gun namespace: its registries, its
 * creative tabs and the server work queue. Items, blocks, block entity types, an entity type and a
 * sound are looked up by id. The main tab's item order and the combat tab's contents are compared
 * with fixed lists. The work queue test measures delays in ticks, including work queued from
 * inside a job and clearing the queue before it runs.
 */
package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.mcreator.upgun.block.DamageZoneBlock;
import net.mcreator.upgun.entity.GrenadeEntity;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.init.UpGunModTabs;
import net.mcreator.upgun.item.GunitemItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import upgun.host.Host;

/** J0: the host boots the mod; registries, tabs and the server work queue. */
class UpGunModTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(false);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("up_gun", path);
    }

    @Test
    void registersItsContent() {
        // getValue returns an object of the asserted class only if that id was registered with
        // that class.
        assertInstanceOf(GunitemItem.class, BuiltInRegistries.ITEM.getValue(id("gunitem")));
        assertInstanceOf(DamageZoneBlock.class, BuiltInRegistries.BLOCK.getValue(id("damage_zone")));
        for (String block : List.of("redstone_trigger", "volume_detector", "golden_timer", "damage_zone")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(block)), block);
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id(block)), block);
        }
        // Creating the entity in the overworld shows that its type builds a GrenadeEntity.
        assertTrue(BuiltInRegistries.ENTITY_TYPE.getValue(id("grenade_projectile")).create(host.server.overworld()) instanceof GrenadeEntity);
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("weapon.laser.fire")));
    }

    @Test
    void creativeTabsListTheItemsInOrder() {
        List<String> names = UpGunModTabs.UP_GUN.get().getDisplayItems().stream()
                .map(ItemStack::getItem).map(item -> BuiltInRegistries.ITEM.getKey(item).getPath()).toList();
        assertEquals(List.of("gunitem", "grenade", "knife", "throwing_knife", "shotgun", "laser", "grenade_launcher",
                "auto_repair", "teleport_disc"), names);
        // The combat tab receives only gunitem, while the mod's own tab lists all nine items.
        assertEquals(List.of(UpGunModItems.GUNITEM.get()), host.combatTab.getEntries());
    }

    @Test
    void queuedServerWorkRunsAfterItsDelay() {
        AtomicInteger runs = new AtomicInteger();
        // The inner job is queued while the outer one runs, during the third tick.
        UpGunMod.queueServerWork(3, () -> {
            runs.incrementAndGet();
            UpGunMod.queueServerWork(0, runs::incrementAndGet);
        });
        host.tick(2);
        assertEquals(0, runs.get());
        host.tick(1);
        // A delay of 3 runs the job on the third tick, not earlier.
        assertEquals(1, runs.get());
        host.tick(1);
        // Work queued with delay 0 from inside a running job runs on the next tick, not the
        // current one.
        assertEquals(2, runs.get());
        UpGunMod.queueServerWork(1, runs::incrementAndGet);
        // Clearing drops the pending job before its tick comes, so the count stays at 2.
        UpGunMod.clearQueuedServerWork();
        host.tick(2);
        assertEquals(2, runs.get());
    }
}
