package net.minecraft.world.level.material;

/** Stand-in for Minecraft's FogType: the fluid fog a camera is in. */
public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
