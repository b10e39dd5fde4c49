/*
 * Constructs the mod twice, with FMLEnvironment.dist switched from a dedicated server to a client.
 * It then checks the occlusion renderer flag, the native loader's state and the configs registered
 * on the container.
 */
package com.github.zalvovo.buoyancy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.zalvovo.buoyancy.config.BuoyancyConfig;

import dev.ryanhcode.sable.render.water_occlusion.WaterOcclusionRenderer;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

/** The host constructs the mod on a dedicated server, then on a client. */
class BuoyancyMachineModTest {

    @Test
    void startLoadsTheNativeLibraryRegistersBothConfigsAndEnablesOcclusionRenderingOnlyOnAClient() {
        // The dist is read while the mod is being constructed, so it is set before each new
        // BuoyancyMachineMod.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new BuoyancyMachineMod(BusBuilder.builder().build(), new ModContainer());
        assertFalse(WaterOcclusionRenderer.isEnabled());

        FMLEnvironment.dist = Dist.CLIENT;
        ModContainer container = new ModContainer();
        new BuoyancyMachineMod(BusBuilder.builder().build(), container);
        assertTrue(WaterOcclusionRenderer.isEnabled());

        // Loading and patching the native library happen inside construction; the test makes no
        // separate loader call.
        assertTrue(BuoyancyNativeLoader.isLoaded());
        assertTrue(BuoyancyNativeLoader.isPatched());
        assertEquals(1, BuoyancyNativeLoader.getPatchVersion());
        // SERVER is registered before CLIENT, and ServerToClientTest reads the two configs by
        // index 0 and 1 on the strength of this order.
        assertEquals(List.of(ModConfig.Type.SERVER, ModConfig.Type.CLIENT),
                container.getConfigs().stream().map(ModConfig::getType).toList());
        assertEquals(List.of(BuoyancyConfig.SERVER_SPEC, BuoyancyConfig.CLIENT_SPEC),
                container.getConfigs().stream().map(ModConfig::getSpec).toList());
    }
}
