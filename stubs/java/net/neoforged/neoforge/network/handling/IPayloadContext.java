package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

/** Stand-in for NeoForge's IPayloadContext: hands a handler's work to the receiving side's main thread. */
@FunctionalInterface
public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
