// Stand-in for NeoForge's IPayloadContext: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: player() is the sender on the server and the local player on the client. */
public interface IPayloadContext {
    Player player();

    /** Runs the task at once (everything here runs on one thread). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
