/*
 * A server-to-client record holding three flags for one player: occluded, head in water and feet
 * in water. CODEC writes them as three booleans in that fixed order and rebuilds the record from
 * the same order. TYPE identifies the payload under the mod's namespace as "player_occlusion".
 */
package com.github.zalvovo.buoyancy.network;

import com.github.zalvovo.buoyancy.BuoyancyMachineMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 服务端→客户端数据包，携带玩家所在空气气室的状态。
 * <p>
 * 用于驱动客户端水下雾气移除。
 */
public record PlayerOcclusionPacket(
        boolean isOccluded,
        boolean headInWater,
        boolean feetInWater
) implements CustomPacketPayload {

    public static final Type<PlayerOcclusionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(BuoyancyMachineMod.MOD_ID, "player_occlusion"));

    /**
     * The writer and reader must use the same order. Constructor arguments are evaluated left to
     * right, so the first readBoolean fills isOccluded, matching the first writeBoolean.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerOcclusionPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeBoolean(pkt.isOccluded);
                buf.writeBoolean(pkt.headInWater);
                buf.writeBoolean(pkt.feetInWater);
            },
            buf -> new PlayerOcclusionPacket(
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returning the same TYPE used at registration lets the network layer pick this codec.
        return TYPE;
    }
}
