/*
 * While the client is reviving, cancels the vanilla player-health HUD layer before it draws and
 * paints its own heart sprites in its place. The number of heart slots comes from the player's
 * maximum health, while the filled amount comes from LifePool.displayedHalfHearts on current
 * health, not from health itself. Afterwards it raises gui.leftHeight so layers drawn later stack
 * above the hearts.
 */
package com.alvevo.lust.client;

import com.alvevo.lust.rules.LifePool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Sostituisce i cuori vanilla mentre si e' in rianimazione: i mezzi cuori pieni
 * vengono da {@link LifePool#displayedHalfHearts(float)}.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class RevivingHearts {

    private static final ResourceLocation EMPTY =
            ResourceLocation.withDefaultNamespace("hud/heart/container");
    private static final ResourceLocation FULL =
            ResourceLocation.withDefaultNamespace("hud/heart/full");
    private static final ResourceLocation HALF =
            ResourceLocation.withDefaultNamespace("hud/heart/half");

    private RevivingHearts() {
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiLayerEvent.Pre event) {
        if (!ClientLife.reviving()) {
            return;
        }
        // Solo il layer della salute viene sostituito, gli altri restano vanilla.
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Gui gui = mc.gui;
        if (mc.player == null) {
            return;
        }

        // Cancelling the Pre event stops the vanilla hearts from also drawing underneath.
        event.setCanceled(true);
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Two health points per slot, rounded up: max health 20 gives 10 slots, 7 gives (7+1)/2 =
        // 4.
        int rows = (Mth.ceil(mc.player.getMaxHealth()) + 1) / 2;
        int pieni = LifePool.displayedHalfHearts(mc.player.getHealth());
        int left = w / 2 - 91;
        int top = h - gui.leftHeight;

        for (int riga = 0; riga < rows; riga++) {
            // Ten slots per line, 8 pixels apart; each further ten moves up by 10 pixels.
            int x = left + (riga % 10) * 8;
            int y = top - (riga / 10) * 10;
            g.blitSprite(EMPTY, x, y, 9, 9);
            // Half-hearts left for this slot: with pieni = 5, slots 0 and 1 are full, slot 2 is
            // half, slot 3 stays empty.
            int mezzi = pieni - riga * 2;
            if (mezzi >= 2) {
                g.blitSprite(FULL, x, y, 9, 9);
            } else if (mezzi == 1) {
                g.blitSprite(HALF, x, y, 9, 9);
            }
        }
        // Reserves 10 pixels per started line of ten: 10 slots add 10, 11 add 20.
        gui.leftHeight += ((rows + 9) / 10) * 10;
    }
}
