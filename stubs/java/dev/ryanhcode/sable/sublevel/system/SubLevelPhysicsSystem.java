package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Sable's SubLevelPhysicsSystem: a server level's physics, built by the host from the level and a pipeline. */
public class SubLevelPhysicsSystem {

    private final ServerLevel level;
    private final PhysicsPipeline pipeline;

    public SubLevelPhysicsSystem(ServerLevel level, PhysicsPipeline pipeline) {
        this.level = level;
        this.pipeline = pipeline;
    }

    public ServerLevel getLevel() { return level; }
    public PhysicsPipeline getPipeline() { return pipeline; }
}
