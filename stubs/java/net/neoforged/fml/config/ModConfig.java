package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for FML's ModConfig: a registered spec and the side that owns it. */
public class ModConfig {

    /**
     * NeoForge's Type also has COMMON and more, but only these two exist here.
     */
    public enum Type { CLIENT, SERVER }

    private final Type type;
    private final ModConfigSpec spec;

    public ModConfig(Type type, ModConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
}
