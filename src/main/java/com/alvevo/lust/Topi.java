package com.alvevo.lust;

import com.alvevo.authcore.voxel.common.BloodEffects;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import com.alvevo.authcore.voxel.common.VoxelEntities;
import com.alvevo.authcore.voxel.common.entity.PlayerRagdollEntity;
import com.alvevo.lust.entity.TopoEntity;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sciame di topi: tenendo premuto si pianta un topo dove si sta; la volta
 * dopo il giocatore viaggia fino al topo. Resta indietro un cadavere che si
 * decompone, mentre il corpo all'arrivo si rimonta a fasce, dal basso in alto,
 * finché gli occhi si riaprono uno alla volta.
 *
 * Un tocco breve apre invece la mutazione.
 */
public final class Topi {

    /** Quanto tenere premuto prima che sia uno scatto, non una scelta. */
    private static final int TENUTA = 10;

    /** Tick di silenzio dopo i quali il tasto conta come rilasciato. */
    private static final int RILASCIO = 2;

    /**
     * Per player: the tick the hold started, the tick of the last hold signal, and whether this
     * hold already fired.
     */
    private static final Map<UUID, Integer> PREMUTO = new HashMap<>();
    private static final Map<UUID, Integer> ULTIMO = new HashMap<>();
    private static final Map<UUID, Boolean> SCATTATO = new HashMap<>();

    /** Dove si è piantato il topo: uuid, dimensione e punto. */
    private static final String TAG = "reauthlust:topo";

    /** Tick dalla partenza in cui il corpo comincia a rimontarsi. */
    public static final int ARRIVANO = 40;

    /** Tick, contati da ARRIVANO, in cui parte ciascuna fascia. */
    public static final int[] DA = { 0, 12, 24, 36 };

    /** Ogni fascia emerge in sette tick. */
    private static final int FORMA = 7;

    /** Tick dalla partenza da cui si conta la scena degli occhi. */
    public static final int SCENA_DA = 86;
    /** Tick della scena in cui si riapre ciascun occhio. */
    public static final int OCCHIO_DESTRO = 64;
    public static final int OCCHIO_SINISTRO = 74;
    /** Tick della scena dopo cui il viaggio finisce. */
    private static final int SCENA = 99;

    /** Riga e colonne delle orbite nella testa. */
    private static final int OCCHI_Y = 4;
    private static final int[] OCCHIO_DX = {1, 2};
    private static final int[] OCCHIO_SX = {5, 6};

    /** Da quando e per quanti tick si decompone il cadavere. */
    private static final int DECOMPONE_DA = 40;
    private static final int DECOMPONE_PER = 60;

    private static final int RIPOSO = 900;
    /** Tick di gioco fino a cui i topi sono stanchi. */
    private static final String STANCHI = "reauthlust:topi_stanchi";

    /** Le fasce del corpo, nell'ordine in cui si rimontano: dal basso in alto. */
    private static final VoxelBodyPart[][] FASCE = {
            {VoxelBodyPart.RIGHT_LEG, VoxelBodyPart.LEFT_LEG},
            {VoxelBodyPart.BODY},
            {VoxelBodyPart.RIGHT_ARM, VoxelBodyPart.LEFT_ARM},
            {VoxelBodyPart.HEAD}};

    private Topi() {}

    /** Tasto premuto: segna l'inizio della pressione. */
    public static void premi(ServerPlayer p) {
        if (Follia.inCorso(p)) return;
        // Repeated press signals keep the first start tick.
        PREMUTO.putIfAbsent(p.getUUID(), Wings.ora(p));
        tenuto(p);
    }

    /** true finché il giocatore sta viaggiando coi topi. */
    public static boolean inViaggio(ServerPlayer p) {
        return VIAGGI.containsKey(p.getUUID());
    }

    /** Tenuto: dopo {@value #TENUTA} tick è uno scatto, non una scelta. */
    public static void tenuto(ServerPlayer p) {
        // While Follia runs, the hold is ignored and the last-signal tick is not updated.
        if (Follia.inCorso(p)) return;

        ULTIMO.put(p.getUUID(), Wings.ora(p));
        Integer giu = PREMUTO.get(p.getUUID());
        // A hold fires once. Further signals do nothing until tick() sees the release.
        if (giu == null || SCATTATO.containsKey(p.getUUID())) return;
        // At 20 ticks a second, TENUTA = 10 means half a second of holding.
        if (Wings.ora(p) - giu < TENUTA) return;
        // This is marked as fired before the checks below. A refused attempt (already travelling,
        // disabled or tired) therefore also keeps the release from opening the mutation.
        SCATTATO.put(p.getUUID(), true);

        if (VIAGGI.containsKey(p.getUUID())) return;
        if (!LustTuning.MOVE_RATS.get()) return;
        // A missing cooldown reads as 0, so manca is negative and nothing blocks.
        long manca = p.getPersistentData().getLong(STANCHI) - p.level().getGameTime();
        if (manca > 0) {
            p.displayClientMessage(Component.translatable("reauthlust.topi.stanchi",
                    (manca + 19) / 20), true);
            return;
        }
        // With a saved rat the player travels to it; without one, a rat is planted here.
        if (p.getPersistentData().contains(TAG)) parti(p);
        else        piazza(p);
    }

    /** Il client non dice "rilasciato": lo dice il silenzio. */
    public static void tick(ServerPlayer p) {
        Integer ultimo = ULTIMO.get(p.getUUID());
        // Release is seen once more than RILASCIO ticks pass without a signal. A last signal at
        // tick 100 means release at 103.
        if (ultimo != null && Wings.ora(p) - ultimo > RILASCIO) {
            ULTIMO.remove(p.getUUID());
            PREMUTO.remove(p.getUUID());
            // Only a short press, one that never fired, opens the mutation.
            if (SCATTATO.remove(p.getUUID()) == null && LustTuning.MOVE_MUTATION.get())
                LustNetwork.openMutation(p);
        }

        Viaggio v = VIAGGI.get(p.getUUID());
        if (v != null) viaggio(p, v);
    }

    // --- il topo piantato ---

    private static void piazza(ServerPlayer p) {
        TopoEntity topo = (TopoEntity) LustEntities.TOPO.get().create(p.serverLevel());
        // If the entity cannot be created, nothing is planted or saved.
        if (topo == null) return;
        topo.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0);
        topo.padrona(p.getUUID());
        p.serverLevel().addFreshEntity(topo);
        // Saved after adding, so the stored uuid and position are those of the rat as placed.
        dove(p, topo);
        p.level().playSound(null, p.blockPosition(),
                SoundEvents.SILVERFISH_AMBIENT, SoundSource.PLAYERS, 1.0F, 1.5F);
    }

    /** Salva dove sta il topo di questo giocatore. */
    public static void dove(ServerPlayer p, TopoEntity topo) {
        CompoundTag t = new CompoundTag();
        t.putUUID("uuid", topo.getUUID());
        t.putString("dim", topo.level().dimension().location().toString());
        t.putDouble("x", topo.getX());
        t.putDouble("y", topo.getY());
        t.putDouble("z", topo.getZ());
        p.getPersistentData().put(TAG, t);
    }

    /** Il topo è morto: se è quello salvato, il giocatore non ne ha più uno. */
    public static void morto(ServerPlayer p, TopoEntity topo) {
        CompoundTag t = p.getPersistentData().getCompound(TAG);
        // Only the rat currently saved clears the tag; an older rat dying changes nothing.
        if (t.hasUUID("uuid") && t.getUUID("uuid").equals(topo.getUUID())) {
            p.getPersistentData().remove(TAG);
        }
    }

    // --- il viaggio: resta un cadavere, il corpo si rimonta all'arrivo ---

    private static void parti(ServerPlayer p) {
        CompoundTag t = p.getPersistentData().getCompound(TAG);
        ServerLevel la = p.server.getLevel(ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(t.getString("dim"))));
        // An unknown dimension forgets the rat and cancels the trip.
        if (la == null) {
            p.getPersistentData().remove(TAG);
            return;
        }
        Vec3 arrivo = new Vec3(t.getDouble("x"), t.getDouble("y"), t.getDouble("z"));
        Entity vivo = la.getEntity(t.getUUID("uuid"));
        // A loaded rat gives its current position and is removed; otherwise the saved coordinates
        // are used.
        if (vivo != null) {
            arrivo = vivo.position();
            vivo.discard();
        }
        // The tag is removed before the trip, so the next hold plants a new rat.
        p.getPersistentData().remove(TAG);

        // Il cadavere resta qui con i danni del giocatore.
        ServerLevel qui = p.serverLevel();
        PlayerRagdollEntity corpo = (PlayerRagdollEntity) VoxelEntities.PLAYER_RAGDOLL.get().create(qui);
        // Stays null if the ragdoll cannot be created; viaggio() then skips the decay.
        UUID idCorpo = null;
        if (corpo != null) {
            corpo.bind(p);
            qui.addFreshEntity(corpo);
            // The damage is copied to the ragdoll before the player's own state is cleared below.
            VoxelDamageManager.copyServerState(p.getUUID(), corpo.getUUID());
            VoxelDamageManager.syncByAnyId(p.server, corpo.getUUID());
            idCorpo = corpo.getUUID();
        }

        // Il giocatore parte svuotato: il corpo si rimonta in viaggio().
        VoxelDamageState st = VoxelDamageManager.serverState(p.getUUID());
        for (VoxelBodyPart parte : VoxelBodyPart.values()) {
            st.shell(parte).clear();
            st.flesh(parte).clear();
            st.skeleton(parte).clear();
        }
        // Crossing dimensions needs the level overload of teleportTo.
        if (la != qui) {
            p.teleportTo(la, arrivo.x, arrivo.y, arrivo.z, p.getYRot(), p.getXRot());
        } else {
            p.teleportTo(arrivo.x, arrivo.y, arrivo.z);
        }
        p.setDeltaMovement(Vec3.ZERO);
        // Reset so fall distance built up before the trip is not applied at the arrival point.
        p.fallDistance = 0.0F;
        VoxelDamageManager.syncTrackingAndSelf(p, p.getUUID());
        // p.level() is read after the teleport, so the start time comes from the arrival level.
        VIAGGI.put(p.getUUID(), new Viaggio(p.level().getGameTime(), idCorpo, qui.dimension()));
        Wings.ritiraPerViaggio(p);
        if (Coda.attiva(p)) {
            LustNetwork.sendCoda(p, null, false, false);
        }
        LustNetwork.sendSciame(p, arrivo);
        la.playSound(null, arrivo.x, arrivo.y, arrivo.z,
                SoundEvents.SILVERFISH_AMBIENT, SoundSource.PLAYERS, 1.5F, 0.8F);
    }

    /** Un viaggio in corso: da quando, e dove sta il cadavere lasciato. */
    private record Viaggio(long da, UUID ragdoll, ResourceKey<Level> dimRagdoll) {}

    /** Chi sta viaggiando e quando è partito. */
    private static final Map<UUID, Viaggio> VIAGGI = new HashMap<>();

    /**
     * Un tick del viaggio: il giocatore resta fermo, il cadavere si decompone,
     * il corpo si rimonta a fasce e alla fine si riaprono gli occhi.
     */
    private static void viaggio(ServerPlayer p, Viaggio v) {
        long t = p.level().getGameTime() - v.da();
        // Every tick, horizontal motion is zeroed and upward motion is cut, while falling is kept.
        // hurtMarked makes the server send this velocity to the client.
        p.setDeltaMovement(0.0, Math.min(0.0, p.getDeltaMovement().y), 0.0);
        p.hurtMarked = true;

        if (v.ragdoll() != null && t >= DECOMPONE_DA) {
            // Decay runs from t = 40 over 60 ticks. At t = 70, q = 0.5, so shell pixels with a
            // hash below 0.8 go, flesh below 0.5 and skeleton below 0.2: the outer layers go
            // first.
            float q = Math.min(1.0F, (t - DECOMPONE_DA) / (float) DECOMPONE_PER);
            VoxelDamageState morto = VoxelDamageManager.serverState(v.ragdoll());
            for (VoxelBodyPart parte : VoxelBodyPart.values()) {
                togli(morto.shell(parte), parte, q * 1.6F);
                togli(morto.flesh(parte), parte, q * 1.6F - 0.3F);
                togli(morto.skeleton(parte), parte, q * 1.6F - 0.6F);
            }
            VoxelDamageManager.syncByAnyId(p.server, v.ragdoll());
            // Once fully decayed (t = 100), the ragdoll entity is removed if its level and entity
            // are still found.
            if (q >= 1.0F) {
                ServerLevel dim = p.server.getLevel(v.dimRagdoll());
                Entity e = dim == null ? null : dim.getEntity(v.ragdoll());
                if (e != null) e.discard();
            }
        }

        // r counts from when rebuilding starts (t = 40), s from the start of the eye scene (t =
        // 86).
        long r = t - ARRIVANO;
        long s = t - SCENA_DA;
        if (r < 0) return;

        VoxelDamageState st = VoxelDamageManager.serverState(p.getUUID());
        VoxelDamageState pieno = new VoxelDamageState();
        boolean cambiato = false;
        for (int f = 0; f < FASCE.length; f++) {
            long inizio = DA[f];
            // Each band is active for r from DA[f] to DA[f] + FORMA inclusive, eight ticks; the
            // legs run from r = 0 to 7. q reaches 1 at r = DA[f] + 6.
            if (r >= inizio && r <= inizio + FORMA) {
                float q = Math.min(1.0F, (r - inizio + 1) / (float) FORMA);
                for (VoxelBodyPart parte : FASCE[f]) {
                    // Pixels are copied from the freshly built state pieno. The skeleton leads,
                    // and flesh and shell follow with thresholds 0.35 and 0.7 lower.
                    metti(st.skeleton(parte), pieno.skeleton(parte), parte, q * 1.7F);
                    metti(st.flesh(parte), pieno.flesh(parte), parte, q * 1.7F - 0.35F);
                    metti(st.shell(parte), pieno.shell(parte), parte, q * 1.7F - 0.7F);
                }
                // La testa si rimonta con le orbite vuote.
                if (FASCE[f][0] == VoxelBodyPart.HEAD) {
                    // The head band refills the orbits too, so they are emptied again on each of
                    // its ticks.
                    orbita(st, OCCHIO_DX, false);
                    orbita(st, OCCHIO_SX, false);
                }
                cambiato = true;
            }
        }
        // One tick after the last band ends (r = 44, t = 84), the body is reset whole and the
        // orbits are emptied again.
        if (r == DA[FASCE.length - 1] + FORMA + 1) {
            st.reset();
            orbita(st, OCCHIO_DX, false);
            orbita(st, OCCHIO_SX, false);
            cambiato = true;
        }
        // At t = 86 the rebirth sound and animation start.
        if (s == 0) {
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    LustSounds.TOPI_RINASCITA.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
            LustNetwork.sendZampa(p, "topi_rinascita");
        }
        // The right eye opens at t = 150 and the left at t = 160.
        if (s == OCCHIO_DESTRO || s == OCCHIO_SINISTRO) {
            boolean destro = s == OCCHIO_DESTRO;
            orbita(st, destro ? OCCHIO_DX : OCCHIO_SX, true);
            occhio(p, destro);
            cambiato = true;
        }
        if (cambiato) VoxelDamageManager.syncTrackingAndSelf(p, p.getUUID());

        // At s = 99 (t = 185) the trip ends. The body is made whole and the rats stay tired for
        // LustTuning.RATS ticks from now.
        if (s >= SCENA) {
            st.reset();
            VoxelDamageManager.syncTrackingAndSelf(p, p.getUUID());
            VIAGGI.remove(p.getUUID());
            Wings.dopoViaggio(p);
            if (Coda.attiva(p)) {
                LustNetwork.sendCoda(p, null, true, true);
            }
            p.getPersistentData().putLong(STANCHI,
                    p.level().getGameTime() + LustTuning.RATS.get());
        }
    }

    /** Svuota o riempie le orbite di un occhio nella testa. */
    private static void orbita(VoxelDamageState st, int[] colonne, boolean pieno) {
        VoxelBodyPart testa = VoxelBodyPart.HEAD;
        for (int x : colonne) {
            // Depths 0 and 1 of each column: flesh is set at both, shell only at depth 0.
            for (int z = 0; z < 2; z++) {
                int i = testa.index(x, OCCHI_Y, z);
                if (z == 0) st.shell(testa).set(i, pieno);
                st.flesh(testa).set(i, pieno);
            }
        }
    }

    /** Uno schizzo di sangue davanti all'occhio che si riapre. */
    private static void occhio(ServerPlayer p, boolean destro) {
        Vec3 avanti = p.getLookAngle();
        // The horizontal right of the look direction. Looking straight up or down, this normalizes
        // to zero and both eyes bleed at the same point.
        Vec3 destra = new Vec3(-avanti.z, 0.0, avanti.x).normalize();
        Vec3 dove = p.getEyePosition().add(avanti.scale(0.28)).add(destra.scale(destro ? 0.12 : -0.12));
        BloodEffects.spawnImpactBlood(p.serverLevel(), dove, avanti, 6.0F, LifeEvents.LUST_BLOOD);
    }

    /** Rimette i pixel del pezzo pieno la cui soglia sta sotto q. */
    private static void metti(BitSet dove, BitSet pieno, VoxelBodyPart parte, float q) {
        for (int i = pieno.nextSetBit(0); i >= 0; i = pieno.nextSetBit(i + 1)) {
            if (soglia(parte, i) < q) dove.set(i);
        }
    }

    /** Toglie i pixel il cui hash sta sotto q. */
    private static void togli(BitSet dove, VoxelBodyPart parte, float q) {
        for (int i = dove.nextSetBit(0); i >= 0; i = dove.nextSetBit(i + 1)) {
            if (VoxelDamageState.normalizedHashFor(parte, i) < q) dove.clear(i);
        }
    }

    /**
     * The threshold weights row height at 0.65 and hash at 0.35. Rows with a larger y therefore
     * come back first, with some scatter.
     */
    private static float soglia(VoxelBodyPart parte, int pixel) {
        float calore = (float) (0.65 * altezza(parte, pixel)
                + 0.35 * VoxelDamageState.normalizedHashFor(parte, pixel));
        return calore;
    }

    private static double altezza(VoxelBodyPart parte, int pixel) {
        // The row is read as pixel / sizeX % sizeY, so the index runs over x fastest, then y. With
        // sizeY = 12, y = 0 gives 1.0 and y = 11 gives 0.0. max(1, ...) avoids dividing by zero
        // when sizeY is 1.
        int y = pixel / parte.sizeX() % parte.sizeY();
        return 1.0 - y / (double) Math.max(1, parte.sizeY() - 1);
    }

    /** Via col giocatore: un viaggio interrotto lascia il corpo intero. */
    public static void forget(ServerPlayer p) {
        // The press state is dropped, and only a trip in progress resets the body; a saved rat and
        // the cooldown stay.
        PREMUTO.remove(p.getUUID());
        ULTIMO.remove(p.getUUID());
        SCATTATO.remove(p.getUUID());
        if (VIAGGI.remove(p.getUUID()) != null)
            VoxelDamageManager.serverState(p.getUUID()).reset();
    }
}
