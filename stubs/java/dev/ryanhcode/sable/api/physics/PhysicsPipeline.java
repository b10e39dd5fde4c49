package dev.ryanhcode.sable.api.physics;

/** Stand-in for Sable's PhysicsPipeline: the physics backend of a level. */
public interface PhysicsPipeline {
}
