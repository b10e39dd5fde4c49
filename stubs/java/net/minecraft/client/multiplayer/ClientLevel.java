package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's ClientLevel: the level the client shows; Sable keeps its ships per level. */
public class ClientLevel {
}
