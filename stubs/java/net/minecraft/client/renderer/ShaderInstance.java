package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's ShaderInstance (no GPU): keeps the model-view matrix of the last draw it was set up for. */
public class ShaderInstance {

    private final Matrix4f modelView = new Matrix4f();

    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        this.modelView.set(modelView);
    }

    /**
     * This stub does nothing here, whereas Minecraft's apply binds the shader and uploads its
     * uniforms.
     */
    public void apply() {
    }

    public Matrix4f getModelView() { return modelView; }
}
