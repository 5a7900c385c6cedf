// Stand-in for Minecraft's FogRenderer: fog colour setup, which does nothing here.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount) {}
}
