/*
 * Shared GUI drawing kit built on packed ARGB colour ints. Every shape helper here ends in quad,
 * which writes vertices straight into the GuiGraphics buffer source with the gui render type. This
 * is why callers flush before drawing vanilla text or widgets over a shape, as box, slider and the
 * widgets do. These shapes compose into the feathered backdrop, boxes, buttons, text fields,
 * sliders and confirm screens.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class CapellaStyle {
    public static final int NIGHT = -15461336;
    public static final int PLUM = -14150616;
    public static final int VIOLET = -14150596;
    public static final int FEATHER = -8887136;
    public static final int FEATHER_DIM = -10203016;
    public static final int GOLD = -2313116;
    public static final int BLOOD = -7461688;
    public static final int CLAW = -3312728;
    public static final int TEXT = -1778448;

    private CapellaStyle() {
    }

    /**
     * Scales the existing alpha by a, clamped to 0..255, and keeps RGB. Example: alpha 255 with a
     * 0.5 gives 128.
     */
    public static int alpha(int argb, float a) {
        int base = argb >>> 24 & 255;
        return Mth.clamp(Math.round(base * a), 0, 255) << 24 | argb & 16777215;
    }

    /**
     * Interpolates all four channels, alpha included, with t clamped to [0,1]. The unsigned shift
     * on alpha stops the sign bit from spreading.
     */
    public static int mix(int a, int b, float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        int aa = a >>> 24 & 255;
        int ar = a >> 16 & 255;
        int ag = a >> 8 & 255;
        int ab = a & 255;
        int ba = b >>> 24 & 255;
        int br = b >> 16 & 255;
        int bg = b >> 8 & 255;
        int bb = b & 255;
        return (
                Math.round(Mth.lerp(t, aa, ba)) << 24
                        | Math.round(Mth.lerp(t, ar, br)) << 16
                        | Math.round(Mth.lerp(t, ag, bg)) << 8
                        | Math.round(Mth.lerp(t, ab, bb))
        );
    }

    private static void vertex(VertexConsumer v, Matrix4f m, float x, float y, int c) {
        v.addVertex(m, x, y, 0.0F).setColor(c);
    }

    /**
     * The shoelace sum (twice the signed area) decides the winding. When it is positive the
     * vertices go out in reverse, so every quad reaches the buffer with the same winding whatever
     * order the caller used. Example: rect(0,0,10,10) passes (0,0),(0,10),(10,10),(10,0), sums to
     * -200 and keeps that order.
     */
    public static void quad(
            GuiGraphics g, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, int c1, int c2, int c3, int c4
    ) {
        Matrix4f m = g.pose().last().pose();
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        float area = x1 * y2 - x2 * y1 + (x2 * y3 - x3 * y2) + (x3 * y4 - x4 * y3) + (x4 * y1 - x1 * y4);
        if (area > 0.0F) {
            vertex(v, m, x1, y1, c1);
            vertex(v, m, x4, y4, c4);
            vertex(v, m, x3, y3, c3);
            vertex(v, m, x2, y2, c2);
        } else {
            vertex(v, m, x1, y1, c1);
            vertex(v, m, x2, y2, c2);
            vertex(v, m, x3, y3, c3);
            vertex(v, m, x4, y4, c4);
        }

    }

    public static void rect(GuiGraphics g, float x0, float y0, float x1, float y1, int c) {
        quad(g, x0, y0, x0, y1, x1, y1, x1, y0, c, c, c, c);
    }

    /**
     * The two y0 corners take top and the two y1 corners take bottom, so the gradient is vertical
     * only.
     */
    public static void gradient(GuiGraphics g, float x0, float y0, float x1, float y1, int top, int bottom) {
        quad(g, x0, y0, x0, y1, x1, y1, x1, y0, top, bottom, bottom, top);
    }

    /**
     * Offsets both ends by the unit normal times half the width. Example: (0,0)-(10,0) with width
     * 2 covers y -1 to 1. Segments shorter than 1e-4 are skipped, which avoids dividing by a zero
     * length.
     */
    public static void line(GuiGraphics g, float x0, float y0, float x1, float y1, float width, int c) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float len = Mth.sqrt(dx * dx + dy * dy);
        if (!(len < 1.0E-4F)) {
            float nx = -dy / len * width * 0.5F;
            float ny = dx / len * width * 0.5F;
            quad(g, x0 + nx, y0 + ny, x0 - nx, y0 - ny, x1 - nx, y1 - ny, x1 + nx, y1 + ny, c, c, c, c);
        }
    }

    /**
     * Top and bottom strips span the full width, while the sides are inset by 1 so translucent
     * corners are not painted twice.
     */
    public static void outline(GuiGraphics g, float x0, float y0, float x1, float y1, int c) {
        rect(g, x0, y0, x1, y0 + 1.0F, c);
        rect(g, x0, y1 - 1.0F, x1, y1, c);
        rect(g, x0, y0 + 1.0F, x0 + 1.0F, y1 - 1.0F, c);
        rect(g, x1 - 1.0F, y0 + 1.0F, x1, y1 - 1.0F, c);
    }

    /**
     * Deterministic integer mix of index and seed into [0,1]. The same inputs give the same result
     * every frame, so fringes stay still.
     */
    private static float hash(int i, int seed) {
        int h = i * 374761393 + seed * 668265263;
        h = (h ^ h >>> 13) * 1274126177;
        return ((h ^ h >>> 16) & 65535) / 65535.0F;
    }

    /**
     * Kite-shaped quad along angle, widest at 45% of length. Its root is faint (a*0.2) and its
     * body and tip use full a. A thin dark shaft runs to 85% of the length.
     */
    public static void feather(GuiGraphics g, float x, float y, float angle, float length, float width, float a) {
        float ux = Mth.cos(angle);
        float uy = Mth.sin(angle);
        float px = -uy * width * 0.5F;
        float py = ux * width * 0.5F;
        float mx = x + ux * length * 0.45F;
        float my = y + uy * length * 0.45F;
        float tx = x + ux * length;
        float ty = y + uy * length;
        int root = alpha(-15461336, a * 0.2F);
        int body = alpha(mix(-10203016, -14150596, 0.35F), a);
        int tip = alpha(-8887136, a);
        quad(g, x, y, mx + px, my + py, tx, ty, mx - px, my - py, root, body, tip, body);
        line(g, x, y, tx - ux * length * 0.15F, ty - uy * length * 0.15F, 0.8F, alpha(-15461336, a * 0.8F));
    }

    /**
     * Feathers sit every 7 px from the multiple of 7 at or below x0, so they keep fixed screen
     * positions. Example: x0 -4 starts at -7 with i -1. hash(i, seed) leans each feather by up to
     * ±0.25 rad, and hash(i, seed+3) sets its length at 65–100%. With down set, feathers point
     * toward +y.
     */
    public static void fringe(GuiGraphics g, float x0, float x1, float y, boolean down, float length, int seed, float a) {
        float step = 7.0F;
        float base = down ? (float) (Math.PI / 2) : (float) (-Math.PI / 2);

        for (float x = (float) Math.floor(x0 / step) * step; x < x1; x += step) {
            int i = Math.round(x / step);
            float lean = (hash(i, seed) - 0.5F) * 0.5F;
            float len = length * (0.65F + 0.35F * hash(i, seed + 3));
            feather(g, x, y, base + lean, len, 5.0F, a);
        }

    }

    /**
     * Polyline of about 6 px segments, at least 2, following 1.5 sine periods of amplitude 1.2.
     * Its width swells from 0.4 at the ends to 1.5 at the middle. Example: 0 to 60 gives 10
     * segments.
     */
    public static void tail(GuiGraphics g, float x0, float x1, float y, float a) {
        int n = Math.max(2, (int) ((x1 - x0) / 6.0F));
        float px = x0;
        float py = y;

        for (int i = 1; i <= n; i++) {
            float t = (float) i / n;
            float nx = Mth.lerp(t, x0, x1);
            float ny = y + Mth.sin(t * (float) (Math.PI * 2) * 1.5F) * 1.2F;
            line(g, px, py, nx, ny, 0.4F + 1.1F * Mth.sin(t * (float) Math.PI), alpha(-2313116, a));
            px = nx;
            py = ny;
        }

    }

    /**
     * Two vertical gradients meet at half height, with fringes hanging from the top edge and
     * rising from the bottom. The final flush lets the screen's own content draw over it.
     */
    public static void backdrop(GuiGraphics g, int width, int height) {
        gradient(g, 0.0F, 0.0F, width, height * 0.5F, alpha(-14150616, 0.86F), alpha(-15461336, 0.82F));
        gradient(g, 0.0F, height * 0.5F, width, height, alpha(-15461336, 0.82F), alpha(-14150596, 0.9F));
        fringe(g, -4.0F, width + 4, 0.0F, true, 14.0F, 17, 0.55F);
        fringe(g, -4.0F, width + 4, height, false, 12.0F, 29, 0.45F);
        g.flush();
    }

    /**
     * Lit adds a lower-half overlay fading in from fully transparent (colour 0) and an outline
     * that brightens on hover. Unlit boxes get an outline on hover, or else only a 1 px bottom
     * line.
     */
    public static void box(GuiGraphics g, float x0, float y0, float x1, float y1, boolean hover, boolean lit) {
        gradient(g, x0, y0, x1, y1, alpha(lit ? -14150596 : -14150616, 0.88F), alpha(-15461336, 0.92F));
        if (lit) {
            gradient(g, x0 + 1.0F, y0 + (y1 - y0) * 0.45F, x1 - 1.0F, y1 - 1.0F, 0, alpha(-7461688, 0.45F));
            outline(g, x0, y0, x1, y1, alpha(-2313116, hover ? 1.0F : 0.8F));
        } else if (hover) {
            outline(g, x0, y0, x1, y1, alpha(-8887136, 0.95F));
        } else {
            rect(g, x0 + 1.0F, y1 - 1.0F, x1 - 1.0F, y1, alpha(-10203016, 0.7F));
        }

    }

    public static Button button(Component text, Button.OnPress press, int x, int y, int w, int h, BooleanSupplier lit) {
        return new CapellaStyle.CapellaButton(x, y, w, h, text, press, lit);
    }

    /**
     * A null lit supplier means the button is never drawn lit.
     */
    public static Button button(Component text, Button.OnPress press, int x, int y, int w, int h) {
        return button(text, press, x, y, w, h, (BooleanSupplier)null);
    }

    /**
     * The text sits 4 px in and is centred vertically for 9 px text, with vanilla's own border
     * turned off. The drawn box uses the x, y, w, h passed here, not the widget's current
     * position.
     */
    public static EditBox field(Font font, int x, int y, int w, int h, Component name) {
        EditBox box = new EditBox(font, x + 4, y + (h - 8) / 2, w - 8, 9, name) {
            @Override
            public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                CapellaStyle.box(g, x, y, x + w, y + h, this.isFocused() || this.isHovered(), false);
                // Flushing first puts the box under the vanilla text rather than over it.
                g.flush();
                super.renderWidget(g, mouseX, mouseY, partialTick);
            }
        };
        box.setBordered(false);
        box.setTextColor(-1778448);
        return box;
    }

    /**
     * The knob position k maps value 0 to 1 across the box with a 4 px margin. A fill bar runs to
     * k, and an upward feather and a 1 px line mark the knob.
     */
    public static void slider(GuiGraphics g, AbstractSliderButton s, double value, boolean hover) {
        float x0 = s.getX();
        float y0 = s.getY();
        float x1 = x0 + s.getWidth();
        float y1 = y0 + s.getHeight();
        box(g, x0, y0, x1, y1, hover, false);
        float k = Mth.lerp((float)value, x0 + 4.0F, x1 - 4.0F);
        gradient(g, x0 + 1.0F, y1 - 4.0F, k, y1 - 1.0F, alpha(-7461688, 0.35F), alpha(-7461688, 0.75F));
        feather(g, k, y1 - 1.0F, (float)(-Math.PI / 2), s.getHeight() - 2, 6.0F, 1.0F);
        line(g, k, y0 + 2.0F, k, y1 - 1.0F, 1.0F, alpha(-2313116, 0.9F));
        g.flush();
        // Vertical centring assumes an 8 px glyph height.
        g.drawCenteredString(Minecraft.getInstance().font, s.getMessage(), (int)(x0 + x1) / 2, (int)y0 + (s.getHeight() - 8) / 2, -1778448);
    }

    /**
     * Vanilla confirm dialog with an empty second line, whose background is replaced by backdrop.
     */
    public static ConfirmScreen confirm(BooleanConsumer answer, Component question) {
        return new ConfirmScreen(answer, question, Component.empty()) {
            public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                CapellaStyle.backdrop(g, this.width, this.height);
            }
        };
    }

    /**
     * Drawn with box. Hover styling applies only while the button is active, and the label colour
     * is dim when inactive, otherwise chosen by the lit supplier.
     */
    private static final class CapellaButton extends Button {
        private final BooleanSupplier lit;

        CapellaButton(int x, int y, int w, int h, Component text, Button.OnPress press, BooleanSupplier lit) {
            super(x, y, w, h, text, press, DEFAULT_NARRATION);
            this.lit = lit;
        }

        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean on = this.lit != null && this.lit.getAsBoolean();
            CapellaStyle.box(g, this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, this.active && this.isHoveredOrFocused(), on);
            g.flush();
            Font font = Minecraft.getInstance().font;
            int colour = !this.active ? CapellaStyle.alpha(-10203016, 0.8F) : (on ? -2313116 : -1778448);
            g.drawCenteredString(font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, colour);
        }
    }
}
