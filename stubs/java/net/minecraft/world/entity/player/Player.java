package net.minecraft.world.entity.player;

import java.util.UUID;

/** Stand-in for Minecraft's Player: the UUID that names it. */
public abstract class Player {

    private final UUID uuid;

    protected Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() { return uuid; }
}
