package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for FML's ModContainer: keeps each config the mod registers, for the host to load. */
public class ModContainer {

    private final List<ModConfig> configs = new ArrayList<>();

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec));
    }

    public List<ModConfig> getConfigs() { return configs; }
}
