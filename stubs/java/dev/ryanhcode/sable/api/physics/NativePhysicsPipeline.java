package dev.ryanhcode.sable.api.physics;

/**
 * Stand-in for Sable's native physics pipeline: it holds a scene of the native stand-in, a water
 * surface height and the sealed air pockets of ships, each a box in world coordinates, and
 * declares the scene's handle as getSceneHandle(). No physics is simulated. The native library
 * must be loaded first (the mod does that as it starts).
 */
public class NativePhysicsPipeline implements PhysicsPipeline {

    private final long sceneHandle;

    /** @param pockets minX, minY, minZ, maxX, maxY, maxZ of each sealed air pocket */
    public NativePhysicsPipeline(float waterSurfaceY, float... pockets) {
        this.sceneHandle = nativeCreateScene(waterSurfaceY, pockets);
    }

    public long getSceneHandle() { return sceneHandle; }

    /** How many occlusion checks the native side ran on this scene. */
    public int getOcclusionChecks() { return nativeGetOcclusionChecks(sceneHandle); }

    /**
     * The six values the native side last received, in its signature's order (density, gravity,
     * multiplier, air coefficient, quadratic drag as 1 or 0, drag); null before the first.
     */
    public static native float[] getBuoyancyConfig();

    private static native long nativeCreateScene(float waterSurfaceY, float[] pockets);
    private static native int nativeGetOcclusionChecks(long sceneHandle);
}
