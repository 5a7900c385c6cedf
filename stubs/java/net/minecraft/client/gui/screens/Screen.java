// Stand-in for Minecraft's Screen: init at a size, keeps its widgets, forwards clicks, drags and keys to them; draws nothing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** Set by the host: whether Ctrl is held. */
    public static boolean controlDown;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<AbstractWidget> widgets() { return widgets; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }
    protected void init() {}
    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }
    protected void setInitialFocus(AbstractWidget widget) { setFocused(widget); }
    private void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    /**
     * Reads the host-set flag, unlike Minecraft, which asks the window whether a Ctrl key is held.
     */
    public static boolean hasControlDown() { return controlDown; }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : List.copyOf(widgets)) w.render(graphics, mouseX, mouseY, partialTick);
    }
    /**
     * Draws nothing, unlike Minecraft's darkened or blurred backdrop.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widgets.contains(w) ? w : null);
                return true;
            }
        }
        setFocused(null);
        return false;
    }
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    /**
     * Ignored here; Minecraft passes scrolling to the widget under the mouse.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) { // escape
            onClose();
            return true;
        }
        // Tab and arrow keys don't move focus here, unlike Minecraft.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }
    public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }
    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }
    public void removed() {}
    public boolean isPauseScreen() { return true; }
}
