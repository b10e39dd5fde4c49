package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Stand-in for FML's FMLEnvironment: the side the host runs, which the host sets before the mod starts. */
public class FMLEnvironment {
    public static Dist dist;
}
