/*
 * Turns per-ship grids of submerged cells, sent by the server, into translucent blue meshes drawn
 * on the client. onShipDebugGrid stores each packet, together with the ship's render pose at that
 * moment, in the pending map. On each AFTER_PARTICLES stage, rebuildDirtyBuffers turns pending
 * grids into GPU vertex buffers in ship-local coordinates, then renderDebug draws each cached
 * buffer through the ship's interpolated pose. Both maps are concurrent and shared by the packet
 * and render paths. A buffer not rebuilt within EXPIRE_MS is freed on the next draw.
 */
package com.github.zalvovo.buoyancy.client;

import com.github.zalvovo.buoyancy.network.ShipDebugGridPacket;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Vector3d;

/**
 * Renders Minecraft-style blue water for the buoyancy simulation grid.
 *
 * A "block" is a submerged cell (displaced volume). For every
 * ship-local axis direction (±X, ±Y, ±Z), a face quad is emitted
 * whenever the neighbouring cell in that direction is dry (or lies
 * outside the bounding box). This gives a closed shell with interior
 * faces culled.
 */
public final class BuoyancyDebugRenderer {

    private BuoyancyDebugRenderer() {}

    // ── Buffer management ────────────────────────────────────────────────────────

    private static final class EntryBuffers {
        /**
         * GPU buffer owned by this entry; null when no mesh was built or after close().
         */
        VertexBuffer buf;
        /**
         * Wall-clock time of the last rebuild, compared with EXPIRE_MS in renderDebug.
         */
        long updatedAt;
        void close() {
            if (buf != null) { buf.close(); buf = null; }
        }
    }

    /**
     * A received grid plus the ship's render pose when it arrived; the pose is used only for
     * distance culling during the build.
     */
    private record Pending(byte[] cells, Matrix4d toWorld) {}

    private static final Map<UUID, EntryBuffers> bufferCache = new ConcurrentHashMap<>();
    /**
     * Keyed by ship id, so a newer packet for the same ship replaces an older one that has not yet
     * been built; only the newest grid is meshed.
     */
    private static final Map<UUID, Pending>      pending     = new ConcurrentHashMap<>();

    /**
     * A buffer whose last rebuild is older than this many milliseconds is closed and removed
     * during drawing, so a ship's mesh disappears once its packets stop arriving.
     */
    private static final long EXPIRE_MS = 2000;

    // ── Geometry and visibility ─────────────────────────────────────────────────

    private static final float  EPS       = 1f / 64f;    // face inset/outset per cell
    private static final double RADIUS_SQ = 48.0 * 48.0; // cull radius around the player (48 blocks)

    // ── Colour ──────────────────────────────────────────────────────────────────

    private static final float WATER_R = 0.20f;
    private static final float WATER_G = 0.40f;
    private static final float WATER_B = 1.00f;
    /**
     * Alpha below 1 makes the shell see-through under the blend mode set in renderDebug.
     */
    private static final float WATER_A = 0.45f;

    // ── Public API ────────────────────────────────────────────────────────────────

    public static void onShipDebugGrid(ShipDebugGridPacket pkt) {
        // A packet is kept only if its ship is currently among the client level's sub-levels;
        // otherwise it is dropped and no mesh is queued.
        Matrix4d toWorld = null;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            SubLevelContainer container = SubLevelContainer.getContainer(mc.level);
            if (container != null) {
                for (SubLevel sl : container.getAllSubLevels()) {
                    if (sl instanceof ClientSubLevel csl && csl.getUniqueId().equals(pkt.shipId())) {
                        toWorld = csl.renderPose().bakeIntoMatrix(new Matrix4d());
                        break;
                    }
                }
            }
        }
        if (toWorld != null) pending.put(pkt.shipId(), new Pending(pkt.cells(), toWorld));
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Rebuilding happens here, inside the render event, because creating and uploading vertex
        // buffers needs the render thread's GL context.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        rebuildDirtyBuffers();
        renderDebug(event);
    }

    // ── Mesh building ────────────────────────────────────────────────────────────

    private static void rebuildDirtyBuffers() {
        if (pending.isEmpty()) return;

        Vec3 playerPos = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.position()
                : null;

        for (Map.Entry<UUID, Pending> e : pending.entrySet()) {
            EntryBuffers eb = bufferCache.computeIfAbsent(e.getKey(), k -> new EntryBuffers());
            // The old buffer is freed before the new grid is checked, so a grid that fails the
            // checks below leaves this ship without a mesh until a valid one arrives.
            eb.close();

            Pending p = e.getValue();
            byte[] cells = p.cells();
            if (cells.length < 24) continue;

            // The header is six little-endian ints (grid origin minX, minY, minZ, then sizes sx,
            // sy, sz), followed by one byte per cell. For sx=2, sy=3, sz=4, n is 24, so the array
            // must hold at least 48 bytes.
            int minX = readInt(cells,  0), minY = readInt(cells,  4), minZ = readInt(cells,  8);
            int sx   = readInt(cells, 12), sy   = readInt(cells, 16), sz   = readInt(cells, 20);
            // Widened to long before multiplying, so a large product cannot wrap around before the
            // length check.
            long n   = (long) sx * sy * sz;
            if (sx <= 0 || sy <= 0 || sz <= 0 || cells.length < 24 + n) continue;

            eb.buf = buildQuadBuffer(cells, minX, minY, minZ, sx, sy, sz, p.toWorld(), playerPos);
            eb.updatedAt = System.currentTimeMillis();
        }
        // Cleared after the loop, so each queued grid is built only once.
        pending.clear();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    /** Returns true if grid cell (x,y,z) is water relative to the local bbox. */
    private static boolean isWater(byte[] cells, int sx, int sy, int sz, int x, int y, int z) {
        // Cells outside the box count as dry, which is what makes faces appear on the grid
        // boundary.
        if (x < 0 || x >= sx || y < 0 || y >= sy || z < 0 || z >= sz) return false;
        // Cells are stored x-major, then y, then z: with sy=3 and sz=4, cell (1,2,3) sits at 24 +
        // (1*3+2)*4+3 = 47.
        return cells[24 + (x * sy + y) * sz + z] != 0;
    }

    /** Neighbour offsets {dx, dy, dz, axis, side} for the six faces. */
    private static final int[][] FACE_DIRS = {
            // neighbour,  axis, positive?
            { 0, -1,  0,   1,  0 },  // −Y  (bottom)
            { 0,  1,  0,   1,  1 },  // +Y  (top)
            { 0,  0, -1,   2,  0 },  // −Z  (back)
            { 0,  0,  1,   2,  1 },  // +Z  (front)
            {-1,  0,  0,   0,  0 },  // −X  (west)
            { 1,  0,  0,   0,  1 },  // +X  (east)
    };

    /**
     * Visits every cell and skips dry ones and those whose centre lies more than 48 blocks from
     * the player. For each remaining cell it adds a face toward every dry neighbour. Vertices stay
     * in ship-local block coordinates; the world transform is applied at draw time, and
     * cullTransform serves only the distance test. A null playerPos disables culling.
     */
    private static VertexBuffer buildQuadBuffer(byte[] cells, int minX, int minY, int minZ, int sx, int sy, int sz, Matrix4d cullTransform, Vec3 playerPos) {
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Vector3d tmp = new Vector3d();

        for (int lx = 0; lx < sx; lx++) {
            for (int ly = 0; ly < sy; ly++) {
                for (int lz = 0; lz < sz; lz++) {
                    if (!isWater(cells, sx, sy, sz, lx, ly, lz)) continue;

                    // Player-distance cull: skip cells outside RADIUS_SQ.
                    if (playerPos != null) {
                        // The cell centre is origin plus index plus 0.5, mapped through the pose
                        // captured when the packet arrived, so culling reflects that moment rather
                        // than the current frame.
                        cullTransform.transformPosition(
                                minX + lx + 0.5, minY + ly + 0.5, minZ + lz + 0.5, tmp);
                        if (tmp.distanceSquared(playerPos.x, playerPos.y, playerPos.z) > RADIUS_SQ)
                            continue;
                    }

                    for (int[] fd : FACE_DIRS) {
                        if (!isWater(cells, sx, sy, sz, lx + fd[0], ly + fd[1], lz + fd[2])) {
                            // The corner passed is the cell's low corner minus EPS; for a cell at
                            // x=3 that is 2.984375.
                            addFace(bb, minX + lx - EPS, minY + ly - EPS, minZ + lz - EPS, fd[3], fd[4]);
                        }
                    }
                }
            }
        }

        MeshData mesh = bb.build();
        // No mesh comes back when nothing was added, for example when all cells are dry or culled;
        // the entry then keeps a null buffer and is skipped when drawing.
        if (mesh == null) return null;

        // STATIC usage fits a mesh that is replaced whole by the next packet rather than edited in
        // place.
        VertexBuffer vb = new VertexBuffer(VertexBuffer.Usage.STATIC);
        vb.bind();
        vb.upload(mesh);
        VertexBuffer.unbind();
        return vb;
    }

    /**
     * Emits one quad (4 vertices) for the face perpendicular to {@code axis}
     * at the low or high side depending on {@code side} (0 = low, 1 = high).
     * Corners are expanded by EPS so adjacent cell faces merge into a
     * watertight shell.
     */
    private static void addFace(BufferBuilder bb, float x0, float y0, float z0,
                                int axis, int side) {
        // For a cell at x=3, x0=2.984375 gives x1=4.015625, so the faces of neighbouring cells
        // overlap by EPS.
        float x1 = x0 + 1 + 2 * EPS, y1 = y0 + 1 + 2 * EPS, z1 = z0 + 1 + 2 * EPS;
        // side picks which of the two coordinates on the face's own axis is used; the other two
        // axes span the full expanded cell.
        float fx = (side == 0) ? x0 : x1;
        float fy = (side == 0) ? y0 : y1;
        float fz = (side == 0) ? z0 : z1;
        switch (axis) {
            case 0 -> quad(bb, fx, y0, z0, fx, y0, z1, fx, y1, z1, fx, y1, z0);
            case 1 -> quad(bb, x0, fy, z0, x1, fy, z0, x1, fy, z1, x0, fy, z1);
            default -> quad(bb, x0, y0, fz, x1, y0, fz, x1, y1, fz, x0, y1, fz);
        }
    }

    private static void quad(BufferBuilder bb,
                              float ax, float ay, float az,
                              float bx, float by, float bz,
                              float cx, float cy, float cz,
                              float dx, float dy, float dz) {
        bb.addVertex(ax, ay, az).setColor(WATER_R, WATER_G, WATER_B, WATER_A);
        bb.addVertex(bx, by, bz).setColor(WATER_R, WATER_G, WATER_B, WATER_A);
        bb.addVertex(cx, cy, cz).setColor(WATER_R, WATER_G, WATER_B, WATER_A);
        bb.addVertex(dx, dy, dz).setColor(WATER_R, WATER_G, WATER_B, WATER_A);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────────

    private static void drawBuffer(VertexBuffer vb, Matrix4f mv, Matrix4f proj, ShaderInstance shader) {
        if (vb == null) return;
        // Matrices and standard uniforms are set before each buffer, because each ship has its own
        // model-view matrix.
        shader.setDefaultUniforms(VertexFormat.Mode.QUADS, mv, proj,
                Minecraft.getInstance().getWindow());
        shader.apply();
        vb.bind();
        vb.draw();
        VertexBuffer.unbind();
    }

    private static void renderDebug(RenderLevelStageEvent event) {
        if (bufferCache.isEmpty()) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;

        // Ships are indexed by id once per frame, so each cached buffer can find its current
        // sub-level without rescanning the container.
        Map<UUID, ClientSubLevel> subLevels = new HashMap<>();
        for (SubLevel sl : container.getAllSubLevels()) {
            if (sl instanceof ClientSubLevel csl) subLevels.put(csl.getUniqueId(), csl);
        }

        Vec3   cam  = event.getCamera().getPosition();
        // The partial tick lets renderPose interpolate between ticks, so the mesh follows the
        // ship's drawn position.
        float  pt   = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Matrix4f proj = event.getProjectionMatrix();

        RenderSystem.enableBlend();
        // Colour uses normal alpha blending, and the written alpha is the source alpha unchanged.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // Culling is off, so faces show from both sides whatever their winding.
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        // Translucent faces: depth-tested but not written to the depth buffer.
        RenderSystem.depthMask(false);

        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) {
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<UUID, EntryBuffers>> it = bufferCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, EntryBuffers> e = it.next();
                EntryBuffers eb = e.getValue();
                if (eb.buf == null) continue;

                if (now - eb.updatedAt > EXPIRE_MS) { eb.close(); it.remove(); continue; }

                ClientSubLevel subLevel = subLevels.get(e.getKey());
                // A buffer whose ship is not in the current level is kept but not drawn until it
                // expires.
                if (subLevel == null) continue;

                Pose3dc pose = subLevel.renderPose(pt);
                // Starts from the frame's rotation only, then subtracts the camera position and
                // applies the ship pose, which takes ship-local vertices into camera-relative
                // space.
                Matrix4f modelView = new Matrix4f(event.getModelViewMatrix()).setTranslation(0, 0, 0);
                modelView.translate((float)-cam.x, (float)-cam.y, (float)-cam.z);
                modelView.mul(new Matrix4f(pose.bakeIntoMatrix(new Matrix4d())));
                // A ship whose pose gives NaN or infinite values is not drawn this frame.
                if (!modelView.isFinite()) continue;

                drawBuffer(eb.buf, modelView, proj, shader);
            }
        }

        // Restores the depth writing, face culling and blending that were changed above.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    // ── Utilities ─────────────────────────────────────────────────────────────────

    private static int readInt(byte[] b, int off) {
        // Little-endian: the bytes 0x10 0x00 0x00 0x00 give 16, and 0xFF in all four give -1.
        return (b[off] & 0xFF) | ((b[off+1] & 0xFF) << 8)
                | ((b[off+2] & 0xFF) << 16) | ((b[off+3] & 0xFF) << 24);
    }
}
