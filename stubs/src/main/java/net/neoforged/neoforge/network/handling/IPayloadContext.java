// Stand-in for NeoForge's IPayloadContext (host not available here): the receiving side's player and main-thread work.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Handlers already run on the main thread, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        // Runs on the calling thread, unlike NeoForge, which hands the task to the main thread
        // when called from another thread.
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
