package com.alvevo.lust;

import com.alvevo.authcore.Abilities;
import com.alvevo.authcore.voxel.Knockdown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * <b>Le Zampate della Bestia</b>: il corpo a corpo con le zampe.
 *
 * <p>Una catena di tre colpi (destra, sinistra, doppia); dopo l'ultimo colpo
 * a segno la catena può chiudersi con la coda o con le ali. Ogni tornata
 * finisce con un riposo sulla carica delle zampe.</p>
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Zampate {

    /** Distanza orizzontale a cui si tiene il bersaglio. */
    static final double DISTANZA = 1.8;
    /** Sotto questa distanza si arretra prima della zampata. */
    private static final double TROPPO_VICINO = 1.35;
    /** Durata dello scatto avanti, in tick. */
    private static final int SCATTO_TICK = 5;

    /** Portata della zampata: distanza base più il margine di configurazione. */
    static double portata() {
        // With a margin of 0.5 the reach is 2.3 blocks.
        return DISTANZA + LustTuning.COMBO_DODGE.get();
    }

    /** Coseno del semiangolo del cono davanti allo sguardo. */
    private static final double CONO = Math.cos(Math.toRadians(55));
    /** Tick minimi dopo un colpo prima che parta il successivo. */
    private static final int CATENA_DA = 3;
    /** Spinta verticale del lancio della doppia. */
    private static final double SBALZO_SU = 0.45;
    /**
     * 200 ticks at 20 ticks per second.
     */
    static final int RIPOSO_FINE = 200; // 10s

    /** Tick concessi dopo un colpo per continuare la catena. */
    private static int catenaFino() { return LustTuning.COMBO_WINDOW.get(); }
    /**
     * The stun outlasts the chain window by 6 ticks. Every landed single renews it.
     */
    private static int stun() { return catenaFino() + 6; }

    /**
     * contatto is the number of ticks from the swing to its hit. A NaN in graffio2 means the move
     * draws a single scratch.
     */
    private enum Colpo {
        DESTRA("zampata_destra", 5, 227f, Float.NaN),
        SINISTRA("zampata_sinistra", 5, 313f, Float.NaN),
        DOPPIA("zampata_doppia", 12, 245f, 278f);

        final String animazione;
        final int contatto;
        final float graffio;
        final float graffio2;

        Colpo(String animazione, int contatto, float graffio, float graffio2) {
            this.animazione = animazione;
            this.contatto = contatto;
            this.graffio = graffio;
            this.graffio2 = graffio2;
        }

        float danno() {
            return LustTuning.f(this == DOPPIA ? LustTuning.PAW_DOUBLE : LustTuning.PAW);
        }
    }

    /** Una catena aperta. */
    private static final class Stato {
        /**
         * Index into Colpo.values(), from 0 to 2. Reaching 3 starts the tail.
         */
        int passo;
        int bersaglio = -1;
        /** Scatto avanti in corso fino a questo tick; -1 se non c'è. */
        long scattoFino = -1;
        /** Tick del contatto della zampata tirata; -1 se non c'è. */
        long contatto = -1;
        /** Tick dell'ultimo colpo a segno; -1 se non c'è. */
        long colpitoAl = -1;
        /** Input arrivato prima che il colpo successivo possa partire. */
        boolean prenotato;
        /** Inizio della coda; -1 se non è in corso. */
        long codaDa = -1;
        /** Posizione del bersaglio quando la coda l'ha preso. */
        Vec3 presoDa;
        /** Direzione orizzontale della coda o delle ali. */
        Vec3 davanti;
        /** Id del bersaglio stordito; -1 se nessuno. */
        int bloccato = -1;
        long bloccatoFino = -1;
        /** L'IA del bersaglio stordito l'abbiamo spenta noi. */
        boolean spentaIA;
        /** Inizio delle ali; -1 se non sono in corso. */
        long aliDa = -1;
        /** Quota di partenza delle ali. */
        double aliBase;
        boolean calciato;
        /** Tick (dall'inizio delle ali) in cui il bersaglio è caduto; -1 prima. */
        long caduto = -1;
        /** Id della prima vittima colpita, -1 se nessuna. */
        int vittima = -1;
    }

    /**
     * A player has an entry exactly while a chain, tail or wings is in progress. inCorso relies on
     * this.
     */
    private static final Map<UUID, Stato> STATI = new HashMap<>();
    /** Distanza davanti al giocatore a cui la coda tiene il bersaglio. */
    private static final double CODA_TIENE = 1.45;
    /** Tempi della coda, in tick dall'inizio della presa. */
    private static final int CODA_PRENDE  = 9;
    /**
     * Order must hold: PRENDE < TIRATO < SCHIACCIA+6 < MOLLA < FINE.
     */
    private static final int CODA_TIRATO  = 18;
    private static final int CODA_SCHIACCIA   = 23;
    private static final int CODA_MOLLA   = 33;
    private static final int CODA_FINE    = 50;
    /** Tempi delle ali, in tick dall'inizio. */
    private static final int ALI_PRESO  = 8;
    /**
     * Order must hold: PRESO < SU < 45 < CALCIO < 67 < 77 < FINE. The literals 45, 67 and 77 are
     * written in ali(p, s, adesso).
     */
    private static final int ALI_SU     = 28;
    private static final int ALI_CALCIO = 47;
    private static final int ALI_FINE   = 100;

    private Zampate() {}

    public static boolean inCorso(ServerPlayer p) {
        return STATI.containsKey(p.getUUID());
    }

    public static void premi(ServerPlayer p) {
        if (Follia.inCorso(p)) return;
        long adesso = p.level().getGameTime();
        Stato s = STATI.get(p.getUUID());
        // Coda o ali in corso: si aspetta la fine.
        if (s != null && (s.codaDa >= 0 || s.aliDa >= 0)) return;
        // Ultimo colpo già a segno: senza coda non c'è altro da premere.
        if (s != null && s.passo == Colpo.values().length - 1 && s.colpitoAl >= 0 && !codaPronta(p)) return;

        if (s == null) {
            s = new Stato();
            STATI.put(p.getUUID(), s);
            avvia(p, s, adesso);
            return;
        }
        // A press at least CATENA_DA ticks after a landed hit advances at once. Anything earlier
        // is buffered below and consumed by tick.
        if (s.colpitoAl >= 0 && adesso >= s.colpitoAl + CATENA_DA) {
            avanti(p, s, adesso);
            return;
        }
        // Only one buffered press is kept. A press during the wind-up also waits here until the
        // hit lands.
        s.prenotato = true;
    }

    /** Tick server: scatto avanti e risoluzione. */
    public static void tick(ServerPlayer p) {
        Stato s = STATI.get(p.getUUID());
        if (s == null) {
            return;
        }
        long adesso = p.level().getGameTime();
        if (!p.isAlive()) {
            sblocca(p, s);
            STATI.remove(p.getUUID());
            return;
        }
        if (s.codaDa >= 0) {
            coda(p, s, adesso);
            return;
        }
        if (s.aliDa >= 0) {
            ali(p, s, adesso);
            return;
        }
        // Held before the dash and contact steps, so a stunned target is pinned on every tick of
        // the chain.
        blocca(p, s, adesso);
        // Scatto avanti ancora aperto: avvicina, poi tira la zampata.
        if (s.scattoFino >= 0) {
            if (adesso < s.scattoFino) {
                scatta(p, s, adesso);
                return;
            }
            s.scattoFino = -1;
            // The contact is scheduled at least 5 ticks ahead, so the check below cannot resolve
            // it on this same tick.
            zampata(p, s, adesso);
        }
        if (s.contatto >= 0 && adesso >= s.contatto) {
            s.contatto = -1;
            risolvi(p, s, adesso);
            return;
        }
        if (s.colpitoAl >= 0) {
            // A buffered press is honoured as soon as the minimum gap has passed. Otherwise the
            // chain closes only strictly after the window.
            if (s.prenotato && adesso >= s.colpitoAl + CATENA_DA) {
                avanti(p, s, adesso);
            } else if (adesso > s.colpitoAl + catenaFino()) {
                // Troppo tempo senza input: la catena si chiude.
                fine(p, s.passo == Colpo.values().length - 1
                        ? LustTuning.PAWS_COMBO_END.get() : LustTuning.PAWS_DROPPED.get());
            }
        }
    }

    private static void avanti(ServerPlayer p, Stato s, long adesso) {
        s.passo++;
        s.prenotato = false;
        s.colpitoAl = -1;
        // Dopo l'ultimo colpo si passa alla coda.
        if (s.passo >= Colpo.values().length) {
            avviaCoda(p, s, adesso);
            return;
        }
        avvia(p, s, adesso);
    }

    private static void avviaCoda(ServerPlayer p, Stato s, long adesso) {
        if (!codaPronta(p)) {
            fine(p, LustTuning.PAWS_COMBO_END.get());
            return;
        }
        // The tail grabs only a living target within TAIL_REACH. Otherwise it runs its full length
        // on empty air.
        Entity raw = s.bersaglio >= 0 ? p.level().getEntity(s.bersaglio) : null;
        LivingEntity t = raw instanceof LivingEntity l && l.isAlive()
                && orizzontale(p, l) <= LustTuning.TAIL_REACH.get() ? l : null;
        s.codaDa = adesso;
        s.bersaglio = t == null ? -1 : t.getId();
        s.presoDa = null;
        Vec3 sguardo = new Vec3(p.getLookAngle().x, 0, p.getLookAngle().z);
        // Looking straight up or down leaves no horizontal look, so +Z is used instead.
        s.davanti = sguardo.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : sguardo.normalize();
        LustNetwork.sendZampa(p, "coda_presa");
        LustNetwork.sendCodaPresa(p, s.bersaglio);
    }

    /** La coda: presa, avvicinamento davanti al giocatore, schiacciata e rilascio. */
    private static void coda(ServerPlayer p, Stato s, long adesso) {
        long t = adesso - s.codaDa;
        if (t >= CODA_FINE) {
            fine(p, LustTuning.PAWS_COMBO_END.get() + LustTuning.PAWS_TAIL_EXTRA.get());
            return;
        }
        Entity raw = s.bersaglio >= 0 ? p.level().getEntity(s.bersaglio) : null;
        if (!(raw instanceof LivingEntity l) || !l.isAlive()) {
            // Senza preda la coda colpisce a vuoto.
            if (t == CODA_PRENDE) {
                p.level().playSound(null, p.blockPosition(),
                        SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 0.8f, 0.8f);
            }
            return;
        }
        if (t >= CODA_PRENDE && t <= CODA_MOLLA) {
            if (s.presoDa == null) {
                // The grab point is fixed on the first held tick and is where the drag starts.
                s.presoDa = l.position();
                p.level().playSound(null, l.blockPosition(),
                        SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1.0f, 0.6f);
            }
            // Trascina il bersaglio dal punto di presa a quello tenuto davanti.
            Vec3 tiene = p.position().add(s.davanti.scale(CODA_TIENE));
            // Raw progress goes from 0 at CODA_PRENDE (tick 9) to 1 at CODA_TIRATO (tick 18). From
            // 18 to CODA_MOLLA the target rests at the held point.
            double k = Mth.clamp((t - CODA_PRENDE) / (double) (CODA_TIRATO - CODA_PRENDE), 0, 1);
            // Smoothstep easing: the drag starts and ends slowly. At t=13, k=4/9≈0.444 becomes
            // about 0.417, and 0.5 stays 0.5.
            k = k * k * (3 - 2 * k);
            // Targets whose eyes sit below 1.62 are lifted by the difference, so a target with eye
            // height 0.5 hangs 1.12 above the player's feet. Taller targets stay at foot level.
            double y = p.getY() + Math.max(0, 1.62 - l.getEyeHeight());
            // On the release tick the target stays where it is, so the knockback below starts from
            // the held point.
            Vec3 dove = t >= CODA_MOLLA ? l.position()
                    : s.presoDa.lerp(new Vec3(tiene.x, y, tiene.z), k);
            l.setDeltaMovement(Vec3.ZERO);
            l.teleportTo(dove.x, dove.y, dove.z);
            l.fallDistance = 0;

            if (t == CODA_SCHIACCIA) {
                // The immunity left by the previous hit is cleared, so hits only a few ticks apart
                // still deal damage.
                l.invulnerableTime = 0;
                l.hurt(p.damageSources().playerAttack(p), LustTuning.f(LustTuning.TAIL_CRUSH));
                p.level().playSound(null, l.blockPosition(),
                        SoundEvents.SKELETON_HURT, SoundSource.PLAYERS, 1.2f, 0.5f);
                p.level().playSound(null, l.blockPosition(),
                        SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, 0.7f);
            } else if (t == CODA_SCHIACCIA + 3 || t == CODA_SCHIACCIA + 6) {
                l.invulnerableTime = 0;
                l.hurt(p.damageSources().playerAttack(p), LustTuning.f(LustTuning.TAIL_SQUEEZE));
            }
            if (t == CODA_MOLLA) {
                // knockback pushes away from the given direction, so passing the negated facing
                // throws the target forward, away from the player.
                l.knockback(0.4, -s.davanti.x, -s.davanti.z);
                l.hurtMarked = true;
            }
        }
    }

    private static void avvia(ServerPlayer p, Stato s, long adesso) {
        LivingEntity t = bersaglio(p, s, LustTuning.COMBO_DASH.get());
        if (t != null) {
            s.bersaglio = t.getId();
            double d = orizzontale(p, t);
            // Bersaglio fuori portata al primo colpo: prima lo scatto.
            if (d > portata() && s.passo == 0) {
                s.scattoFino = adesso + SCATTO_TICK;
                LustNetwork.sendZampa(p, "scatto");
                scatta(p, s, adesso);
                return;
            }
            // Troppo vicino: arretra un poco prima della zampata.
            if (d < TROPPO_VICINO) {
                Vec3 via = verso(t, p);
                // The push back grows as the gap shrinks. At d=1.0 the velocity is (1.8−1.0)×0.55
                // = 0.44 away from the target.
                double quanto = (DISTANZA - d) * 0.55;
                p.setDeltaMovement(via.x * quanto, p.getDeltaMovement().y, via.z * quanto);
                // Marks the velocity change so it is sent to the client.
                p.hurtMarked = true;
            }
        }
        zampata(p, s, adesso);
    }

    private static void zampata(ServerPlayer p, Stato s, long adesso) {
        Colpo c = Colpo.values()[s.passo];
        s.contatto = adesso + c.contatto;
        LustNetwork.sendZampa(p, c.animazione);
    }

    /** Un tick di scatto: la velocità copre il resto della distanza nei tick rimasti. */
    private static void scatta(ServerPlayer p, Stato s, long adesso) {
        Entity raw = p.level().getEntity(s.bersaglio);
        if (!(raw instanceof LivingEntity t) || !t.isAlive()) return;
        // Each tick covers an equal share of what is left. Example: 6.8 blocks away with 5 ticks
        // left gives 5.0/5 = 1.0 per tick. Speed is capped at 1.4 and is 0 once within DISTANZA.
        double resto = orizzontale(p, t) - DISTANZA;
        long mancano = Math.max(1, s.scattoFino - adesso);
        double v = Mth.clamp(resto / mancano, 0, 1.4);
        Vec3 dir = verso(p, t);
        // Upward motion is kept, but the dash never pulls downward.
        p.setDeltaMovement(dir.x * v, Math.max(p.getDeltaMovement().y, 0), dir.z * v);
        p.hurtMarked = true;
    }

    /** Contatto della zampata: a segno avanza la catena, a vuoto la chiude. */
    private static void risolvi(ServerPlayer p, Stato s, long adesso) {
        Colpo c = Colpo.values()[s.passo];
        // Half a block of slack over the reach for picking the target. preso then applies the
        // exact test.
        LivingEntity t = bersaglio(p, s, portata() + 0.5);
        if (t != null && preso(p, t)) {
            Vec3 dir = verso(p, t);
            t.invulnerableTime = 0;
            t.hurt(p.damageSources().playerAttack(p), c.danno());
            // Only the first victim is remembered, for the no-retaliation rule in onAttack.
            if (s.vittima < 0) s.vittima = t.getId();
            if (c == Colpo.DOPPIA) {
                // La doppia lancia invece di stordire.
                sblocca(p, s);
                double sbalzo = LustTuning.COMBO_LAUNCH.get();
                t.setDeltaMovement(dir.x * sbalzo, SBALZO_SU, dir.z * sbalzo);
                t.hurtMarked = true;
            } else if (LustTuning.COMBO_LOCK.get()) {
                stordisci(p, s, t, adesso);
            }
            graffi(p, t, c);
            p.level().playSound(null, t.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f,
                    c == Colpo.DOPPIA ? 0.9f : 1.25f);
            // colpitoAl is set only on a hit. A miss ends the chain below.
            s.colpitoAl = adesso;
            return;
        }
        p.level().playSound(null, p.blockPosition(),
                SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 0.8f, 1.4f);
        fine(p, LustTuning.PAWS_MISSED.get());
    }

    /** Il bersaglio è in portata, alla quota giusta e davanti allo sguardo. */
    private static boolean preso(ServerPlayer p, LivingEntity t) {
        if (!t.isAlive() || t.level() != p.level()) return false;
        // Half the target's width is added, so wide targets can be hit from farther away.
        if (orizzontale(p, t) > portata() + t.getBbWidth() * 0.5) return false;
        // Il bersaglio stordito è sempre preso.
        if (STATI.containsKey(p.getUUID())
                && STATI.get(p.getUUID()).bloccato == t.getId()) return true;
        double dy = t.getBoundingBox().getCenter().y - (p.getY() + p.getBbHeight() * 0.6);
        if (Math.abs(dy) > 1.4) return false;
        Vec3 sguardo = new Vec3(p.getLookAngle().x, 0, p.getLookAngle().z);
        // The cone has a half-angle of 55°. A vertical gaze counts as facing anything.
        return sguardo.lengthSqr() < 1.0e-6 || sguardo.normalize().dot(verso(p, t)) >= CONO;
    }

    /** Il graffio davanti alla hitbox, orientato dagli occhi del giocatore.
     *  Doppio = due graffi. */
    private static void graffi(ServerPlayer p, LivingEntity t, Colpo c) {
        Vec3 dir = verso(p, t);
        // The chest point sits at 62% of the target's height, 0.08 outside its box on the player's
        // side.
        Vec3 petto = new Vec3(t.getX(), t.getY() + t.getBbHeight() * 0.62, t.getZ())
                .subtract(dir.scale(t.getBbWidth() * 0.5 + 0.08));
        Vec3 da = p.getEyePosition();
        Vec3 d = petto.subtract(da);
        // Yaw 0 faces +Z and pitch is negative when looking up, matching Minecraft's rotation
        // convention.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));

        ServerLevel livello = p.serverLevel();
        boolean due = !Float.isNaN(c.graffio2);
        LustNetwork.sendGraffio(livello, p.getId(), petto, yaw, pitch, c.graffio, due ? 2.1f : 1.8f);
        if (due) {
            LustNetwork.sendGraffio(livello, p.getId(), petto, yaw, pitch, c.graffio2, 2.1f);
        }
    }

    /** Prima il bersaglio già scelto se ancora in portata, poi quello nel mirino. */
    private static LivingEntity bersaglio(ServerPlayer p, Stato s, double portata) {
        Entity prima = s.bersaglio >= 0 ? p.level().getEntity(s.bersaglio) : null;
        if (prima instanceof LivingEntity l && l.isAlive()
                && orizzontale(p, l) <= portata) {
            return l;
        }
        return Mira.di(p, portata);
    }

    private static double orizzontale(Entity da, Entity a) {
        double dx = a.getX() - da.getX();
        double dz = a.getZ() - da.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static Vec3 verso(Entity da, Entity a) {
        Vec3 d = new Vec3(a.getX() - da.getX(), 0, a.getZ() - da.getZ());
        // When the two positions coincide, +Z is used to avoid normalising a zero vector.
        return d.lengthSqr() < 1.0e-8 ? new Vec3(0, 0, 1) : d.normalize();
    }

    /** Chiude la catena e mette in riposo la carica delle zampe. */
    private static void fine(ServerPlayer p, int riposo) {
        Stato s = STATI.remove(p.getUUID());
        if (s != null) {
            sblocca(p, s);
            if (s.aliDa >= 0) Wings.ritiraDopoZampe(p);
        }
        // The rest is applied even when no chain was open.
        Abilities.chargeFixed(p, LustAuthority.paws(), riposo, 0);
    }

    /** Chiude la catena senza riposo. */
    public static void forget(ServerPlayer p) {
        Stato s = STATI.remove(p.getUUID());
        if (s != null) {
            sblocca(p, s);
            if (s.aliDa >= 0) Wings.ritiraDopoZampe(p);
        }
    }

    /** La coda è attiva e non è disattivata per configurazione. */
    private static boolean codaPronta(ServerPlayer p) {
        return Coda.attiva(p) && LustTuning.MOVE_PAWS_TAIL.get();
    }

    /** Mentre la catena è aperta, la prima vittima colpita non può danneggiarti. */
    @SubscribeEvent
    public static void onAttack(LivingIncomingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !LustTuning.COMBO_NO_RETALIATION.get()) return;
        Stato s = STATI.get(p.getUUID());
        net.minecraft.world.entity.Entity chi = e.getSource().getEntity();
        // getEntity is the entity responsible for the damage, so the rule covers more than its
        // direct hits.
        if (s != null && chi != null && s.vittima == chi.getId()) {
            e.setCanceled(true);
        }
    }

    /** Stordisce il bersaglio colpito: spegne l'IA dei mob che l'hanno e lo
     *  rallenta per la durata dello stun. Un bersaglio già stordito rinnova
     *  solo la durata. */
    private static void stordisci(ServerPlayer p, Stato s, LivingEntity t, long adesso) {
        // Hitting the same target again only renews the durations below.
        if (s.bloccato != t.getId()) {
            sblocca(p, s);
            s.bloccato = t.getId();
            // Si spegne solo un'IA accesa, per non riaccenderne una spenta da altri.
            if (t instanceof net.minecraft.world.entity.Mob m && !m.isNoAi()) {
                m.setNoAi(true);
                s.spentaIA = true;
            }
        }
        s.bloccatoFino = adesso + stun();
        t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, stun(), 5, false, false));
        t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.WEAKNESS, stun(), 1, false, false));
    }

    /** Tiene il bersaglio stordito davanti a te finché non scade lo stun. */
    private static void blocca(ServerPlayer p, Stato s, long adesso) {
        if (s.bloccato < 0) return;
        Entity e = p.level().getEntity(s.bloccato);
        if (!(e instanceof LivingEntity t) || !t.isAlive() || adesso > s.bloccatoFino) {
            sblocca(p, s);
            return;
        }
        Vec3 dir = verso(p, t);
        Vec3 qui = p.position().add(dir.scale(DISTANZA));
        // 0.04 is 0.2 blocks squared. Within that, no teleport is sent each tick.
        if (t.position().distanceToSqr(qui.x, t.getY(), qui.z) > 0.04) {
            t.teleportTo(qui.x, t.getY(), qui.z);
        }
        // Only downward velocity is kept: the target can fall but not jump or be pushed.
        t.setDeltaMovement(0, Math.min(0, t.getDeltaMovement().y), 0);
        t.hurtMarked = true;
    }

    /** Libera il bersaglio bloccato (riaccendendo l'IA se l'avevamo spenta
     *  noi) e azzera lo stato. */
    private static void sblocca(ServerPlayer p, Stato s) {
        // AI is restored only if this chain switched it off, and only if the mob is still loaded.
        if (s.bloccato >= 0 && s.spentaIA
                && p.level().getEntity(s.bloccato) instanceof net.minecraft.world.entity.Mob m) {
            m.setNoAi(false);
        }
        s.bloccato = -1;
        s.bloccatoFino = -1;
        s.spentaIA = false;
    }

    // Le ali

    /** Avvia le ali se abilitate, l'ultimo colpo della catena è a segno e il
     *  bersaglio è in portata. */
    public static boolean ali(ServerPlayer p) {
        Stato s = STATI.get(p.getUUID());
        // Wings start only after the double has landed, and never during the tail or another wings
        // move.
        if (s == null || !LustTuning.MOVE_PAWS_WINGS.get()
                || s.passo != Colpo.values().length - 1 || s.colpitoAl < 0
                || s.codaDa >= 0 || s.aliDa >= 0) return false;
        long adesso = p.level().getGameTime();
        Entity raw = s.bersaglio >= 0 ? p.level().getEntity(s.bersaglio) : null;
        if (!(raw instanceof LivingEntity t) || !t.isAlive()
                || orizzontale(p, t) > LustTuning.WINGS_REACH.get()) return false;

        s.aliDa = adesso;
        s.aliBase = p.getY();
        s.calciato = false;
        s.caduto = -1;
        // La direzione va verso il bersaglio, non dove si sta guardando.
        Vec3 sguardo = verso(p, t);
        s.davanti = sguardo;
        Wings.mostraPerZampe(p);
        LustNetwork.sendZampa(p, "ali_calcio");
        return true;
    }

    public static boolean inAli(ServerPlayer p) {
        Stato s = STATI.get(p.getUUID());
        return s != null && s.aliDa >= 0;
    }

    /** Le ali: avvicinamento, salita col bersaglio, calcio verso terra e schianto. */
    private static void ali(ServerPlayer p, Stato s, long adesso) {
        long t = adesso - s.aliDa;
        p.fallDistance = 0;
        Entity raw = s.bersaglio >= 0 ? p.level().getEntity(s.bersaglio) : null;
        LivingEntity l = raw instanceof LivingEntity ll && ll.isAlive() ? ll : null;

        if (t < ALI_PRESO) {
            // Avvicinamento al bersaglio.
            if (l != null) {
                s.davanti = verso(p, l);
                // The approach stops 1.2 blocks short of the target.
                double resto = orizzontale(p, l) - 1.2;
                double v = Mth.clamp(resto / Math.max(1, ALI_PRESO - t), 0, 1.6);
                p.setDeltaMovement(s.davanti.x * v, 0.1, s.davanti.z * v);
                p.hurtMarked = true;
            }
            return;
        }

        // From tick 45 until ALI_CALCIO the hover branch below keeps the player up.
        if (t < 45) {
            // Salita fino a quota, poi una leggera oscillazione.
            double k = Mth.clamp((t - ALI_PRESO) / (double) (ALI_SU - ALI_PRESO), 0, 1);
            k = k * k * (3 - 2 * k);
            // Rises WINGS_HEIGHT by ALI_SU, then bobs ±0.12 until tick 45.
            double quota = s.aliBase + LustTuning.WINGS_HEIGHT.get() * k
                    + (t >= ALI_SU ? 0.12 * Math.sin((t - ALI_SU) * 0.5) : 0);
            p.setDeltaMovement(0, 0, 0);
            p.teleportTo(p.getX(), quota, p.getZ());
            // Il bersaglio viene portato su davanti al giocatore.
            if (l != null) {
                Vec3 davanti = p.position().add(s.davanti.scale(1.1));
                l.setDeltaMovement(Vec3.ZERO);
                l.teleportTo(davanti.x, quota - 0.1, davanti.z);
                l.fallDistance = 0;
            }
            return;
        }

        if (!s.calciato && t >= ALI_CALCIO) {
            s.calciato = true;
            if (l != null) {
                l.invulnerableTime = 0;
                l.hurt(p.damageSources().playerAttack(p), LustTuning.f(LustTuning.WINGS_KICK));
                // The target is driven almost straight down so it lands below where it was kicked.
                l.setDeltaMovement(s.davanti.x * 0.25, -2.4, s.davanti.z * 0.25);
                l.hurtMarked = true;
                p.level().playSound(null, l.blockPosition(),
                        SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.2f, 0.6f);
            }
        } else if (!s.calciato) {
            // In attesa del calcio si resta in quota.
            p.setDeltaMovement(0, 0.08, 0);
            p.hurtMarked = true;
            if (l != null) {
                l.setDeltaMovement(Vec3.ZERO);
                l.fallDistance = 0;
            }
            return;
        }

        // Lo schianto avviene dove cade: si aspetta che tocchi terra, con un tetto di tempo.
        if (l != null && s.caduto < 0 && t > ALI_CALCIO && (l.onGround() || t > 77)) {
            s.caduto = t;
            l.fallDistance = 0;
            l.invulnerableTime = 0;
            l.hurt(p.damageSources().playerAttack(p), LustTuning.f(LustTuning.WINGS_SLAM));
            // Only players are knocked down, for 60 ticks.
            if (l instanceof ServerPlayer pp) Knockdown.force(pp, 60);
            Carica.cratere(p.serverLevel(), l.position(), new Vec3(0, -1, 0));
        } else if (l != null && s.caduto < 0) {
            l.fallDistance = 0;
        }
        // The player sinks at 0.14 per tick instead of falling, and fallDistance is cleared on
        // every tick.
        if (!p.onGround()) {
            // Discesa controllata, non caduta libera.
            p.setDeltaMovement(0, -0.14, 0);
            p.hurtMarked = true;
        }
        // && binds tighter than ||. The move ends at ALI_FINE, or on landing once 20 ticks have
        // passed since the kick.
        if (t >= ALI_FINE || p.onGround() && t > 67) {
            fine(p, LustTuning.PAWS_COMBO_END.get() + LustTuning.PAWS_WINGS_EXTRA.get());
        }
    }
}
