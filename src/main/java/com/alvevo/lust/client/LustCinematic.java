package com.alvevo.lust.client;

import com.alvevo.authcore.client.fx.CoreFx;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Effetti a schermo dei poteri di Lust.
 */
public final class LustCinematic {

    /** Colore della bruciatura della mutazione. */
    private static final int FLESH = 0xE0607A;

    private LustCinematic() {
    }

    /**
     * Impatto a schermo per un colpo vicino (sotto 2.5 blocchi) che non viene da te; oltre 12 blocchi nulla.
     */
    public static void claw(int who, Vec3 at, float scale) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Distance is measured from the local player's feet.
        double dist = mc.player.position().distanceTo(at);
        if (dist > 12.0) {
            return;
        }
        // who is compared with the local player's entity id, so your own blows never shake your
        // screen.
        if (dist < 2.5 && who != mc.player.getId()) {
            CoreFx.impact(2, 2, at);
        }
    }

    /** Un'onda ad anello nel punto indicato. */
    public static void ping(float x, float y, float z) {
        CoreFx.ring(new Vec3(x, y, z), 16.0f, 0x9FD8FF, 0.8f, 26);
    }

    /** Carica: il mondo sbanda un istante. */
    public static void charge() {
        CoreFx.aberration(0.6f, 10);
    }

    /**
     * Bruciatura a schermo, solo se la mutazione e' la tua.
     */
    public static void mutation(UUID who) {
        Minecraft mc = Minecraft.getInstance();
        // Any other UUID, or a null one, does nothing.
        if (mc.player != null && mc.player.getUUID().equals(who)) {
            CoreFx.burn(FLESH, 0.7f, 50);
        }
    }
}
