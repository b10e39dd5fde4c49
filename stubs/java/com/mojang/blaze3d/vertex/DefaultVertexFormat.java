package com.mojang.blaze3d.vertex;

/** Stand-in for Blaze3D's DefaultVertexFormat: the position-colour layout. */
public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
