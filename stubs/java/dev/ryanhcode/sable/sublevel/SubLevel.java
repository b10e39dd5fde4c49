package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

/** Stand-in for Sable's SubLevel: a ship, known by its UUID. */
public abstract class SubLevel {

    private final UUID uniqueId;

    protected SubLevel(UUID uniqueId) { this.uniqueId = uniqueId; }

    public UUID getUniqueId() { return uniqueId; }
}
