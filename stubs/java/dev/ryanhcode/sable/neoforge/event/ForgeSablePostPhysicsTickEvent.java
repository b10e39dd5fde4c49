package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.neoforged.bus.api.Event;

/** Stand-in for Sable's post-physics tick event: posted on NeoForge.EVENT_BUS after each physics step. */
public class ForgeSablePostPhysicsTickEvent extends Event {

    private final SubLevelPhysicsSystem physicsSystem;

    public ForgeSablePostPhysicsTickEvent(SubLevelPhysicsSystem physicsSystem) { this.physicsSystem = physicsSystem; }

    public SubLevelPhysicsSystem getPhysicsSystem() { return physicsSystem; }
}
