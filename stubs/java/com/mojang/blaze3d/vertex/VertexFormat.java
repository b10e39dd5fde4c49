package com.mojang.blaze3d.vertex;

/** Stand-in for Blaze3D's VertexFormat: a vertex layout, and how vertices make primitives. */
public class VertexFormat {

    public enum Mode { QUADS }
}
