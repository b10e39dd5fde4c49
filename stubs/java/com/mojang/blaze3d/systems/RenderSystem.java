package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Stand-in for Blaze3D's RenderSystem (no GPU): keeps the render state it is given. */
public class RenderSystem {

    public static boolean blend, cull = true, depthTest, depthMask = true;
    private static ShaderInstance shader;

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void enableDepthTest() { depthTest = true; }
    public static void depthMask(boolean write) { depthMask = write; }

    /**
     * In this stub the blend factors are ignored, unlike Blaze3D, which sets them as the GL blend
     * function.
     */
    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
}
