/*
 * Registers two server-to-client payload types on a registrar versioned "1.0". Each handler defers
 * its work with enqueueWork: occlusion packets go to BuoyancyClient and debug grid packets to
 * BuoyancyDebugRenderer. sendPlayerOcclusion is the server-side call BuoyancyManager uses to push
 * one player's state.
 */
package com.github.zalvovo.buoyancy.network;

import com.github.zalvovo.buoyancy.client.BuoyancyClient;
import com.github.zalvovo.buoyancy.client.BuoyancyDebugRenderer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 网络注册中心，注册所有自定义数据包通道。
 * <p>
 * 所有网络通道仅包含服务端 → 客户端方向，用于同步：
 * <ul>
 *   <li>{@link PlayerOcclusionPacket} — 玩家水密舱状态</li>
 *   <li>{@link ShipDebugGridPacket} — 船体水密网格调试数据</li>
 * </ul>
 */
public class BuoyancyNetwork {

    public static void register(final RegisterPayloadHandlersEvent event) {
        // Both sides must register with the same version string for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("1.0");

        // 水密舱玩家状态同步
        registrar.playToClient(
                PlayerOcclusionPacket.TYPE,
                PlayerOcclusionPacket.CODEC,
                (packet, context) -> {
                    // Handlers are invoked off the main thread, so enqueueWork moves the state
                    // update onto the client main thread where rendering also reads it.
                    context.enqueueWork(() -> {
                        BuoyancyClient.getInstance().handlePlayerOcclusion(packet);
                    });
                }
        );

        // 船体水密网格调试数据
        registrar.playToClient(
                ShipDebugGridPacket.TYPE,
                ShipDebugGridPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> BuoyancyDebugRenderer.onShipDebugGrid(packet))
        );
    }

    /** 服务端：发送玩家水密舱状态到客户端 */
    public static void sendPlayerOcclusion(ServerPlayer player, PlayerOcclusionPacket packet) {
        // Sends to this one player only. Other players get their own packets from their own
        // checks.
        PacketDistributor.sendToPlayer(player, packet);
    }
}
