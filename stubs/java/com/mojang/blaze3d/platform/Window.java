package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's Window: the game window handed to shaders; nothing is shown. */
public class Window {
}
