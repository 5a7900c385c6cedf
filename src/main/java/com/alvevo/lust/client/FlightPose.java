package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.alvevo.authcore.client.AnimationPass;
import com.alvevo.lust.Drago;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/**
 * La posa da volo: mentre un giocatore vola, il suo modello viene ruotato
 * attorno a un perno secondo l'assetto del volo oppure, se non c'e',
 * secondo lo sguardo e la virata.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class FlightPose {

    /** Altezza del perno di rotazione per un giocatore normale. */
    private static final float PERNO = 0.9F;

    /** Gradi di piega per ogni grado di virata in un tick. */
    private static final float PIEGA_PER_GRADO = 3.0F;

    /** Piega massima, in gradi. */
    private static final float PIEGA_MASSIMA = 60.0F;

    /** Frazione con cui la posa si avvicina al bersaglio a ogni tick. */
    private static final float RIFLESSI_POSA = 0.25F;

    /** Lo stesso, sulla piega della virata. */
    private static final float RIFLESSI_PIEGA = 0.20F;

    /**
     * Previous values are kept so rendering can interpolate by partial tick.
     */
    private static final class Stato {
        /** Quanto sta volando, 0..1: si apre e si chiude, non scatta. */
        private float volo;
        private float voloPrima;
        /** Piega della virata, in gradi. */
        private float piega;
        private float piegaPrima;
    }

    /**
     * Entries exist only for players who are flying or still settling after landing.
     */
    private static final Map<UUID, Stato> STATI = new HashMap<>();

    /** Vero mentre si ridisegna il giocatore, per non rientrare nell'evento. */
    private static boolean DENTRO;

    private FlightPose() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Di chi non c'e' piu' non serve la memoria.
        STATI.keySet().removeIf(id -> mc.level.getPlayerByUUID(id) == null);

        for (Player player : mc.level.players()) {
            final boolean vola = ClientWings.inVolo(player.getUUID());
            Stato stato = STATI.get(player.getUUID());
            if (stato == null) {
                if (!vola) {
                    continue;
                }
                // Si crea solo quando serve: chi non vola non pesa.
                stato = new Stato();
                STATI.put(player.getUUID(), stato);
            }

            stato.voloPrima = stato.volo;
            // volo eases 25% toward 1 or 0 each tick: starting from 0, it goes 0.25, 0.44, 0.58.
            stato.volo += ((vola ? 1.0F : 0.0F) - stato.volo) * RIFLESSI_POSA;

            // La virata e' quanto e' cambiata l'imbardata in questo tick.
            final float virata = Mth.wrapDegrees(player.getYRot() - player.yRotO);
            // The lean is three degrees per degree turned, capped at 60. A 10 degree turn gives
            // 30, and 25 degrees gives 60. When not flying, the target is 0.
            final float bersaglio = vola ? Mth.clamp(virata * PIEGA_PER_GRADO, -PIEGA_MASSIMA, PIEGA_MASSIMA) : 0.0F;
            stato.piegaPrima = stato.piega;
            stato.piega += (bersaglio - stato.piega) * RIFLESSI_PIEGA;

            // Di nuovo a terra del tutto: in piedi, e via dalla memoria.
            if (!vola && stato.volo < 0.001F && Math.abs(stato.piega) < 0.01F) {
                // The entry is removed only once both pose and lean have settled, so landing eases
                // back instead of snapping.
                STATI.remove(player.getUUID());
            }
        }
    }

    /**
     * HIGHEST runs this before lower-priority listeners of the event, so the cancel below comes
     * first.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // In prima persona non si tocca nulla.
        if (AnimationPass.firstPerson()) {
            return;
        }
        // The nested render below fires this event again, and DENTRO stops it from recursing.
        if (DENTRO || !(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        final Stato stato = STATI.get(player.getUUID());
        if (stato == null) {
            return;
        }

        // Chi non sta volando si lascia al disegno ordinario.
        final boolean drago = Drago.e(player);
        final float perno = drago ? 3.8500001F : PERNO;
        final float pt = event.getPartialTick();
        final float volo = Mth.lerp(pt, stato.voloPrima, stato.volo);
        // This uses the same 0.001 threshold as rifatto. The two must agree on who is redrawn.
        if (volo < 0.001F) {
            return;
        }

        // Rotazione del corpo interpolata.
        final float busto = Mth.rotLerp(pt, player.yBodyRotO, player.yBodyRot);

        // The ordinary draw is cancelled, and the player is drawn again below with this pose.
        event.setCanceled(true);
        final PoseStack pose = event.getPoseStack();
        pose.pushPose();

        // Prima sul perno, e *poi* si inclina.
        pose.translate(0.0F, perno, 0.0F);

        // Assetto vero del volo: quello del controllo locale per se', quello
        // ricevuto per gli altri.
        final var vera = player == Minecraft.getInstance().player
                ? (FlightControl.attivo() ? FlightControl.orientazione() : null)
                : ClientWings.assetto(player.getUUID(), pt);
        if (vera != null) {
            // Il giocatore normale si stende di 90 gradi; il drago no.
            final var stesa = drago ? vera : vera.rotateX((float) Math.toRadians(90.0));
            // Dalla posa in piedi verso l'assetto, quanto si vola.
            final var inPiedi = new org.joml.Quaternionf().rotationY((float) Math.toRadians(-busto));
            // This slerps from upright, facing the body yaw, toward the attitude by volo: at 0.5
            // it is halfway.
            pose.mulPose(inPiedi.slerp(stesa, volo));
        } else {
            final float piega = Mth.lerp(pt, stato.piegaPrima, stato.piega);
            // Senza assetto: inclinazione dallo sguardo.
            pose.mulPose(Axis.YP.rotationDegrees(-busto));
            // Pitch follows the view. A normal player also lies down by 90 degrees, and both are
            // scaled by volo.
            pose.mulPose(Axis.XP.rotationDegrees(volo * ((drago ? 0.0F : 90.0F) + player.getViewXRot(pt))));

            // E la piega della virata attorno all'asse del corpo.
            pose.mulPose(Axis.YP.rotationDegrees(piega * volo));
        }

        // Si annulla la rotazione del busto, che il renderer riapplica.
        pose.mulPose(Axis.YP.rotationDegrees(busto));
        // Moving back off the pivot makes every rotation above turn around the pivot height rather
        // than the feet.
        pose.translate(0.0F, -perno, 0.0F);

        // The finally clears DENTRO and pops the pose even if rendering throws, keeping the stack
        // balanced.
        DENTRO = true;
        try {
            event.getRenderer().render(player,
                    Mth.lerp(pt, player.yRotO, player.getYRot()),
                    pt, pose, event.getMultiBufferSource(), event.getPackedLight());
        } finally {
            DENTRO = false;
            pose.popPose();
        }
    }

    /** Si deve *sostituire* il disegno ordinario del giocatore, oppure lo si deve lasciare in pace. */
    public static boolean rifatto(RenderPlayerEvent.Pre event) {
        // During the nested draw the answer is false, so the inner call takes the ordinary path.
        if (DENTRO || AnimationPass.firstPerson()) {
            return false;
        }
        final Stato stato = STATI.get(event.getEntity().getUUID());
        return stato != null
                && Mth.lerp(event.getPartialTick(), stato.voloPrima, stato.volo) >= 0.001F;
    }

    /** Quanto sta volando il giocatore dietro quest'entita', 0..1. */
    public static float quantoVola(Entity entity) {
        final Stato stato = STATI.get(chi(entity));
        // Unlike the render checks, this reads volo without interpolation.
        return stato == null ? 0.0F : stato.volo;
    }

    /** Il giocatore dietro quest'entita', o l'entita' stessa. */
    public static UUID chi(Entity entity) {
        final UUID proprietario = ShapeSkin.proprietario(entity);
        // Without an owner, the entity counts as itself.
        return proprietario != null ? proprietario : entity.getUUID();
    }

    /**
     * This clears every player's state and the reentry flag, then FlightControl's state.
     */
    public static void forget() {
        STATI.clear();
        DENTRO = false;
        FlightControl.forget();
    }
}
