package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's GlStateManager: the blend factors the renderer names. */
public class GlStateManager {

    public enum SourceFactor { ONE, SRC_ALPHA }

    public enum DestFactor { ZERO, ONE_MINUS_SRC_ALPHA }
}
