package com.alvevo.lust;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 💜 Il balzo dello Shulker: teletrasporta il giocatore in forma di Shulker
 * nella direzione data, su un posto libero con appoggio sotto i piedi.
 */
public final class ShulkerSalto {
    /** Tic di attesa tra un balzo e l'altro. */
    private static final int ATTESA = 25;
    /** La distanza massima che un balzo può coprire, in blocchi. */
    static final double MASSIMO = 8.0;

    private static final Map<UUID, Long> ULTIMO = new HashMap<>();

    private ShulkerSalto() {}

    /**
     * Balza di (dx, dz); se lì non c'è posto prova a metà e a un quarto
     * della distanza, salendo o scendendo di qualche blocco.
     */
    public static void salta(ServerPlayer p, double dx, double dz) {
        // Only Shulker bodies can jump, and never while spectating or riding.
        if (Shape.typeOf(p) != EntityType.SHULKER || p.isSpectator()
                || p.isPassenger()) return;
        double lung = Math.sqrt(dx * dx + dz * dz);
        // NaN or infinite input, and moves shorter than 0.3 blocks, are ignored.
        if (!Double.isFinite(lung) || lung < 0.3) return;

        long adesso = p.level().getGameTime();
        Long prima = ULTIMO.get(p.getUUID());
        if (prima != null && adesso - prima < ATTESA) return;
        // al massimo MASSIMO blocchi
        if (lung > MASSIMO) {
            // Rescaling keeps the direction and caps the length: (12, 16) has length 20 and
            // becomes (4.8, 6.4).
            dx *= MASSIMO / lung;
            dz *= MASSIMO / lung;
        }

        // prima tutta la distanza, poi metà, poi un quarto
        for (double f : new double[] {1.0, 0.5, 0.25}) {
            Vec3 meta = p.position().add(dx * f, 0, dz * f);
            // centrato nel blocco di arrivo
            Vec3 dove = posto(p, new Vec3(
                    Math.floor(meta.x) + 0.5, meta.y, Math.floor(meta.z) + 0.5));
            if (dove == null) continue;
            // The cooldown starts only on a successful jump. A failed attempt can be retried at
            // once.
            ULTIMO.put(p.getUUID(), adesso);
            Vec3 da = p.position();
            p.level().playSound(null, da.x, da.y, da.z,
                    SoundEvents.SHULKER_TELEPORT, SoundSource.PLAYERS, 1, 1);
            p.teleportTo(dove.x, dove.y, dove.z);
            p.level().playSound(null, dove.x, dove.y, dove.z,
                    SoundEvents.SHULKER_TELEPORT, SoundSource.PLAYERS, 1, 1);
            // The teleport must not count as a fall.
            p.resetFallDistance();
            return;
        }
    }
    /** Il primo posto libero con appoggio, fino a 3 blocchi su o giù; null se non c'è. */
    private static Vec3 posto(ServerPlayer p, Vec3 meta) {
        // The player's current box is shifted to the target. Heights are tried nearest first, and
        // upward before downward at each step.
        AABB box = p.getBoundingBox().move(meta.subtract(p.position()));
        for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
            AABB qui = box.move(0, dy, 0);
            if (!p.level().noCollision(p, qui)) continue;
            // serve appoggio sotto i piedi
            if (p.level().noCollision(p, qui.move(0, -0.2, 0))) continue;
            return meta.add(0, dy, 0);
        }
        return null;
    }

    /** Centra il giocatore nel blocco in cui si trova. */
    public static void centra(ServerPlayer p) {
        // This snaps to the block center, possibly moving up to 3 blocks vertically. It does
        // nothing if there is no spot.
        Vec3 qui = posto(p, new Vec3(Math.floor(p.getX()) + 0.5, p.getY(),
                Math.floor(p.getZ()) + 0.5));
        if (qui != null) p.teleportTo(qui.x, qui.y, qui.z);
    }

    public static void dimentica(ServerPlayer p) {
        ULTIMO.remove(p.getUUID());
    }
}
