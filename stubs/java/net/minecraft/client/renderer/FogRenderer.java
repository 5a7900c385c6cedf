// Stand-in for Minecraft's FogRenderer: fog colour setup clears to a fixed sky colour (no biomes, no
// weather). Blind by sonar, the clear colour turns black at the end (standing for the mod's BlackFogMixin).
package net.minecraft.client.renderer;

import com.alvevo.lust.client.SonarView;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount) {
        RenderSystem.clearColor(0.5F, 0.7F, 1F, 0F);
        if (SonarView.blind()) RenderSystem.clearColor(0F, 0F, 0F, 1F);
    }
}
