package com.alvevo.lust;

import com.alvevo.authcore.AuthData;
import com.alvevo.authcore.Madness;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * L&rsquo;episodio di follia: a stadi alti di follia il giocatore, a caso,
 * si strappa una parte del corpo con un&rsquo;animazione, si ferisce, e
 * la parte poi ricresce.
 */
public final class Follia {

    /**
     * Il tipo di episodio: animazione, parte strappata e i tick dello
     * strappo, della ricrescita e della fine.
     */
    enum Tipo {
        BRACCIO("follia_braccio", VoxelBodyPart.RIGHT_ARM, 25, 45, 72),
        /**
         * t never equals -1, so the head never regrows here.
         */
        TESTA("follia_testa", VoxelBodyPart.HEAD, 9, -1, 32),
        CODA("follia_coda", VoxelBodyPart.LEFT_LEG, 33, 55, 72);

        final String animazione;
        final VoxelBodyPart parte;
        /** Il tick in cui la parte viene strappata. */
        final int strappo;
        /** {@code -1}: qui non ricresce nulla; la testa passa per Decapitazione. */
        final int ricresce;
        final int fine;

        Tipo(String animazione, VoxelBodyPart parte, int strappo, int ricresce, int fine) {
            this.animazione = animazione;
            this.parte = parte;
            this.strappo = strappo;
            this.ricresce = ricresce;
            this.fine = fine;
        }

        boolean acceso() {
            return switch (this) {
                case BRACCIO -> LustTuning.SELF_HARM_ARM.get();
                case TESTA -> LustTuning.SELF_HARM_HEAD.get();
                case CODA -> LustTuning.SELF_HARM_TAIL.get();
            };
        }
    }

    private record Episodio(Tipo tipo, long da) {}

    /** Gli episodi in corso, per giocatore. */
    private static final Map<UUID, Episodio> IN_CORSO = new HashMap<>();

    private Follia() {}

    public static boolean inCorso(ServerPlayer p) {
        return IN_CORSO.containsKey(p.getUUID());
    }

    public static void tick(ServerPlayer p) {
        Episodio e = IN_CORSO.get(p.getUUID());
        if (e != null) {
            avanti(p, e);
            return;
        }

        // Un tiro al secondo, non uno per tick.
        if (p.tickCount % 20 != 0 || !LustTuning.SELF_HARM.get()
                || !LustAuthority.carries(p)) return;

        // Stages below 2 never start an episode.
        int stadio = Madness.stageOf(AuthData.getMadness(p));
        if (stadio < 2 || !libera(p)) return;

        // In media un episodio ogni tanti minuti, secondo lo stadio.
        double minuti = stadio >= 3
                ? LustTuning.SELF_HARM_MINUTES_STAGE_3.get()
                : LustTuning.SELF_HARM_MINUTES_STAGE_2.get();
        // Per-second chance of 1/(minutes × 60), e.g. 5 minutes gives 1/300. Zero minutes gives
        // Infinity and always passes; negative values never pass.
        if (p.getRandom().nextDouble() < 1.0 / (minuti * 60.0)) {
            List<Tipo> tipi = new ArrayList<>();
            for (Tipo t : Tipo.values()) {
                // Only enabled types whose part is still attached; an empty list starts nothing.
                if (t.acceso() && !LimbLoss.isMissing(p, t.parte)) tipi.add(t);
            }
            if (!tipi.isEmpty()) avvia(p, tipi.get(p.getRandom().nextInt(tipi.size())));
        }
    }

    /**
     * Comincia l&rsquo;episodio di follia del tipo dato.<br>
     * Ritorna {@code true} se l&rsquo;ha potuto cominciare.
     */
    public static boolean avvia(ServerPlayer p, Tipo t) {
        // One episode at a time, and only while the part is attached. Settings and libera are not
        // checked here.
        if (IN_CORSO.containsKey(p.getUUID())) return false;
        if (LimbLoss.isMissing(p, t.parte)) return false;

        IN_CORSO.put(p.getUUID(), new Episodio(t, p.level().getGameTime()));
        LustNetwork.sendZampa(p, t.animazione);
        if (t == Tipo.CODA) LustNetwork.sendFolliaCoda(p);
        return true;
    }

    private static void avanti(ServerPlayer p, Episodio e) {
        long t = p.level().getGameTime() - e.da();

        // Fermo sul posto: niente moto orizzontale né salti.
        p.setDeltaMovement(0, Math.min(0, p.getDeltaMovement().y), 0);
        p.hurtMarked = true;

        // Exact match: the tear happens only if avanti runs on exactly that tick.
        if (t == e.tipo().strappo) {
            // La testa strappata porta sempre alla rinascita.
            if (e.tipo() == Tipo.TESTA) Decapitazione.forzaProssima(p);

            // La direzione in cui vola la parte strappata.
            Vec3 via = switch (e.tipo()) {
                case BRACCIO -> p.getLookAngle().yRot((float) Math.toRadians(90)).scale(0.35).add(0, 0.3, 0);
                case TESTA -> p.getLookAngle().scale(0.25).add(0, 0.35, 0);
                case CODA -> p.getLookAngle().scale(-0.4).add(0, 0.45, 0);
            };
            LimbLoss.detach(p, e.tipo().parte, via);
            // Reset so the damage is not absorbed by the recent-hit immunity.
            p.invulnerableTime = 0;
            p.hurt(p.damageSources().generic(), LustTuning.f(LustTuning.SELF_HARM_DAMAGE));
            p.level().playSound(null, p.blockPosition(), LustSounds.CARNE_STRAPPO.get(),
                    SoundSource.PLAYERS, 1.2f, 1.0f);
        }

        if (t == e.tipo().ricresce) {
            Regeneration.start(p.getUUID(), 1.5f);
        }

        // Uses >= so the episode ends even if the exact tick was missed.
        if (t >= e.tipo().fine) {
            IN_CORSO.remove(p.getUUID());
        }
    }

    /**
     * Può cominciare un episodio: vivo, a terra, fuori dall&rsquo;acqua, e
     * non impegnato in altro.
     */
    private static boolean libera(ServerPlayer p) {
        return p.isAlive() && p.onGround() && !p.isSpectator() && !p.isCreative() && !p.isInWater()
                && !Zampate.inCorso(p) && !Carica.inCorso(p) && !Wings.inVolo(p)
                && !Topi.inViaggio(p) && !Carne.isRunning(p.getUUID())
                && !Decapitazione.rinasce(p.getUUID());
    }

    public static void forget(ServerPlayer p) {
        IN_CORSO.remove(p.getUUID());
    }
}
