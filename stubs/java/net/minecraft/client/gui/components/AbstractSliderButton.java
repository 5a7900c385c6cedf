// Stand-in for Minecraft's AbstractSliderButton: a 0..1 value set by clicking or dragging along the track.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    /**
     * Draws nothing, and with no keyPressed override the arrow keys don't move it, unlike
     * Minecraft's slider.
     */
    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    @Override public void onClick(double mx, double my) { setValueFromMouse(mx); }
    @Override protected void onDrag(double mx, double my, double dx, double dy) { setValueFromMouse(mx); }

    private void setValueFromMouse(double mx) { setValue((mx - (getX() + 4)) / (double) (width - 8)); }

    private void setValue(double next) {
        double before = value;
        value = Math.max(0.0, Math.min(1.0, next));
        if (before != value) applyValue();
        updateMessage();
    }
}
