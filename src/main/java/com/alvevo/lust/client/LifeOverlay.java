/*
 * Adds a vertical life gauge to the HUD. onRegister adds a GUI layer drawn above all others and
 * reserves a side-bar slot of width WIDTH. Each frame, draw checks visibility, asks SideBars for
 * the slot's right edge and feeds the current life fraction to a shared CapellaMeter. It then
 * paints the background, the lost-life ghost band, the fill, the droplets held in the meter's bits
 * and the vertical label, reading the meter's shown, ghost, glow and sinceLoss values. lives
 * formats life points as a number of lives.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.alvevo.authcore.client.SideBars;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Barra laterale della vita: un bicchiere riempito in proporzione ai punti
 * correnti, con goccioline alle perdite e un'etichetta verticale.
 * Visibile solo quando ClientLife è attivo.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LifeOverlay {

    private static final int WIDTH = 9;
    private static final int HEIGHT = 92;
    private static final String SIDE_BAR = "reauthlust:life";
    private static final int LABEL_GAP = 3;
    /**
     * Vertical step in pixels between label letters.
     */
    private static final int LETTER = 9;

    private static final int TEXT = 0xFF7864A0;

    private static final CapellaMeter METER = new CapellaMeter();

    private LifeOverlay() {
    }

    @SubscribeEvent
    public static void onRegister(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("reauthlust", "life"),
                LifeOverlay::draw);
        // The same id and width must be used in draw's SideBars.right call so the bar lands in the
        // slot reserved here.
        SideBars.register(SIDE_BAR, WIDTH, ClientLife::active);
    }

    private static void draw(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();

        if (!ClientLife.active() || mc.options.hideGui || SideBars.hidden()) {
            return;
        }

        int right = SideBars.right(SIDE_BAR, width);
        int x = right - WIDTH;
        // Centres the gauge vertically; integer division can shift it up by a pixel.
        int top = height / 2 - HEIGHT / 2;
        int bottom = top + HEIGHT;

        RenderSystem.enableBlend();
        // bicchiere: gradiente scuro + bordo
        CapellaStyle.gradient(graphics, x, top, x + WIDTH, bottom,
                CapellaStyle.alpha(0xFF281428, 0.60F), CapellaStyle.alpha(0xFF141428, 0.75F));
        CapellaStyle.outline(graphics, x, top, x + WIDTH, bottom,
                CapellaStyle.alpha(0xFF645078, 0.50F));
        // a ogni calo del livello cadono goccioline dal tratto perso
        METER.step(Mth.clamp(ClientLife.points() / ClientLife.max(), 0F, 1F), (prima, ora) -> {
            ThreadLocalRandom rnd = ThreadLocalRandom.current();
            // più goccioline quanto più grande è la perdita, al massimo 9
            int gocce = Math.min(9, 2 + Math.round((prima - ora) * 30F));
            for (int i = 0; i < gocce; i++) {
                // Droplets sit at the centres of equal slices of the lost band, from the new level
                // up to the old one.
                float livello = ora + (prima - ora) * (i + 0.5F) / gocce;
                float vita = 0.7F + rnd.nextFloat() * 0.5F;
                // Indices 0 and 1 are offsets from the gauge's top-left. Indices 4 and 5 start
                // equal, and their ratio sets the droplet's alpha in the loop below.
                METER.bits.add(new float[]{rnd.nextFloat() * WIDTH,
                        HEIGHT * (1F - livello),
                        -8F - rnd.nextFloat() * 18F,
                        -12F + rnd.nextFloat() * 14F,
                        vita, vita});
            }
        });
        // Fill height in pixels; for example, shown 0.5 gives 46 of 92.
        int filled = Math.round(HEIGHT * Mth.clamp(METER.shown, 0F, 1F));
        // parte appena persa, ancora mostrata in chiaro
        int ghostFilled = Math.round(HEIGHT * Mth.clamp(METER.ghost, 0F, 1F));
        // The ghost band shows only while ghost is above shown, and its alpha drops from 0.70 by
        // 0.30 times sinceLoss.
        if (ghostFilled > filled) {
            CapellaStyle.rect(graphics, x, bottom - ghostFilled, x + WIDTH, bottom - filled,
                    CapellaStyle.alpha(0xFFE4DCF0, 0.70F - 0.30F * METER.sinceLoss()));
        }
        if (filled > 0) {
            CapellaStyle.gradient(graphics, x, bottom - filled, x + WIDTH, bottom,
                    0xFFCD73A8, 0xFF8E24C8);
            // Highlights the top 6 pixels of the fill, clipped to the bottom edge for short fills.
            if (METER.glow > 0F) {
                CapellaStyle.gradient(graphics, x, bottom - filled, x + WIDTH,
                        Math.min(bottom, bottom - filled + 6),
                        CapellaStyle.alpha(0xFFE4DCF0, 0.55F * METER.glow), 0);
            }
            // linea di superficie
            CapellaStyle.rect(graphics, x, bottom - filled, x + WIDTH, bottom - filled + 1, 0xFFDCB464);
        }
        for (float[] b : METER.bits) {
            CapellaStyle.rect(graphics, x + b[0], top + b[1],
                    x + b[0] + 1.5F, top + b[1] + 2.5F,
                    CapellaStyle.alpha(0xFF8E24C8, b[4] / b[5]));
        }
        // bordo inferiore
        CapellaStyle.rect(graphics, x, bottom - 1, x + WIDTH, bottom, 0xFF8E24C8);
        CapellaStyle.feather(graphics, x + WIDTH / 2F, top, (float) -Math.PI / 2, 8, 5, 0.8F);

        // Flushes the queued shapes while blending is still on, before text drawing starts.
        graphics.flush();

        // etichetta verticale, una lettera per riga
        String name = Component.translatable("reauthlust.hud.life").getString();
        // Centres the column of letters. A name longer than 10 letters starts above the gauge top.
        int lettersTop = top + (HEIGHT - name.length() * LETTER) / 2;
        for (int i = 0; i < name.length(); i++) {
            String letter = String.valueOf(name.charAt(i));
            // Each letter is right-aligned LABEL_GAP pixels left of the gauge.
            graphics.drawString(mc.font, letter,
                    x - LABEL_GAP - mc.font.width(letter),
                    lettersTop + i * LETTER, TEXT, false);
        }
        RenderSystem.disableBlend();
    }

    /**
     * Vite (20 punti l'una) troncate a due decimali, senza zeri finali.
     */
    static String lives(float points) {
        // Building from Float.toString avoids the float's long binary expansion. Dividing with
        // RoundingMode.DOWN truncates toward zero: 37.5 gives 1.875, which becomes 1.87. NaN or
        // infinite points make the constructor throw NumberFormatException.
        BigDecimal value = new BigDecimal(Float.toString(points))
                .divide(BigDecimal.valueOf(20), 2, RoundingMode.DOWN);
        // toPlainString avoids exponent form after stripping zeros: 200 points give 10.00, which
        // strips to 1E+1 and prints as "10".
        return value.stripTrailingZeros().toPlainString();
    }
}
