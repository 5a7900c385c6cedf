package com.alvevo.lust;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Il MIRINO: l'essere vivo verso cui un giocatore guarda, vicino al centro dello sguardo e in vista.
 */
public final class Mira {

    /** Quanto un bersaglio può stare fuori dal raggio per restare "quello mirato" (in blocchi). Tollera
     *  la prospettiva: chi è davanti a te ma non esattamente al centro della visuale resta il tuo. */
    private static final double FUORI = 2.0;

    private Mira() {}

    /** Il bersaglio a cui {@code chi} sta mirando entro {@code portata}, o {@code null} se non ne punta
     *  nessuno (o non è vivo/visto). Vince il più vicino lungo lo sguardo; chi sta dietro non conta. */
    public static LivingEntity di(ServerPlayer chi, double portata) {
        Vec3 occhi = chi.getEyePosition();
        Vec3 sguardo = chi.getLookAngle();
        LivingEntity scelto = null;
        double migliore = Double.MAX_VALUE;
        for (LivingEntity c : chi.level().getEntitiesOfClass(LivingEntity.class,
                chi.getBoundingBox().inflate(portata), e -> e.isAlive() && e != chi)) {
            // The aim point is mid-height of the box. For a 1.8-tall entity it is 0.9 above the
            // feet.
            Vec3 centro = c.position().add(0, c.getBbHeight() * 0.5, 0);
            Vec3 verso = centro.subtract(occhi);
            // getLookAngle is a unit vector, so the dot product is the distance along the line of
            // sight, in blocks.
            double lungo = verso.dot(sguardo);                 // dove cade sul raggio dello sguardo
            // The closeness test runs before the raycast, so targets that cannot win never cost a
            // clip.
            if (lungo < 0 || lungo > portata || lungo >= migliore) continue; // dietro, lontano, o non più vicino
            // This is the perpendicular distance from the look ray. For example, 1.5 blocks
            // off-axis passes, and 2.5 blocks is skipped.
            double lato = verso.subtract(sguardo.scale(lungo)).length(); // scarto dal centro della visuale
            if (lato > FUORI) continue;
            // Vista libera: non ti pianti un bersaglio oltre un muro.
            if (chi.level().clip(new ClipContext(occhi, centro, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, chi)).getType() != HitResult.Type.MISS) continue;
            migliore = lungo;
            scelto = c;
        }
        return scelto;
    }
}
