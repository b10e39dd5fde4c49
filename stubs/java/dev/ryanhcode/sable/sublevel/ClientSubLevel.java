package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

/** Stand-in for Sable's ClientSubLevel: a ship on the client, at the pose the host last set (no interpolation). */
public class ClientSubLevel extends SubLevel {

    private Pose3dc pose;

    public ClientSubLevel(UUID uniqueId, Pose3dc pose) {
        super(uniqueId);
        this.pose = pose;
    }

    public void setPose(Pose3dc pose) { this.pose = pose; }

    public Pose3dc renderPose() { return pose; }

    public Pose3dc renderPose(float partialTick) { return pose; }
}
