package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Stand-in for NeoForge's PayloadRegistrar: keeps each client-bound payload's type, codec and handler. */
public class PayloadRegistrar {

    /** A payload registered to the client: how it crosses the wire and who takes it there. */
    public record ToClient<T extends CustomPacketPayload>(
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    public static final Map<CustomPacketPayload.Type<?>, ToClient<?>> TO_CLIENT = new ConcurrentHashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type, new ToClient<>(codec, handler));
        return this;
    }
}
