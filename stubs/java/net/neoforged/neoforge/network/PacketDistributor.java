package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for NeoForge's PacketDistributor: encodes a payload with its registered codec and
 * decodes it as the wire would, keeps it in the player's received list, and hands it to the
 * client handler when the player is the one this client plays. The client's main thread is the
 * caller's, so enqueued work runs at once.
 */
public class PacketDistributor {

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.ToClient<?> registration = PayloadRegistrar.TO_CLIENT.get(payload.type());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type());
        deliver(player, registration, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(
            ServerPlayer player, PayloadRegistrar.ToClient<T> registration, CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        player.received().add(received);

        var local = Minecraft.getInstance().player;
        if (local != null && local.getUUID().equals(player.getUUID())) {
            // The handler runs during the send, on the caller's thread, whereas NeoForge runs it
            // on the client after the packet arrives.
            registration.handler().handle(received, task -> {
                task.run();
                return CompletableFuture.completedFuture(null);
            });
        }
    }
}
