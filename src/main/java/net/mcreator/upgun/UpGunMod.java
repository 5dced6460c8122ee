/*
 * Mod entry point: the constructor registers this instance on the game event bus for server ticks,
 * attaches every deferred registry to the mod bus, and hooks up network setup. registerNetworking
 * pairs each custom payload's id with its codec and handler, split into client-to-server requests
 * and server-to-client updates. Other code can delay a Runnable by a number of server ticks
 * through a static queue that tick drains at the end of each server tick. clearQueuedServerWork
 * empties that queue and bumps a generation counter, so tasks already picked for the current tick
 * stop too.
 */
package net.mcreator.upgun;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.mcreator.upgun.init.UpGunModBlocks;
import net.mcreator.upgun.init.UpGunModEntities;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.init.UpGunModSounds;
import net.mcreator.upgun.init.UpGunModTabs;
import net.mcreator.upgun.network.*;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("up_gun")
public class UpGunMod {
	public static final Logger LOGGER = LoggerFactory.getLogger(UpGunMod.class);
	public static final String MODID = "up_gun";

	public UpGunMod(IEventBus modEventBus, ModContainer modContainer) {
		// Without this registration the @SubscribeEvent tick method never receives
		// ServerTickEvent.Post, and queued work would never run.
		NeoForge.EVENT_BUS.register(this);
		// Payloads can only be declared during RegisterPayloadHandlersEvent on the mod bus, so the
		// listener has to be added here, before that event fires.
		modEventBus.addListener(RegisterPayloadHandlersEvent.class, this::registerNetworking);
		// A DeferredRegister creates its entries only once it is attached to the mod bus; an
		// unattached one leaves its holders unfilled.
		UpGunModSounds.REGISTRY.register(modEventBus);
		UpGunModBlocks.REGISTRY.register(modEventBus);
		UpGunModBlockEntities.REGISTRY.register(modEventBus);
		UpGunModItems.REGISTRY.register(modEventBus);
		UpGunModEntities.REGISTRY.register(modEventBus);
		UpGunModTabs.REGISTRY.register(modEventBus);
	}

	private void registerNetworking(RegisterPayloadHandlersEvent event) {
		// Version string for this set of payloads; NeoForge checks that client and server
		// registered the same version.
		PayloadRegistrar registrar = event.registrar("1");
		// Client-to-server payloads: each handler runs on the server for packets a client sends,
		// such as ability keys, lobby choices and block settings.
		registrar.playToServer(AbilityPayload.TYPE, AbilityPayload.STREAM_CODEC, AbilityPayload::handle);
		registrar.playToServer(KnifeSwingPayload.TYPE, KnifeSwingPayload.STREAM_CODEC, KnifeSwingPayload::handle);
		registrar.playToServer(LobbyRoleChoicePayload.TYPE, LobbyRoleChoicePayload.STREAM_CODEC, LobbyRoleChoicePayload::handle);
		registrar.playToServer(LobbyTeamActionPayload.TYPE, LobbyTeamActionPayload.STREAM_CODEC, LobbyTeamActionPayload::handle);
		registrar.playToServer(ReserveUpgradePayload.TYPE, ReserveUpgradePayload.STREAM_CODEC, ReserveUpgradePayload::handle);
		registrar.playToServer(SpecializationChoicePayload.TYPE, SpecializationChoicePayload.STREAM_CODEC, SpecializationChoicePayload::handle);
		registrar.playToServer(SpectatorControlPayload.TYPE, SpectatorControlPayload.STREAM_CODEC, SpectatorControlPayload::handle);
		registrar.playToServer(UpgradeChoicePayload.TYPE, UpgradeChoicePayload.STREAM_CODEC, UpgradeChoicePayload::handle);
		registrar.playToServer(ZoomPayload.TYPE, ZoomPayload.STREAM_CODEC, ZoomPayload::handle);
		registrar.playToServer(ReloadPayload.TYPE, ReloadPayload.STREAM_CODEC, ReloadPayload::handle);
		registrar.playToServer(RedstoneTriggerConfigPayload.TYPE, RedstoneTriggerConfigPayload.STREAM_CODEC, RedstoneTriggerConfigPayload::handle);
		registrar.playToServer(VolumeDetectorConfigPayload.TYPE, VolumeDetectorConfigPayload.STREAM_CODEC, VolumeDetectorConfigPayload::handle);
		registrar.playToServer(GoldenTimerConfigPayload.TYPE, GoldenTimerConfigPayload.STREAM_CODEC, GoldenTimerConfigPayload::handle);
		registrar.playToServer(DamageZoneConfigPayload.TYPE, DamageZoneConfigPayload.STREAM_CODEC, DamageZoneConfigPayload::handle);
		// Server-to-client payloads: HUD and overlay updates, lobby state, and the packets that
		// open the settings screens of the map blocks.
		registrar.playToClient(AbilityHudPayload.TYPE, AbilityHudPayload.STREAM_CODEC, AbilityHudPayload::handle);
		registrar.playToClient(CombatOverlayPayload.TYPE, CombatOverlayPayload.STREAM_CODEC, CombatOverlayPayload::handle);
		registrar.playToClient(SpectatorHudPayload.TYPE, SpectatorHudPayload.STREAM_CODEC, SpectatorHudPayload::handle);
		registrar.playToClient(ZoomStatePayload.TYPE, ZoomStatePayload.STREAM_CODEC, ZoomStatePayload::handle);
		registrar.playToClient(LobbyClosePayload.TYPE, LobbyClosePayload.STREAM_CODEC, LobbyClosePayload::handle);
		registrar.playToClient(LobbyRolePromptPayload.TYPE, LobbyRolePromptPayload.STREAM_CODEC, LobbyRolePromptPayload::handle);
		registrar.playToClient(LobbyStatePayload.TYPE, LobbyStatePayload.STREAM_CODEC, LobbyStatePayload::handle);
		registrar.playToClient(MatchStatsPayload.TYPE, MatchStatsPayload.STREAM_CODEC, MatchStatsPayload::handle);
		registrar.playToClient(SpecializationPromptPayload.TYPE, SpecializationPromptPayload.STREAM_CODEC, SpecializationPromptPayload::handle);
		registrar.playToClient(UpgradeOffersPayload.TYPE, UpgradeOffersPayload.STREAM_CODEC, UpgradeOffersPayload::handle);
		registrar.playToClient(RedstoneTriggerOpenPayload.TYPE, RedstoneTriggerOpenPayload.STREAM_CODEC, RedstoneTriggerOpenPayload::handle);
		registrar.playToClient(VolumeDetectorOpenPayload.TYPE, VolumeDetectorOpenPayload.STREAM_CODEC, VolumeDetectorOpenPayload::handle);
		registrar.playToClient(GoldenTimerOpenPayload.TYPE, GoldenTimerOpenPayload.STREAM_CODEC, GoldenTimerOpenPayload::handle);
		registrar.playToClient(DamageZoneOpenPayload.TYPE, DamageZoneOpenPayload.STREAM_CODEC, DamageZoneOpenPayload::handle);
	}

	/**
	 * Shared by queueServerWork, clearQueuedServerWork and tick, which all hold its lock while
	 * touching it. Each entry keeps its remaining ticks in a one-element array, so tick can count
	 * down in place even though the record's fields are final.
	 */
	private static final List<QueuedWork> WORK_QUEUE = new ArrayList<>();
	/**
	 * Incremented by each clear; tick compares it against a snapshot before running each due task.
	 */
	private static int queueGeneration;

	private record QueuedWork(Runnable task, int[] ticksLeft) {
	}

	/**
	 * Runs the task at the end of a later server tick: after {@code ticks} ticks, at the earliest
	 * the next one. Work queued by a running task waits for the next tick.
	 */
	public static void queueServerWork(int ticks, Runnable task) {
		// Example: queued with 2, the next tick counts 2 down to 1 and the tick after counts 1
		// down to 0 and runs it. A value of 0 or below behaves like 1.
		synchronized (WORK_QUEUE) {
			WORK_QUEUE.add(new QueuedWork(task, new int[]{ticks}));
		}
	}

	/**
	 * Besides dropping pending entries, the generation bump cancels the tasks this tick has
	 * already taken out of the list but not yet run.
	 */
	public static void clearQueuedServerWork() {
		synchronized (WORK_QUEUE) {
			WORK_QUEUE.clear();
			queueGeneration++;
		}
	}

	@SubscribeEvent
	public void tick(ServerTickEvent.Post event) {
		// Due tasks are only collected under the lock and run after the iteration ends, so a task
		// that queues or clears work does not change the list while it is being iterated.
		List<Runnable> due = new ArrayList<>();
		int generation;
		synchronized (WORK_QUEUE) {
			generation = queueGeneration;
			for (Iterator<QueuedWork> it = WORK_QUEUE.iterator(); it.hasNext();) {
				QueuedWork work = it.next();
				// Pre-decrement: an entry queued with 1 reaches 0 on its first tick and fires that
				// tick.
				if (--work.ticksLeft()[0] <= 0) {
					due.add(work.task());
					it.remove();
				}
			}
		}
		// A task that clears the queue also cancels the tasks due after it in this tick.
		for (Runnable task : due) {
			// Example: three tasks are due and the first one calls clearQueuedServerWork; the
			// counter no longer matches the snapshot, so the other two are skipped.
			if (generation != queueGeneration)
				break;
			task.run();
		}
	}
}
