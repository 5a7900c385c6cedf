// Stand-in for Minecraft's RenderSystem: the clear colour is kept; every other render state call does
// nothing (nothing is drawn).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    static final float[] clear = new float[4];

    private RenderSystem() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void disableCull() {}
    public static void depthMask(boolean mask) {}
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {}
    public static void clearColor(float r, float g, float b, float a) {
        clear[0] = r; clear[1] = g; clear[2] = b; clear[3] = a;
    }
    public static void setShader(Supplier<ShaderInstance> shader) {}
}
