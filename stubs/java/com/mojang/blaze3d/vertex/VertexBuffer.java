package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Blaze3D's VertexBuffer (no GPU): keeps the uploaded mesh and records how many quads each draw drew. */
public class VertexBuffer implements AutoCloseable {

    public enum Usage { STATIC }

    /** The quads of each draw, in order, for a run or a test to read. */
    public static final List<Integer> DRAWN_QUADS = new ArrayList<>();

    private MeshData mesh;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) { this.mesh = mesh; }

    public void draw() { DRAWN_QUADS.add(mesh.vertices().size() / 4); }

    @Override
    public void close() { mesh = null; }
}
