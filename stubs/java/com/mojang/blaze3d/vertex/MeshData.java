package com.mojang.blaze3d.vertex;

import java.util.List;

/** Stand-in for Blaze3D's MeshData: the finished vertices (x, y, z, r, g, b, a each) of a buffer. */
public record MeshData(VertexFormat.Mode mode, List<float[]> vertices) {}
