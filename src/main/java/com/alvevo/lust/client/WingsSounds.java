/*
 * Runs once per client tick to add flight sounds. For each player in flight, a phase counter
 * advances, and a dragon-flap sound plays each time it passes the flight animation's cycle length.
 * For the local player in flight, it keeps one looping elytra wind sound. Per-player phases live
 * in FASE and are dropped when that player stops flying. The single Vento instance changes its own
 * volume and pitch every tick, and stops itself when flight ends.
 */
package com.alvevo.lust.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Suoni locali del volo, client-side: il battito d'ali di chi vola e il vento per il giocatore locale. */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class WingsSounds {

    /** Fase di ogni giocatore nel suo battito: parte quasi a fine ciclo, così il primo battito arriva presto. */
    private static final Map<UUID, Float> FASE = new HashMap<>();

    private static Vento vento;

    private WingsSounds() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) return;

        WingsAnimations.Anim volo = WingsAnimations.get("flight");
        // Without a usable flight clip, the beat cycle falls back to 0.8 seconds.
        float ciclo = volo == null || volo.length() <= 0 ? 0.8F : volo.length();

        for (AbstractClientPlayer p : mc.level.players()) {
            UUID id = p.getUUID();
            if (!ClientWings.inVolo(id)) {
                FASE.remove(id);
                continue;
            }
            // Each tick is 0.05 s of animation time, scaled by battito and by 1.6 while boosting.
            // For example, 1.5 with boost gives 0.12 per tick, so a flap comes about every 6.7
            // ticks with a 0.8 cycle.
            float passo = 0.05F * WingsSkin.battito * (ClientWings.boost(id) ? 1.6F : 1.0F);
            // A new flyer starts at 90% of the cycle: at battito 1.5 that is 0.72 + 0.075 = 0.795,
            // so the first flap comes on the second tick.
            float f = FASE.getOrDefault(id, ciclo * 0.9F) + passo;
            if (f >= ciclo) {
                // Subtracting the cycle rather than zeroing keeps the leftover, so the beat does
                // not drift.
                f -= ciclo;
                mc.level.playLocalSound(p.getX(), p.getY() + 1.0, p.getZ(), SoundEvents.ENDER_DRAGON_FLAP,
                        SoundSource.PLAYERS, 0.55F, 1.35F + p.getRandom().nextFloat() * 0.15F, false);
            }
            FASE.put(id, f);
        }

        LocalPlayer io = mc.player;
        if (io != null && ClientWings.inVolo(io.getUUID())
                && (vento == null || vento.isStopped() || !mc.getSoundManager().isActive(vento))) {
            vento = new Vento(io);
            mc.getSoundManager().play(vento);
        }
    }

    private static final class Vento extends AbstractTickableSoundInstance {
        private final LocalPlayer io;
        /**
         * Boost hold counter, 0 to 36.
         */
        private int tenuto;

        Vento(LocalPlayer io) {
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.io = io;
            this.looping = true;
            this.delay = 0;
            this.volume = 0.05F;
            // Relative means positioned against the listener, so the wind follows the local
            // player.
            this.relative = true;
        }

        @Override
        public void tick() {
            if (io.isRemoved() || !ClientWings.inVolo(io.getUUID())) { stop(); return; }
            // Rises 1 per boosted tick and falls 3 otherwise, so it fills in 36 ticks and empties
            // in 12.
            tenuto = ClientWings.boost(io.getUUID()) ? Math.min(36, tenuto + 1) : Math.max(0, tenuto - 3);
            float q = tenuto / 36.0F;
            float velocita = (float) io.getDeltaMovement().length();
            // Speed up to 0.6 gives silence, and 1.6 or more gives full strength.
            float forte = Mth.clamp((velocita - 0.6F) / 1.0F, 0.0F, 1.0F);
            // At full speed and full boost the volume reaches 1.2. At full speed without boost it
            // is 0.4.
            volume = Mth.clamp(forte * (0.4F + q * 0.8F), 0.0F, 1.2F);
            // Pitch ranges from 0.8 when slow and unboosted to 1.4 when fast and fully boosted.
            pitch = 0.8F + forte * 0.2F + q * 0.4F;
        }
    }
}
