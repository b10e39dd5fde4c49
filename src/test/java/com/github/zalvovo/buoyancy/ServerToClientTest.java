/*
 * Drives the mod end to end in one client-side JVM: the mod is built once, players are placed
 * around a water surface at y=64 and a sealed pocket, and each test posts host events to the mod
 * bus or NeoForge.EVENT_BUS. Those events are config loads, post-physics ticks, logouts and server
 * stopping. Each test then reads what every ServerPlayer received, what BuoyancyClient holds or
 * what the camera mixin returns. Mod, level and players are static and shared across tests, so
 * each test starts behind a ServerStoppingEvent that replaces the BuoyancyManager, and one test's
 * sends never suppress the next test's.
 */
package com.github.zalvovo.buoyancy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.zalvovo.buoyancy.client.BuoyancyClient;
import com.github.zalvovo.buoyancy.mixin.CameraFluidMixin;
import com.github.zalvovo.buoyancy.network.BuoyancyNetwork;
import com.github.zalvovo.buoyancy.network.PlayerOcclusionPacket;
import com.github.zalvovo.buoyancy.physics.BuoyancyManager;

import dev.ryanhcode.sable.api.physics.NativePhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePostPhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Through the mod as the host joins it: settings to the native side, the occlusion
 * check each physics tick, the packet to the client, the fog, and the server stopping.
 */
class ServerToClientTest {

    /**
     * The packet fields are occluded, head in water and feet in water, as the codec test's mixed
     * (true, false, true) shows. OCCLUDED is the answer for alice inside the pocket, and
     * UNDER_WATER is the answer for bob at (20, 58, 20).
     */
    private static final PlayerOcclusionPacket OCCLUDED = new PlayerOcclusionPacket(true, false, false);
    private static final PlayerOcclusionPacket UNDER_WATER = new PlayerOcclusionPacket(false, true, true);

    private static final IEventBus modBus = BusBuilder.builder().build();
    private static final ModContainer container = new ModContainer();
    // Water up to y=64 and a sealed air pocket from (0, 56, 0) to (8, 64, 8); alice is this client.
    private static NativePhysicsPipeline pipeline;
    private static final ServerPlayer alice = new ServerPlayer(UUID.randomUUID(), 1.62f);
    private static final ServerPlayer bob = new ServerPlayer(UUID.randomUUID(), 1.62f);
    private static final ServerLevel level = new ServerLevel();

    @BeforeAll
    static void startTheMod() {
        FMLEnvironment.dist = Dist.CLIENT;
        new BuoyancyMachineMod(modBus, container);
        modBus.post(new RegisterPayloadHandlersEvent());
        // Created after the mod's constructor, because the scene lives on the native side, which
        // the mod loads as it starts.
        pipeline = new NativePhysicsPipeline(64f, 0, 56, 0, 8, 64, 8);
        level.players().addAll(List.of(alice, bob));
        // The LocalPlayer carries alice's UUID, so packets sent to alice are the ones
        // BuoyancyClient handles, and the camera tests depend on this.
        Minecraft.getInstance().player = new LocalPlayer(alice.getUUID(), new Vec3(0, 0, 0));
    }

    @BeforeEach
    void freshManagerWithAliceInThePocketAndBobUnderWater() {
        // Discards the previous test's manager, so each test's first tick sends every player's
        // state as new.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        // Alice's eye is at 60 + 1.62 = 61.62, inside the pocket (x and z 0 to 8, y 56 to 64), so
        // she is occluded. Bob at x=20 is outside the pocket, and his eye at 59.62 is below the
        // surface at 64.
        alice.setPos(4, 60, 4);
        bob.setPos(20, 58, 20);
        // received() keeps every packet sent to a player, so it is cleared to keep earlier tests'
        // packets out of the list assertions.
        alice.received().clear();
        bob.received().clear();
    }

    /**
     * Posts the event Sable fires after each physics step; the mod's occlusion check and sends run
     * from it.
     */
    private static void tick(SubLevelPhysicsSystem physics) {
        NeoForge.EVENT_BUS.post(new ForgeSablePostPhysicsTickEvent(physics));
    }

    @Test
    void serverConfigLoadingAndReloadingSendTheSixValuesInTheNativeOrderAndClientConfigEventsNothing(
            @TempDir Path dir) throws Exception {
        // Index 0 is the server config and index 1 the client config, in the order
        // BuoyancyMachineModTest checks.
        ModConfig server = container.getConfigs().get(0);
        ModConfig client = container.getConfigs().get(1);
        // A client config event must not reach the native side, so the values are still null
        // before any server load.
        modBus.post(new ModConfigEvent.Loading(client));
        assertNull(NativePhysicsPipeline.getBuoyancyConfig());

        Path toml = dir.resolve("buoyancymachine-server.toml");
        // The keys are written in a different order from the native one. The expected array shows
        // them reordered to density 1.2, gravity 9.5, multiplier 2.0, air coefficient 3.0,
        // quadratic drag false as 0, and drag 0.25.
        Files.writeString(toml, "[buoyancy]\nbuoyancyMultiplier = 2.0\nwaterDensity = 1.2\ngravity = 9.5\n"
                + "dragCoeff = 0.25\nquadraticDrag = false\nairBuoyancyCoeff = 3.0\n");
        server.getSpec().load(toml);
        modBus.post(new ModConfigEvent.Loading(server));
        assertArrayEquals(new float[] {1.2f, 9.5f, 2.0f, 3.0f, 0f, 0.25f}, NativePhysicsPipeline.getBuoyancyConfig());

        // Only two keys are given this time. The keys left out come back as 0.955, 0.6, 5 and 0.5
        // rather than keeping the first load's values.
        Files.writeString(toml, "[buoyancy]\ngravity = 15.0\nquadraticDrag = true\n");
        server.getSpec().load(toml);
        // The file has changed, yet a client reload still leaves gravity at 9.5; only server
        // config events push values.
        modBus.post(new ModConfigEvent.Reloading(client));
        assertEquals(9.5f, NativePhysicsPipeline.getBuoyancyConfig()[1]);
        // quadraticDrag = true arrives as 1f in the fifth slot.
        modBus.post(new ModConfigEvent.Reloading(server));
        assertArrayEquals(new float[] {0.955f, 15f, 0.6f, 5f, 1f, 0.5f}, NativePhysicsPipeline.getBuoyancyConfig());
    }

    @Test
    void eachPhysicsTickSendsAPlayerItsStateOnlyWhenItChanges() {
        // Two ticks with nobody moving still give each player exactly one packet, so an unchanged
        // state is not resent.
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(level, pipeline);
        tick(physics);
        tick(physics);
        assertEquals(List.of(OCCLUDED), alice.received());
        assertEquals(List.of(UNDER_WATER), bob.received());

        // Bob's feet at 57 and eye at 58.62 both lie inside the pocket's box, so his state flips
        // to OCCLUDED. Only he gets a new packet.
        bob.setPos(2, 57, 2);
        tick(physics);
        assertEquals(List.of(OCCLUDED), alice.received());
        assertEquals(List.of(UNDER_WATER, OCCLUDED), bob.received());
        // The server-side manager also records the new state under bob's UUID.
        assertTrue(BuoyancyManager.getInstance().isPlayerOccluded(bob.getUUID()));
    }

    @Test
    void aPlayerWhoLogsOutAndBackInIsSentAnUnchangedStateAgain() {
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(level, pipeline);
        tick(physics);
        // Removed from the level's players so the tick in between neither checks nor sends to her.
        level.players().remove(alice);
        // Logging out drops alice's remembered state, so on her return the same OCCLUDED answer
        // counts as new and is sent again. Bob, present all along, gets his packet once.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alice));
        tick(physics);
        level.players().add(0, alice);
        tick(physics);
        assertEquals(List.of(OCCLUDED, OCCLUDED), alice.received());
        assertEquals(List.of(UNDER_WATER), bob.received());
    }

    @Test
    void anEmptyLevelOrAPipelineWithoutASceneHandleMakesNoNativeCall() {
        // A level with no players must not reach the native scene, so its check counter stays
        // where it was.
        int checks = pipeline.getOcclusionChecks();
        tick(new SubLevelPhysicsSystem(new ServerLevel(), pipeline));
        assertEquals(checks, pipeline.getOcclusionChecks());

        // A native call would answer for every player, and a first answer is always sent.
        tick(new SubLevelPhysicsSystem(level, new PhysicsPipeline() {}));
        assertTrue(alice.received().isEmpty());
        assertTrue(bob.received().isEmpty());
    }

    @Test
    void anOcclusionPacketReachesThisClientThroughTheRegisteredCodecAndHandler() {
        // Goes through the registered codec and handler into BuoyancyClient because alice is this
        // client. The mixed flags pin which accessor reads which field.
        BuoyancyNetwork.sendPlayerOcclusion(alice, new PlayerOcclusionPacket(true, false, true));
        BuoyancyNetwork.sendPlayerOcclusion(bob, UNDER_WATER);

        // A packet to bob is only recorded on his ServerPlayer.
        assertEquals(List.of(UNDER_WATER), bob.received());
        BuoyancyClient client = BuoyancyClient.getInstance();
        assertTrue(client.isPlayerOccluded());
        assertFalse(client.isPlayerHeadInWater());
        assertTrue(client.isPlayerFeetInWater());
    }

    @Test
    void theCameraLosesWaterFogOnlyWhileThisClientIsOccluded() {
        // While this client is occluded, a WATER result turns into NONE and LAVA passes untouched,
        // so only water fog is removed.
        BuoyancyNetwork.sendPlayerOcclusion(alice, OCCLUDED);
        assertEquals(FogType.NONE, fogAtReturnOfGetFluidInCamera(FogType.WATER));
        assertEquals(FogType.LAVA, fogAtReturnOfGetFluidInCamera(FogType.LAVA));

        BuoyancyNetwork.sendPlayerOcclusion(alice, UNDER_WATER);
        // Once the client is told it is under water again, WATER is left as it is.
        assertEquals(FogType.WATER, fogAtReturnOfGetFluidInCamera(FogType.WATER));
    }

    /**
     * Builds the callback as Mixin does at the return of getFluidInCamera(), marked cancellable,
     * then runs the handler and returns whatever value it left.
     */
    private static FogType fogAtReturnOfGetFluidInCamera(FogType fluidInCamera) {
        CallbackInfoReturnable<FogType> cir = new CallbackInfoReturnable<>("getFluidInCamera", true, fluidInCamera);
        new CameraFluidMixin().buoyancy$removeFogInTrappedAir(cir);
        return cir.getReturnValue();
    }

    @Test
    void serverStoppingShutsTheManagerDownAndTheNextTickSendsEveryStateAgain() {
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(level, pipeline);
        tick(physics);
        BuoyancyManager stopped = BuoyancyManager.getInstance();
        assertTrue(stopped.isPlayerOccluded(alice.getUUID()));

        // Stopping clears the old manager's states and installs a new instance. The next tick
        // therefore treats every state as new, and each player gets a second, identical packet.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        assertFalse(stopped.isPlayerOccluded(alice.getUUID()));
        assertNotSame(stopped, BuoyancyManager.getInstance());
        tick(physics);
        assertEquals(List.of(OCCLUDED, OCCLUDED), alice.received());
        assertEquals(List.of(UNDER_WATER, UNDER_WATER), bob.received());
    }
}
