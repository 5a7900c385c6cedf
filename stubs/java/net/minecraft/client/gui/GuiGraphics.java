// Stand-in for Minecraft's GuiGraphics: a gui-sized surface with a real pose stack that draws nothing.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final int width, height;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
        // Fixed at 854x480 in this stub; the game's GuiGraphics uses the window's gui-scaled width
        // and height.
        this.width = Minecraft.WIDTH;
        this.height = Minecraft.HEIGHT;
    }
    public GuiGraphics() { this(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource()); }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() { bufferSource.endBatch(); }

    public void enableScissor(int x0, int y0, int x1, int y1) {}
    public void disableScissor() {}
    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.width(text); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.width(text); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) {}
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) {}
}
