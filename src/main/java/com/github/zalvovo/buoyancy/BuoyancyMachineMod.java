/*
 * Wires the buoyancy mod into NeoForge when the mod is constructed. The native library is loaded
 * once, when the class is initialised and before the constructor runs. The constructor then
 * registers config, networking and game events. Server config is pushed to native code on first
 * load and on every reload. Server stop, player logout and post-physics-tick events are forwarded
 * to the shared BuoyancyManager instance, and the client-only rendering hooks are registered only
 * on a client distribution.
 */
package com.github.zalvovo.buoyancy;

import com.github.zalvovo.buoyancy.client.BuoyancyDebugRenderer;
import com.github.zalvovo.buoyancy.config.BuoyancyConfig;
import com.github.zalvovo.buoyancy.network.BuoyancyNetwork;
import com.github.zalvovo.buoyancy.physics.BuoyancyManager;

import dev.ryanhcode.sable.neoforge.event.ForgeSablePostPhysicsTickEvent;
import dev.ryanhcode.sable.render.water_occlusion.WaterOcclusionRenderer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod(BuoyancyMachineMod.MOD_ID)
public class BuoyancyMachineMod {

    public static final String MOD_ID = "buoyancymachine";

    static {
        // Runs at class initialisation, so the library is in place before any constructor code
        // that may reach native methods; a failed load is only logged and does not stop the mod
        // from constructing.
        BuoyancyNativeLoader.load();
    }

    public BuoyancyMachineMod(IEventBus modEventBus, ModContainer modContainer) {
        BuoyancyConfig.register(modContainer);

        // Push server config to the native side whenever it is loaded or reloaded
        modEventBus.addListener((ModConfigEvent.Reloading e) -> {
            // Both config events fire for every registered config, so the spec check limits the
            // native sync to the server config.
            if (e.getConfig().getSpec() == BuoyancyConfig.SERVER_SPEC) BuoyancyConfig.syncToNative();
        });
        modEventBus.addListener((ModConfigEvent.Loading e) -> {
            if (e.getConfig().getSpec() == BuoyancyConfig.SERVER_SPEC) BuoyancyConfig.syncToNative();
        });

        modEventBus.addListener(BuoyancyNetwork::register);

        // These listeners go on the game bus rather than the mod bus, because server lifecycle,
        // player and physics tick events are posted there.
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class,
            e -> BuoyancyManager.getInstance().shutdown());
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
            e -> BuoyancyManager.getInstance().removePlayer(e.getEntity().getUUID()));

        NeoForge.EVENT_BUS.addListener(ForgeSablePostPhysicsTickEvent.class, e ->
            BuoyancyManager.getInstance().checkPlayerOcclusion(e.getPhysicsSystem()));

        if (FMLEnvironment.dist.isClient()) {
            WaterOcclusionRenderer.setIsEnabled(true);
            NeoForge.EVENT_BUS.addListener(BuoyancyDebugRenderer::onRenderLevelStage);
        }
    }
}
