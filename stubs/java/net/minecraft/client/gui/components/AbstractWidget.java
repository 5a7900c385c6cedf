// Stand-in for Minecraft's AbstractWidget: a rectangle with a message that takes clicks; draws nothing itself.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int width, height;
    private int x, y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    /**
     * Hover is tracked, but the stored tooltip is never shown here, unlike Minecraft, which shows
     * it on hover.
     */
    public final void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }
    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public int getX() { return x; }
    public int getY() { return y; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isHovered() { return isHovered; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }
    public boolean isActive() { return visible && active; }

    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || !isActive() || !isMouseOver(mx, my)) return false;
        // No click sound plays before onClick here, unlike Minecraft.
        onClick(mx, my);
        return true;
    }
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button != 0 || !isActive()) return false;
        onDrag(mx, my, dx, dy);
        return true;
    }
    public void onClick(double mx, double my) {}
    protected void onDrag(double mx, double my, double dx, double dy) {}
    public boolean keyPressed(int key, int scanCode, int modifiers) { return false; }
    public boolean charTyped(char c, int modifiers) { return false; }
}
