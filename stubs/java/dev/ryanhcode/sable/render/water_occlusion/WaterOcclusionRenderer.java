package dev.ryanhcode.sable.render.water_occlusion;

/** Stand-in for Sable's WaterOcclusionRenderer: only whether it is enabled; it draws nothing. */
public class WaterOcclusionRenderer {

    private static boolean enabled;

    public static void setIsEnabled(boolean isEnabled) { enabled = isEnabled; }

    public static boolean isEnabled() { return enabled; }
}
