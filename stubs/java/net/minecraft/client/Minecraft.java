package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** Stand-in for Minecraft's client: the level and player this client plays, which the host sets, and its window. */
public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    private final Window window = new Window();

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }
}
