/*
 * Sends ship debug grids to this client over the registered channel and counts the quads drawn,
 * read from VertexBuffer.DRAWN_QUADS, when a RenderLevelStageEvent is posted. The mod is built
 * once. Before each test a fresh ClientLevel gets two ships at x=2 and x=60, which the renderer
 * finds through the level's SubLevelContainer by UUID. A grid is a little-endian header of six
 * ints, three zeros then the sizes, followed by one byte per cell, and cells set to 1 are the ones
 * drawn.
 */
package com.github.zalvovo.buoyancy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.zalvovo.buoyancy.BuoyancyMachineMod;
import com.github.zalvovo.buoyancy.network.ShipDebugGridPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A ship's grid through the registered channel, drawn at the render stage by the listening renderer. */
class ShipDebugGridTest {

    /** The server's view of the player this client plays, who stands at the origin. */
    private static final ServerPlayer self = new ServerPlayer(UUID.randomUUID(), 1.62f);

    /**
     * Replaced before each test with new random UUIDs, so meshes sent in one test belong to ships
     * the next test no longer has.
     */
    private ClientSubLevel near;
    private ClientSubLevel far;

    @BeforeAll
    static void startTheModOnAClient() {
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        new BuoyancyMachineMod(modBus, new ModContainer());
        modBus.post(new RegisterPayloadHandlersEvent());
        // This player stands at the origin, so the ships are 2 and 60 blocks away along x.
        Minecraft.getInstance().player = new LocalPlayer(self.getUUID(), new Vec3(0, 0, 0));
    }

    @BeforeEach
    void aLevelWithAShipNearAndAShip60BlocksAway() {
        ClientLevel level = new ClientLevel();
        near = ship(2);
        far = ship(60);
        // Constructing the container registers it for this level, which is how the renderer finds
        // the ships.
        new SubLevelContainer(level).getAllSubLevels().addAll(List.of(near, far));
        Minecraft.getInstance().level = level;
    }

    private static ClientSubLevel ship(double x) {
        return new ClientSubLevel(UUID.randomUUID(), new Pose3dc(new Vector3d(x, 0, 0), new Quaterniond()));
    }

    /** A grid at the ship's origin: the six-int header, then one byte a cell, z fastest. */
    private static byte[] grid(int sx, int sy, int sz, int... waterCells) {
        // 24 header bytes plus sx*sy*sz cells. Math.max keeps a non-positive product from
        // shrinking the buffer below the header, so grid(1, 0, 1) is exactly 24 bytes.
        ByteBuffer grid = ByteBuffer.allocate(24 + Math.max(0, sx * sy * sz)).order(ByteOrder.LITTLE_ENDIAN);
        grid.putInt(0).putInt(0).putInt(0).putInt(sx).putInt(sy).putInt(sz);
        // Cell numbers are offsets past the header. With z fastest and sy = sz = 1, cell 1 of a
        // 2x1x1 grid is the cell at x=1.
        for (int cell : waterCells) grid.put(24 + cell, (byte) 1);
        return grid.array();
    }

    private static void send(ClientSubLevel ship, byte[] cells) {
        // Sent to self, whose UUID this client's player carries, so the client handler receives
        // it.
        PacketDistributor.sendToPlayer(self, new ShipDebugGridPacket(ship.getUniqueId(), cells));
    }

    /** The quads of each mesh drawn in one frame's stage. */
    private static List<Integer> frame(RenderLevelStageEvent.Stage stage) {
        // Cleared first so the list holds only this frame's draws.
        VertexBuffer.DRAWN_QUADS.clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new Camera(), new DeltaTracker(0.5f),
                new Matrix4f(), new Matrix4f()));
        // Copied because the next frame clears the shared list.
        return List.copyOf(VertexBuffer.DRAWN_QUADS);
    }

    @Test
    void aGridDrawsAClosedShellOfWaterCellsWithTheShipsLivePose() {
        // One water cell is drawn as a cube of 6 faces.
        send(near, grid(1, 1, 1, 0));
        assertEquals(List.of(6), frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES));

        // Two adjacent cells hide the face they share, so 2 * 6 - 2 = 10 quads are drawn.
        send(near, grid(2, 1, 1, 0, 1));
        // The pose changes after the grid has arrived, and the model-view translation still comes
        // out as (5, 0, 0). The pose is therefore read at draw time, not when the mesh is built.
        near.setPose(new Pose3dc(new Vector3d(5, 0, 0), new Quaterniond()));
        assertEquals(List.of(10), frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
        assertEquals(new Vector3f(5, 0, 0), RenderSystem.getShader().getModelView().getTranslation(new Vector3f()));
    }

    @Test
    void onlyKnownShipsWithin48BlocksAreDrawnAtTheirStageUntilTheMeshIsStale() throws Exception {
        // A UUID that no ship in the level has is never drawn.
        PacketDistributor.sendToPlayer(self, new ShipDebugGridPacket(UUID.randomUUID(), grid(1, 1, 1, 0)));
        // The far ship is 60 blocks away, beyond 48, while the near one at 2 blocks is within
        // range.
        send(far, grid(1, 1, 1, 0));
        send(near, grid(1, 1, 1, 0));
        // AFTER_SKY draws nothing, while the same meshes draw at AFTER_PARTICLES.
        assertEquals(List.of(), frame(RenderLevelStageEvent.Stage.AFTER_SKY));
        assertEquals(List.of(6), frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES));

        // Waiting 2.1 s with no new grid leaves the near ship's mesh stale, so it is no longer
        // drawn.
        Thread.sleep(2100);
        assertEquals(List.of(), frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
    }

    @Test
    void aGridWithAShortHeaderANonPositiveSizeOrTooFewCellsClearsThatShipsMesh() {
        // 20 bytes is shorter than the six-int header, a y size of 0 is non-positive, and 25 bytes
        // holds one cell where a 2x1x1 grid needs two.
        byte[][] badGrids = {new byte[20], grid(1, 0, 1), Arrays.copyOf(grid(2, 1, 1, 0, 1), 25)};
        for (byte[] bad : badGrids) {
            // A good grid is drawn first each round, so the empty frame that follows proves the
            // bad grid cleared the mesh rather than being ignored.
            send(near, grid(1, 1, 1, 0));
            assertEquals(List.of(6), frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
            send(near, bad);
            assertEquals(List.of(), frame(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
        }
    }
}
