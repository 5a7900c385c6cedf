/*
 * Draws a living entity in a GUI box sized from its bounding box times scala, centred on x with
 * its feet at piedi, turning to follow the mouse.
 */
package com.alvevo.lust.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;

/**
 * Il disegnino del mostro.
 */
final class Anteprima {
    private Anteprima() {
    }

    static void figura(GuiGraphics g, int x, int piedi, int scala, int mouseX, int mouseY, LivingEntity chi) {
        int alta = Math.max(1, Math.round(chi.getBbHeight() * scala));
        // The width gets 20 extra pixels, and both sizes are at least 1.
        int larga = Math.max(1, Math.round(chi.getBbWidth() * scala) + 20);
        InventoryScreen.renderEntityInInventoryFollowsMouse(g, x - larga / 2, piedi - alta, x + larga / 2, piedi, scala, 0.0F, mouseX, mouseY, chi);
    }
}
