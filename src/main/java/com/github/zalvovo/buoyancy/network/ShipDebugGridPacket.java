/*
 * A record that pairs a ship UUID with a raw byte array of grid cells, sent from server to client
 * for debug rendering. CODEC writes the UUID first, then the array with a length prefix, and reads
 * them back in that order. TYPE names the payload "ship_debug_grid" under the mod's namespace.
 */
package com.github.zalvovo.buoyancy.network;

import com.github.zalvovo.buoyancy.BuoyancyMachineMod;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 水密网格调试数据包。
 * <p>
 * 携带船体 UUID 与该船体的网格单元数据。
 */
public record ShipDebugGridPacket(
        UUID shipId,
        byte[] cells
) implements CustomPacketPayload {

    /** 数据包 ID */
    public static final Type<ShipDebugGridPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(BuoyancyMachineMod.MOD_ID, "ship_debug_grid"));

    public static final StreamCodec<FriendlyByteBuf, ShipDebugGridPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeUUID(pkt.shipId);
                // writeByteArray writes the length before the bytes, so readByteArray knows how
                // many bytes to take and an empty array round-trips as length 0.
                buf.writeByteArray(pkt.cells);
            },
            buf -> new ShipDebugGridPacket(
                    buf.readUUID(),
                    buf.readByteArray()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Must return the TYPE this payload was registered under.
        return TYPE;
    }
}
