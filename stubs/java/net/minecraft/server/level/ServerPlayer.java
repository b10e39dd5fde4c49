package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's ServerPlayer: a position the host moves, an eye height, a UUID, and
 * the payloads this player's client received.
 */
public class ServerPlayer extends Player {

    private final float eyeHeight;
    private double x, y, z;
    private final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerPlayer(UUID uuid, float eyeHeight) {
        super(uuid);
        this.eyeHeight = eyeHeight;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /**
     * The eye height is fixed here, but in Minecraft it changes with the pose, as when crouching.
     */
    public float getEyeHeight() { return eyeHeight; }
    public List<CustomPacketPayload> received() { return received; }
}
