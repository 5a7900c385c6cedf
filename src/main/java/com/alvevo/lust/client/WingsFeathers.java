package com.alvevo.lust.client;

import com.alvevo.lust.LustParticles;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Piume dalle ali, solo client. Mentre sei in volo ne cade una di tanto in tanto, in picchiata più spesso,
 * e quando la picchiata parte si solleva una raffica.
 *
 * <p>Le stesse particelle si vedono anche sugli altri giocatori che volano.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class WingsFeathers {

    /** Una piuma ogni quattro tick in volo normale, una ogni due in picchiata. */
    private static final int PASSO = 4;
    private static final int PASSO_BOOST = 2;

    /** Quante piume partono insieme all'inizio della picchiata. */
    private static final int SCOPPIO = 8;
    /**
     * Players whose boost was already seen on an earlier tick, so the start-of-dive burst fires
     * once per dive.
     */
    private static final Set<UUID> SCATTAVA = new HashSet<>();

    private WingsFeathers() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) return;

        for (Player player : mc.level.players()) {
            UUID id = player.getUUID();
            if (!ClientWings.out(id)) {
                // Drop the player once the wings are away, so the next boost counts as a new dive
                // start.
                SCATTAVA.remove(id);
                continue;
            }

            boolean scatta = ClientWings.boost(id);

            // Set.add is false when the id is already present, so the SCOPPIO burst only comes on
            // the first boosted tick.
            if (scatta && SCATTAVA.add(id)) {
                for (int i = 0; i < SCOPPIO; i++) piuma(player, 1.6);
            } else if (!scatta) {
                SCATTAVA.remove(id);
            }

            // The burst needs only wings out and boost; the steady trickle also needs the player
            // to be flying.
            if (!ClientWings.inVolo(id)) continue;

            int passo = scatta ? PASSO_BOOST : PASSO;
            // With PASSO 4 at 20 ticks per second that is 5 feathers a second, 10 in a dive, and
            // the dive also pushes harder (1.2 against 0.7).
            if (player.tickCount % passo == 0) piuma(player, scatta ? 1.2 : 0.7);
        }
    }

    /** Una piuma dal lato, spinta all'indietro sulla scia: si sfila subito di dosso. */
    private static void piuma(Player player, double forza) {
        RandomSource random = player.level().random;
        boolean destra = random.nextBoolean();
        float yaw = (float) Math.toRadians(player.yBodyRot);
        // Sideways to the body facing, 0.55 blocks to a randomly chosen side.
        Vec3 lato = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw)).scale(destra ? 0.55 : -0.55);

        // Indietro rispetto al moto; da fermi, indietro rispetto al corpo.
        Vec3 dietro = player.getDeltaMovement().lengthSqr() > 1.0E-4
                ? player.getDeltaMovement().normalize().scale(-1.0)
                : new Vec3(Math.sin(yaw), 0.0, -Math.cos(yaw));

        // Spawned at 72% of the bounding-box height, 0.4 blocks back along the trail: a 1.8-tall
        // player gives 1.296 above the feet.
        Vec3 dove = player.position()
                .add(lato)
                .add(0.0, player.getBbHeight() * 0.72, 0.0)
                .add(dietro.scale(0.4));

        // Trail speed is forza × 0.25 to 0.45 (forza 1.2 gives 0.30 to 0.54 per tick), plus jitter
        // that leans upward: vertical runs from -0.04 to +0.06.
        Vec3 via = dietro.scale(forza * (0.25 + random.nextDouble() * 0.2))
                .add((random.nextDouble() - 0.5) * 0.12,
                     (random.nextDouble() - 0.4) * 0.10,
                     (random.nextDouble() - 0.5) * 0.12);

        // Una piuma su tre è striata.
        SimpleParticleType tipo = random.nextInt(3) == 0
                ? LustParticles.PIUMA_STRIATA.get()
                : LustParticles.PIUMA.get();

        player.level().addParticle(tipo, dove.x, dove.y, dove.z, via.x, via.y, via.z);
    }

    /**
     * After clearing, anyone still boosting gets a fresh burst on the next tick.
     */
    public static void forget() {
        SCATTAVA.clear();
    }
}
