package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Blaze3D's BufferBuilder: keeps the vertices given, each with its colour. */
public class BufferBuilder {

    private final VertexFormat.Mode mode;
    private final List<float[]> vertices = new ArrayList<>();

    BufferBuilder(VertexFormat.Mode mode) { this.mode = mode; }

    public BufferBuilder addVertex(float x, float y, float z) {
        vertices.add(new float[] {x, y, z, 1, 1, 1, 1});
        return this;
    }

    public BufferBuilder setColor(float r, float g, float b, float a) {
        float[] vertex = vertices.get(vertices.size() - 1);
        vertex[3] = r;
        vertex[4] = g;
        vertex[5] = b;
        vertex[6] = a;
        return this;
    }

    /** Null when no vertex was given. */
    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(mode, List.copyOf(vertices));
    }
}
