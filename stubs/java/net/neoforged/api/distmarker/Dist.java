package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's Dist: a physical client or a dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
