package com.github.zalvovo.buoyancy.example;

import com.github.zalvovo.buoyancy.BuoyancyMachineMod;
import com.github.zalvovo.buoyancy.mixin.CameraFluidMixin;

import dev.ryanhcode.sable.api.physics.NativePhysicsPipeline;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePostPhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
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
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The start: does the host's part around BuoyancyMachineMod, with the stand-ins of Minecraft,
 * NeoForge and Sable. Usage: ExampleHost [server config TOML]; the defaults are used without one.
 */
public class ExampleHost {

    private static final float WATER_SURFACE_Y = 64f;

    /**
     * Runs the mod as a client through four scripted ticks and a server stop, printing each
     * player's packets and alice's fog after every tick.
     */
    public static void main(String[] args) {
        // The dist must be set before the mod is constructed, because the mod reads it then and
        // enables occlusion rendering only on a client.
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        new BuoyancyMachineMod(modBus, container);

        // The mod registers its server config while it is constructed, and orElseThrow fails at
        // once if none is there.
        ModConfig serverConfig = container.getConfigs().stream()
                .filter(config -> config.getType() == ModConfig.Type.SERVER).findFirst().orElseThrow();
        // The file must be loaded before the Loading event, because that event is what passes the
        // values to the native side.
        if (args.length > 0) serverConfig.getSpec().load(Path.of(args[0]));
        modBus.post(new ModConfigEvent.Loading(serverConfig));
        // This is printed after the event, since before the first config the native side returns
        // null.
        System.out.println("native buoyancy config (density, gravity, multiplier, air, quadratic drag, drag): "
                + Arrays.toString(NativePhysicsPipeline.getBuoyancyConfig()));
        // Handlers must be registered before the first tick sends any packet.
        modBus.post(new RegisterPayloadHandlersEvent());

        // Water up to y=64; a ship's hull holds a sealed air pocket from (0, 56, 0) to (8, 64, 8).
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(new ServerLevel(),
                new NativePhysicsPipeline(WATER_SURFACE_Y, 0, 56, 0, 8, 64, 8));
        ServerPlayer alice = new ServerPlayer(UUID.randomUUID(), 1.62f);
        ServerPlayer bob = new ServerPlayer(UUID.randomUUID(), 1.62f);
        List<ServerPlayer> players = List.of(alice, bob);
        // The tick walks this list, so only players added here are checked and sent states.
        physics.getLevel().players().addAll(players);
        // This client plays alice.
        Minecraft.getInstance().player = new LocalPlayer(alice.getUUID(), new Vec3(0, 0, 0));
        Camera camera = new Camera();

        // Each row is one tick, with alice's position first and bob's second, matching the order
        // of the players list.
        double[][][] moves = {
                {{4, 70, 4}, {20, 63, 20}},  // alice on deck, bob swimming at the surface
                {{4, 60, 4}, {20, 63, 20}},  // alice down in the air pocket
                {{4, 60, 4}, {20, 58, 20}},  // bob dives
                {{12, 60, 4}, {20, 58, 20}}, // alice leaves the pocket into open water
        };
        for (int tick = 0; tick < moves.length; tick++) {
            for (int i = 0; i < players.size(); i++) {
                players.get(i).setPos(moves[tick][i][0], moves[tick][i][1], moves[tick][i][2]);
            }
            tick(physics, "tick " + tick, players, camera);
        }

        // Stopping drops every remembered state, so the next tick sends each player its state
        // again.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        tick(physics, "server stopped; next tick", players, camera);
    }

    /**
     * Posts one post-physics tick, which checks occlusion and sends a player a packet only when
     * its state changed. The received lists are cleared so each print shows only that tick's
     * packets.
     */
    private static void tick(SubLevelPhysicsSystem physics, String title, List<ServerPlayer> players, Camera camera) {
        NeoForge.EVENT_BUS.post(new ForgeSablePostPhysicsTickEvent(physics));
        System.out.println(title);
        for (ServerPlayer player : players) {
            System.out.printf("  %s at (%.1f, %.1f, %.1f): client received %s%n",
                    player == players.get(0) ? "alice" : "bob", player.getX(), player.getY(), player.getZ(),
                    player.received().isEmpty() ? "nothing" : player.received());
            player.received().clear();
        }

        // The camera is in water when the eye is below the surface; the mixin's handler then runs
        // at the return of getFluidInCamera(), as the injected code would call it.
        ServerPlayer player = players.get(0);
        // The eye sits 1.62 above the feet. At y=60 the eye is at 61.62, below 64, so the camera
        // is in water; on deck at y=70 it is at 71.62, so it is not.
        double eyeY = player.getY() + player.getEyeHeight();
        camera.setup(new Vec3(player.getX(), eyeY, player.getZ()), eyeY < WATER_SURFACE_Y ? FogType.WATER : FogType.NONE);
        // This is cancellable, and its return value starts as the camera's fluid, which the
        // handler may replace.
        CallbackInfoReturnable<FogType> cir = new CallbackInfoReturnable<>("getFluidInCamera", true, camera.getFluidInCamera());
        new CameraFluidMixin().buoyancy$removeFogInTrappedAir(cir);
        // The camera's fluid stays as it was set; only the returned fog is changed by the handler.
        System.out.println("  alice's camera: in " + camera.getFluidInCamera() + ", fog " + cir.getReturnValue());
    }
}
