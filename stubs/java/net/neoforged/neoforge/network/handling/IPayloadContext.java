// Stand-in for NeoForge's IPayloadContext: the receiving side's player; queued work runs on that side's next
// tick (the client's or the server's main thread), not inside the sender's call.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        (player().level().isClientSide() ? Minecraft.getInstance() : player().getServer()).tell(() -> { task.run(); done.complete(null); });
        return done;
    }

    static IPayloadContext of(Player player) { return () -> player; }
}
