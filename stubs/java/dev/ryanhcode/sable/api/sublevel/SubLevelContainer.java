package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for Sable's SubLevelContainer: the ships (sub-levels) of a level, which the host adds. */
public class SubLevelContainer {

    private static final Map<ClientLevel, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final List<SubLevel> subLevels = new ArrayList<>();

    /** The host's part: gives the level its container. */
    public SubLevelContainer(ClientLevel level) { CONTAINERS.put(level, this); }

    /** Null for a level that has none. */
    public static SubLevelContainer getContainer(ClientLevel level) { return CONTAINERS.get(level); }

    public List<SubLevel> getAllSubLevels() { return subLevels; }
}
