// Stand-in for Minecraft's EditBox: keeps its text (capped at the max length) and tells its responder of changes.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    public void setMaxLength(int max) {
        maxLength = max;
        if (value.length() > max) setValue(value);
    }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setHint(Component hint) { this.hint = hint; }

    @Override public void onClick(double mx, double my) { setFocused(true); }
    @Override public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || c < ' ') return false;
        // Appends only at the end, as there is no cursor here; Minecraft inserts at the cursor.
        setValue(value + c);
        return true;
    }
    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only backspace is handled; Minecraft also handles delete, arrows and selection
        // shortcuts.
        if (!isFocused() || key != 259 || value.isEmpty()) return false; // backspace
        setValue(value.substring(0, value.length() - 1));
        return true;
    }
    @Override public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
