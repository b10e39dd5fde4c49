package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ServerLevel: the players in it, which the host adds and removes. */
public class ServerLevel {

    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> players() { return players; }
}
