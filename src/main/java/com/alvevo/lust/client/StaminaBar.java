package com.alvevo.lust.client;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * La barra della stamina delle ali, sopra l'hotbar. Quando la stamina cala se ne staccano delle
 * piume che cadono; si mostra solo con le ali fuori, mentre si vola o finché non è piena.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class StaminaBar {

    /**
     * Bar size in GUI pixels.
     */
    private static final int LARGA = 80;
    private static final int ALTA = 4;

    /** Dissolvenza della barra: 1 quando si vede del tutto, 0 quando è spenta. */
    private static float visibile;
    private static final CapellaMeter METER = new CapellaMeter();

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Prediction is skipped while paused, so stamina does not drift during a pause.
        if (mc.player == null || mc.isPaused()) {
            return;
        }
        // Alla frequenza del gioco, non a ogni fotogramma.
        ClientWings.prevedi(mc.player.getUUID(), mc.player.tickCount);
    }

    private StaminaBar() {
    }

    /** Si dipinge sopra l'hotbar, dopo il suo livello. */
    @SubscribeEvent
    public static void onHud(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.HOTBAR)) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        // Stamina is read on a 0–100 scale and turned into a 0–1 fill.
        float quanta = ClientWings.stamina(mc.player.getUUID()) / 100.0F;
        quanta = Mth.clamp(quanta, 0.0F, 1.0F);

        // Shown only with wings out, and then while flying or while not full.
        boolean serve = ClientWings.out(mc.player.getUUID())
                        && (quanta < 0.999F || ClientWings.inVolo(mc.player.getUUID()));
        METER.step(quanta, (prima, ora) -> {
            ThreadLocalRandom rnd = ThreadLocalRandom.current();
            // persa is the drop in fill. A drop of 0.23 sheds round(2.3) = 2 feathers, and 0.6 is
            // capped at 5. A drop of 0.02 sheds one with 30% chance.
            float persa = prima - ora;
            // Un calo netto stacca più piume (fino a cinque); un consumo lento ne stacca una ogni tanto.
            int piume = persa >= 0.1F ? Math.min(5, Math.round(persa * 10.0F))
                        : rnd.nextFloat() < persa * 15.0F ? 1 : 0;
            for (int i = 0; i < piume; i++) {
                // Feathers spread evenly over the lost span: with prima 0.8, ora 0.6 and 2
                // feathers they sit at 0.75 and 0.65.
                float livello = ora + (prima - ora) * (i + 0.5F) / piume;
                float vita = 0.6F + rnd.nextFloat() * 0.4F;
                // {x, y, rotazione, velocità verticale, vita rimasta, vita iniziale}
                METER.bits.add(new float[]{
                        LARGA * livello,
                        2.0F,
                        -10.0F + rnd.nextFloat() * 20.0F,
                        -30.0F - rnd.nextFloat() * 15.0F,
                        vita, vita
                });
            }
        });
        // vera keeps the real fill for the empty flash; quanta becomes the animated value METER
        // shows.
        float vera = quanta;
        quanta = Mth.clamp(METER.shown, 0.0F, 1.0F);

        // Steps are per frame, so fading in takes about 7 frames and fading out about 17.
        visibile = Mth.clamp(visibile + (serve ? 0.15F : -0.06F), 0.0F, 1.0F);
        if (visibile <= 0.01F) {
            return;
        }
        float a = visibile;

        GuiGraphics gfx = event.getGuiGraphics();
        int x = (gfx.guiWidth() - LARGA) / 2;
        // 48 pixels above the bottom edge, over the hotbar.
        int y = gfx.guiHeight() - 48;

        // Lo sfondo.
        CapellaStyle.gradient(gfx, x - 1, y - 1, x + LARGA + 1, y + ALTA + 1,
                CapellaStyle.alpha(0xFF281428, 0.75f * a),
                CapellaStyle.alpha(0xFF141428, 0.80f * a));

        int piena = Math.round(LARGA * quanta);
        int fantasma = Math.round(LARGA * Mth.clamp(METER.ghost, 0.0F, 1.0F));
        // Il tratto appena perso, che sbiadisce col tempo dalla perdita.
        if (fantasma > piena) {
            // At sinceLoss 0 this alpha is 0.7; at 1 it is 0.4.
            float ancora = 0.7F - 0.3F * METER.sinceLoss();
            CapellaStyle.rect(gfx, x + piena, y, x + fantasma, y + ALTA,
                    CapellaStyle.alpha(0xFFE4DCF0, ancora * a));
        }
        if (piena > 0) {
            int piuma = CapellaStyle.alpha(0xFF7864A0, a);
            int artiglio = CapellaStyle.alpha(0xFFCD73A8, a);
            CapellaStyle.quad(gfx, x, y, x, y + ALTA, x + piena, y + ALTA, x + piena, y,
                    piuma, piuma, artiglio, artiglio);

            // Il bordo in basso e il filo sul fronte della parte piena.
            CapellaStyle.rect(gfx, x, y + ALTA - 1, x + piena, y + ALTA, CapellaStyle.alpha(0xFF8E24C8, a));
            // A one-pixel line on the front edge, one pixel taller than the bar at each end.
            CapellaStyle.rect(gfx, x + piena - 1, y - 1, x + piena, y + ALTA + 1, CapellaStyle.alpha(0xFFDCB464, a));
            // Il bagliore attorno al fronte, finché dura.
            if (METER.glow > 0.0F) {
                CapellaStyle.rect(gfx, x + piena - 3, y - 2, x + piena + 1, y + ALTA + 2,
                        CapellaStyle.alpha(0xFFDCB464, 0.5F * METER.glow * a));
            }
        }
        // Le piume staccate, che sbiadiscono con la vita rimasta.
        for (float[] b : METER.bits) {
            // Alpha is the fraction of life left, b[4] over b[5].
            CapellaStyle.feather(gfx, x + b[0], y + b[1], Mth.HALF_PI + b[2] * 0.03F,
                    5.0F, 3.0F, b[4] / b[5] * a);
        }

        // Fixed end feathers: PI points the left one outward, 0 points the right one outward.
        CapellaStyle.feather(gfx, x - 1, y + ALTA / 2.0F, Mth.PI, 7.0F, 4.0F, 0.8F * a);
        CapellaStyle.feather(gfx, x + LARGA + 1, y + ALTA / 2.0F, 0.0F, 7.0F, 4.0F, 0.8F * a);

        // Esaurita: la barra lampeggia.
        if (vera <= 0.02F && mc.player.tickCount / 4 % 2 == 0) {
            CapellaStyle.rect(gfx, x, y, x + LARGA, y + ALTA, CapellaStyle.alpha(0xFF8E24C8, 0.5F * a));
        }

        // Flush now so the bar is drawn at this layer's position.
        gfx.flush();
    }

    public static void forget() {
        // Reset so the bar fades in again from nothing.
        visibile = 0;
        METER.reset();
    }
}
