package net.minecraft.client;

/** Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn. */
public class DeltaTracker {

    private final float partialTick;

    public DeltaTracker(float partialTick) { this.partialTick = partialTick; }

    /**
     * This stub ignores runsNormally, unlike Minecraft, where it changes the value returned.
     */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
