/*
 * A lazily created singleton that, for one level per call, packs every player's position into a
 * float array and asks native code to fill three flag bytes per player. It compares each result
 * with the last state cached for that player's UUID and sends a PlayerOcclusionPacket only when a
 * flag differs. The native scene handle is fetched by reflection, and the Method is cached after
 * the first successful lookup. removePlayer drops one cache entry so the next check resends.
 * shutdown clears the cache, stops further checks and drops the singleton. The native config
 * setter used by BuoyancyConfig is declared here as well.
 */
package com.github.zalvovo.buoyancy.physics;

import com.github.zalvovo.buoyancy.network.BuoyancyNetwork;
import com.github.zalvovo.buoyancy.network.PlayerOcclusionPacket;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 浮力系统管理器。
 * <p>
 * 负责水密船体的玩家遮挡状态检测，在状态变化时向玩家发送数据包。
 * 通过 JNI 调用原生侧的玩家碰撞体扫描。
 */
public class BuoyancyManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("BuoyancyManager");
    /**
     * Created on demand by getInstance and set back to null by shutdown, so the next getInstance
     * after a shutdown builds a fresh manager with an empty cache.
     */
    private static BuoyancyManager instance;

    /** 是否处于关闭状态 */
    private volatile boolean isShuttingDown = false;

    /** 每个玩家的遮挡状态缓存（用于去重，避免重复发包） */
    private final Map<UUID, PlayerOcclusionPacket> playerOcclusionState = new ConcurrentHashMap<>();

    private BuoyancyManager() {
    }

    public static BuoyancyManager getInstance() {
        if (instance == null) {
            instance = new BuoyancyManager();
        }
        return instance;
    }

    /**
     * 检查玩家是否位于密封船体的空气气室中。
     */
    public boolean isPlayerOccluded(UUID playerUuid) {
        // A player with no cached entry, such as one never checked or removed at logout, counts as
        // not occluded.
        PlayerOcclusionPacket state = playerOcclusionState.get(playerUuid);
        return state != null && state.isOccluded();
    }

    /**
     * 玩家登出时移除其遮挡状态缓存，重新登录后的首次检测会再次发包。
     */
    public void removePlayer(UUID playerUuid) {
        // With the entry gone, the next check sees prevState as null and sends a packet even if
        // the flags are unchanged.
        playerOcclusionState.remove(playerUuid);
    }

    // ========================================================================
    //  关闭
    // ========================================================================
    public void shutdown() {
        // The volatile flag makes an instance that is still referenced return at once from
        // checkPlayerOcclusion after shutdown.
        isShuttingDown = true;
        playerOcclusionState.clear();
        instance = null;
    }

    // ========================================================================
    //  玩家遮挡检测
    // ========================================================================

    /**
     * 获取所有在线玩家碰撞范围信息，调用原生侧批量检测遮挡，并在状态变化时发送数据包。
     */
    public void checkPlayerOcclusion(SubLevelPhysicsSystem physicsSystem) {
        if (isShuttingDown) return;

        ServerLevel level = physicsSystem.getLevel();
        List<ServerPlayer> players = level.players();
        // An empty level skips native work; the cache entries of players who left are removed at
        // logout, not here.
        if (players.isEmpty()) return;

        // 获取 Sable 物理管道的 scene handle
        PhysicsPipeline pipeline = physicsSystem.getPipeline();
        long sceneHandle = getSceneHandle(pipeline);
        // A zero handle means the reflective lookup failed, so the check is skipped for this call
        // without sending anything.
        if (sceneHandle == 0) return;

        // 收集玩家数据（每玩家 5 个 float：x/y/z, eye_height, 保留位恒为 0）
        float[] playerData = new float[players.size() * 5];
        // Player i occupies indices 5i to 5i+4. For example, the third player (i = 2) fills
        // indices 10 through 14.
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            // Coordinates are narrowed from double to float, so very large coordinates lose
            // precision before reaching native code.
            playerData[i * 5]     = (float) player.getX();
            playerData[i * 5 + 1] = (float) player.getY();
            playerData[i * 5 + 2] = (float) player.getZ();
            // Eye height is passed relative to the feet position, alongside the absolute x, y and
            // z.
            playerData[i * 5 + 3] = player.getEyeHeight();
            // The fifth slot is always written as 0.
            playerData[i * 5 + 4] = 0f;
        }

        // 结果缓冲区（每玩家 3 个 byte）
        byte[] results = new byte[players.size() * 3];

        // 调用原生侧批量检测
        nativeCheckPlayerOcclusion(sceneHandle, playerData, results);

        // 解析结果并发送数据包
        for (int i = 0; i < players.size(); i++) {
            // The same index i as in the packing loop is used here, so the result bytes map back
            // to the player whose data sat at offset 5i.
            ServerPlayer player = players.get(i);
            UUID uuid = player.getUUID();

            // Player i's flags are at 3i, 3i+1 and 3i+2, and any nonzero byte means true. For
            // example, player 1 reads bytes 3, 4 and 5.
            boolean isOccluded = results[i * 3] != 0;
            boolean headInWater = results[i * 3 + 1] != 0;
            boolean feetInWater = results[i * 3 + 2] != 0;

            PlayerOcclusionPacket prevState = playerOcclusionState.get(uuid);
            PlayerOcclusionPacket newState = new PlayerOcclusionPacket(isOccluded, headInWater, feetInWater);

            // 仅在状态变化时发包
            if (prevState == null
                    || prevState.isOccluded() != newState.isOccluded()
                    || prevState.headInWater() != newState.headInWater()
                    || prevState.feetInWater() != newState.feetInWater()) {
                // The cache is updated before sending, so it always holds the last state sent to
                // this player.
                playerOcclusionState.put(uuid, newState);
                BuoyancyNetwork.sendPlayerOcclusion(player, newState);
            }
        }
    }

    /**
     * Cached after the first lookup on the pipeline's runtime class and reused on later calls.
     */
    private Method getSceneHandleMethod;

    /**
     * 获取 Sable 物理管道的 scene handle。
     * 通过反射尝试获取，失败时记录错误并返回 0。
     */
    private long getSceneHandle(PhysicsPipeline pipeline) {
        try {
            if (getSceneHandleMethod == null) {
                // getDeclaredMethod searches only the class itself, not its superclasses. On
                // failure the field stays null and the lookup is retried on the next call.
                getSceneHandleMethod = pipeline.getClass().getDeclaredMethod("getSceneHandle");
                getSceneHandleMethod.setAccessible(true);
            }
            // The result is cast and unboxed to long. A null or non-Long return throws, and the
            // catch below turns that into 0.
            return (long) getSceneHandleMethod.invoke(pipeline);
        } catch (Exception e) {
            // Logs on every failing call, then returns 0, which the caller treats as "skip this
            // check".
            LOGGER.error("Failed to get scene handle", e);
            return 0L;
        }
    }

    // ========================================================================
    //  JNI 原生方法声明
    // ========================================================================

    /**
     * 批量检测玩家是否在密封船体的空气气室中。
     *
     * @param sceneHandle  物理场景句柄
     * @param playerData   玩家数据 [x, y, z, eye_height, 保留位] × N
     * @param results      结果 [is_occluded(0/1), head_water(0/1), feet_water(0/1)] × N
     */
    public static native void nativeCheckPlayerOcclusion(
            long sceneHandle,
            float[] playerData,
            byte[] results);

    /**
     * 更新原生侧浮力配置参数（水密度、重力、浮力乘数、空气浮力系数、二次阻力、拖拽系数）。
     */
    public static native void nativeSetBuoyancyConfig(
            float waterDensity,
            float gravity,
            float buoyancyMultiplier,
            float airBuoyancyCoeff,
            boolean quadraticDrag,
            float dragCoeff);
}
