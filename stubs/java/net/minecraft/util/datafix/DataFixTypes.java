package net.minecraft.util.datafix;

/** Stand-in for Minecraft's DataFixTypes: which datafixer a saved file runs through; none here. */
public enum DataFixTypes {
}
