/*
 * Keeps the latest player occlusion flags from the server in a lazily created singleton:
 * handlePlayerOcclusion overwrites all three from a packet and the getters read them back.
 */
package com.github.zalvovo.buoyancy.client;

import com.github.zalvovo.buoyancy.network.PlayerOcclusionPacket;

/**
 * Client-side state for ship buoyancy.
 * Stores the most recent occlusion data received from the server.
 */
public class BuoyancyClient {

    private static BuoyancyClient instance;

    /**
     * Volatile, so a read on another thread sees the latest value written; the three fields are
     * written one after another, not as a single unit.
     */
    private volatile boolean playerIsOccluded = false;
    private volatile boolean playerHeadInWater = false;
    private volatile boolean playerFeetInWater = false;

    public static BuoyancyClient getInstance() {
        // Created on the first call and never reset, so the flags last as long as the class.
        if (instance == null) {
            instance = new BuoyancyClient();
        }
        return instance;
    }

    public void handlePlayerOcclusion(PlayerOcclusionPacket pkt) {
        this.playerIsOccluded = pkt.isOccluded();
        this.playerHeadInWater = pkt.headInWater();
        this.playerFeetInWater = pkt.feetInWater();
    }

    public boolean isPlayerOccluded() { return playerIsOccluded; }
    public boolean isPlayerHeadInWater() { return playerHeadInWater; }
    public boolean isPlayerFeetInWater() { return playerFeetInWater; }
}
