/*
 * Runs the reload manager after each server tick, but only while a game is running, and times each
 * call under one profiler label.
 */
package net.mcreator.upgun.reload;

import net.mcreator.upgun.game.UpGunDebugProfiler;
import net.mcreator.upgun.game.UpGunGameManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber
public final class GunReloadEvents {
	private GunReloadEvents() {
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// Outside a game the handler returns at once, so neither the manager nor the profiler
		// runs.
		if (!UpGunGameManager.isGameRunning())
			return;
		long start = UpGunDebugProfiler.start();
		GunReloadManager.tick(event.getServer());
		UpGunDebugProfiler.end(event.getServer(), "serverTick.reloadManager", start);
	}
}
