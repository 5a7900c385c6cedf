/*
 * On an attack key press, this scans rendered LionHead entities that are not in stato 4 and whose
 * chi is not the local player. For each one, it treats the scia points plus the current position
 * as a chain of segments. It sends sendCollo for the first head whose chain vicino finds near the
 * look ray. The event is not cancelled.
 */
package com.alvevo.lust.client;

import com.alvevo.lust.LionHead;
import com.alvevo.lust.LustNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Clic sinistro = colpire il collo. Qui non esiste un colpo: si tocca una
 * catena, e basta.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ColloInput {

    private ColloInput() {
    }

    @SubscribeEvent
    public static void onAttack(InputEvent.InteractionKeyMappingTriggered event) {
        final Minecraft mc = Minecraft.getInstance();
        if (!event.isAttack() || mc.player == null || mc.level == null) {
            return;
        }

        final Vec3 occhio = mc.player.getEyePosition();
        final Vec3 dir = mc.player.getLookAngle();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof LionHead testa && testa.stato() != 4
                    && testa.chi() != mc.player) {
                // Appending the current position extends the chain up to the head itself, so a
                // trail of n points gives n segments, and an empty trail gives none.
                final List<Vec3> collo = new ArrayList<>(testa.scia());
                collo.add(testa.position());
                for (int i = 0; i + 1 < collo.size(); i++) {
                    if (vicino(occhio, dir, collo.get(i), collo.get(i + 1))) {
                        LustNetwork.sendCollo(testa.getId());
                        // basta una: il clic e' uno solo
                        return;
                    }
                }
            }
        }
    }

    /** La catena passa entro 5 blocchi davanti agli occhi e a 0.7 dal tiro. */
    static boolean vicino(Vec3 occhio, Vec3 dir, Vec3 a, Vec3 b) {
        final double lungo = a.distanceTo(b);
        // The segment is sampled every 0.25 blocks or less: length 1.0 gives 4 steps and 5 points,
        // while a zero-length segment still gives one step and tests a twice.
        final int passi = Math.max(1, (int) Math.ceil(lungo / 0.25));
        for (int k = 0; k <= passi; k++) {
            final Vec3 p = a.lerp(b, (double) k / passi);
            final Vec3 v = p.subtract(occhio);
            final double t = v.dot(dir);
            // Because getLookAngle gives a unit vector, t is the distance in blocks ahead of the
            // eye, and v minus dir times t is the perpendicular offset from the ray.
            if (t >= 0.0 && t <= 5.0 && v.subtract(dir.scale(t)).length() <= 0.7) {
                return true;
            }
        }
        return false;
    }
}
