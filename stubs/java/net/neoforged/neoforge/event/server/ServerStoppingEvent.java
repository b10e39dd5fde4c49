package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ServerStoppingEvent: posted on NeoForge.EVENT_BUS as the server stops. */
public class ServerStoppingEvent extends Event {
}
