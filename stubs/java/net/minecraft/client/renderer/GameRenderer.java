package net.minecraft.client.renderer;

/** Stand-in for Minecraft's GameRenderer: the position-colour shader. */
public class GameRenderer {

    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
}
