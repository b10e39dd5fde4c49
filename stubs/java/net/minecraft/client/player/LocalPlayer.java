package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's LocalPlayer: the player this client plays, at the position the host gives it. */
public class LocalPlayer {

    private final UUID uuid;
    private final Vec3 position;

    public LocalPlayer(UUID uuid, Vec3 position) {
        this.uuid = uuid;
        this.position = position;
    }

    public UUID getUUID() { return uuid; }
    public Vec3 position() { return position; }
}
