package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Camera: where it is and the fluid it is in, as the host sets them each frame. */
public class Camera {

    private Vec3 position = new Vec3(0, 0, 0);
    private FogType fluidInCamera = FogType.NONE;

    /**
     * Minecraft's Camera works out its position and fluid from the entity it follows, but this
     * stub only stores what it is given.
     */
    public void setup(Vec3 position, FogType fluidInCamera) {
        this.position = position;
        this.fluidInCamera = fluidInCamera;
    }

    public Vec3 getPosition() { return position; }
    public FogType getFluidInCamera() { return fluidInCamera; }
}
