// Stand-in for Minecraft's ConfirmScreen: a question with Yes and No buttons that answer the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    public Component getMessage() { return message; }

    /**
     * Title and message are never drawn here, unlike Minecraft, which shows both above the
     * buttons.
     */
    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.yes"), b -> callback.accept(true))
                .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.no"), b -> callback.accept(false))
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { callback.accept(false); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
