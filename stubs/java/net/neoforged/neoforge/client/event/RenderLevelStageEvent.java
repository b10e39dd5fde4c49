package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

/** Stand-in for NeoForge's RenderLevelStageEvent: posted on NeoForge.EVENT_BUS at each stage of a frame. */
public class RenderLevelStageEvent extends Event {

    /**
     * Only two stages exist here, as enum constants; NeoForge's Stage is a class that holds many
     * more stages.
     */
    public enum Stage { AFTER_SKY, AFTER_PARTICLES }

    private final Stage stage;
    private final Camera camera;
    private final DeltaTracker partialTick;
    private final Matrix4f modelViewMatrix;
    private final Matrix4f projectionMatrix;

    public RenderLevelStageEvent(Stage stage, Camera camera, DeltaTracker partialTick,
                                 Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        this.stage = stage;
        this.camera = camera;
        this.partialTick = partialTick;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    public Stage getStage() { return stage; }
    public Camera getCamera() { return camera; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }
    public Matrix4f getProjectionMatrix() { return projectionMatrix; }
}
