package com.alvevo.lust.client;

import com.alvevo.lust.Drago;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * A terra il corpo del drago non segue subito la camera: ruota di pochi
 * gradi alla volta e i tasti spingono nella direzione del corpo.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class DragoMovimento {

    /** Gradi massimi di cui il corpo ruota per ogni input. */
    private static final float VIRATA = 4.0F;
    /** Frazione con cui la spinta si avvicina a quella voluta. */
    private static final float INERZIA = 0.11F;

    /** Frazione della spinta quando si va indietro. */
    private static final float INDIETRO = 0.4F;

    /**
     * NaN marks "no state yet". Every input update while inactive resets it.
     */
    private static float corpo = Float.NaN;
    private static float fine = Float.NaN;
    private static float spinta;

    private DragoMovimento() {
    }

    private static boolean attivo(LocalPlayer p) {
        return p != null && Drago.e(p) && !com.alvevo.lust.client.ClientWings.inVolo(p.getUUID())
                && !p.isPassenger();
    }

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer p) || !attivo(p)) {
            // Niente drago: si azzera lo stato.
            corpo = Float.NaN;
            fine = Float.NaN;
            spinta = 0.0F;
            return;
        }
        if (Float.isNaN(corpo)) {
            // The first active update starts from the current body rotation, so the body does not
            // jump.
            corpo = p.yBodyRot;
        }

        final Input in = event.getInput();

        // Indietro si va piu' piano che avanti.
        final float voluto = in.forwardImpulse > 0 ? in.forwardImpulse : in.forwardImpulse * INDIETRO;

        // La spinta non arriva di colpo: si avvicina a poco a poco a
        // quella voluta.
        spinta += (voluto - spinta) * INERZIA;

        // Il corpo si gira verso la vista solo mentre ci si muove.
        if (Math.abs(voluto) > 0.01F || Math.abs(spinta) > 0.05F) {
            // The body turns at most 4 degrees per update, the short way round. A gap of 350
            // degrees wraps to -10, so the body turns by -4.
            corpo += Mth.clamp(Mth.wrapDegrees(p.getYRot() - corpo), -VIRATA, VIRATA);
        }

        // The push is rotated by the gap between body and view, so the keys push along the body.
        // At a gap of 0 it stays forward; at 90 degrees it all goes sideways. Starting from rest,
        // full forward builds spinta as 0.11, 0.21, 0.30 over three updates.
        final float scarto = (corpo - p.getYRot()) * Mth.DEG_TO_RAD;
        in.forwardImpulse = spinta * Mth.cos(scarto);
        in.leftImpulse = -spinta * Mth.sin(scarto);
    }

    /** Fissa la rotazione del corpo del giocatore a quella calcolata. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        final LocalPlayer p = Minecraft.getInstance().player;
        if (!attivo(p) || Float.isNaN(corpo)) {
            return;
        }
        // The previous body rotation is last tick's value, so frame interpolation stays smooth. On
        // the first tick both values are corpo.
        p.yBodyRotO = Float.isNaN(fine) ? corpo : fine;
        p.yBodyRot = corpo;
        fine = corpo;
    }
}
