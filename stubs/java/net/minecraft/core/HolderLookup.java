package net.minecraft.core;

/** Stand-in for Minecraft's HolderLookup: the registries handed to saved data. */
public interface HolderLookup {

    interface Provider {
    }
}
