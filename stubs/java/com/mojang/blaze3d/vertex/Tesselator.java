package com.mojang.blaze3d.vertex;

/** Stand-in for Blaze3D's Tesselator: begins a buffer of vertices. */
public class Tesselator {

    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() { return INSTANCE; }

    /**
     * The format is ignored here, while Blaze3D's builder is made for it.
     */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) { return new BufferBuilder(mode); }
}
