package com.alvevo.lust;

import com.alvevo.authcore.Abilities;
import com.alvevo.authcore.api.Seize;
import com.alvevo.authcore.voxel.Knockdown;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.VoxelGate;
import com.alvevo.authcore.voxel.common.BloodEffects;
import com.alvevo.authcore.voxel.common.ServerRagdollManager;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.entity.PlayerRagdollEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The ravager head (beast_maw): a long-necked head that flies out of one of
 * the caster's hands, homes in on the aimed target and bites it. Once it
 * bites it <em>holds</em> the target on a spring in front of the caster's
 * eyes; blocked drags slam the victim, fast pulls on a held player can tear
 * the bitten limb off. Another player's sword or axe can sever the neck.
 */
public class LionHead extends Entity {

    // =====================================================================
    //  tuning
    // =====================================================================

    /** Server ticks of straight flight before homing starts. */
    public static final int USCITA = 10;
    /** Velocity multiplier per tick when the target is lost. */
    private static final double FRENATA = 0.82;
    /** Distance (blocks) within which the turn rate grows. */
    private static final double VICINO = 8.0;
    /** Ticks the holding spring takes to reach full strength. */
    private static final int PRESA_DOLCE = 8;
    /** leash extend/retract per scroll step (blocks). */
    private static final double PASSO_ROTELLA = 1.5;
    private static final int TIENE = 90;
    /** flight speed, blocks per tick. */
    private static final double VELOCITA = 2.5;
    /** base homing turn rate. */
    private static final double VIRATA = Math.toRadians(12.0);
    /** max change of the turn rate per tick — keeps the flight from snapping. */
    private static final double STERZATA = Math.toRadians(3.0);
    /** how far around a body the bite reaches. */
    private static final double BOCCA = 1.0;
    /** how far the neck may stretch from the hand. */
    private static final double COLLO = 48.0;
    /** blocked motion per tick above which the victim is slammed. */
    private static final double BOTTA_DA = 0.55;
    /** impact damage per block flown into an obstacle. */
    private static final float BOTTA_PER_BLOCCO = 5.0F;
    /** tetto del danno d'urto. */
    private static final float BOTTA_MASSIMA = 30.0F;
    /** spring pull towards the held point. */
    private static final double MOLLA = 0.3;
    /** per-tick decay of the spring's velocity. */
    private static final double SMORZA = 0.62;
    /** a key held longer than this (ticks) recalls instead of launching. */
    private static final int TOCCO_TICKS = 6;
    /** bite damage. */
    private static final float MORSO = 10.0F;
    /** yank speed cap (blocks/tick). */
    private static final double FRUSTA = 4.5;
    /** pull per tick (blocks) above which a held player counts a yank. */
    private static final double STRAPPO = 2.2;
    /** consecutive yanks that pop the dragged limb. */
    private static final int STRAPPO_TICK = 3;

    // states ---------------------------------------------------------------
    public static final byte ESCE = 0, INSEGUIMENTO = 1, PRESA = 2, RITORNO = 3,
            MOZZATA = 4;

    /** the severed head is discarded after this many ticks since the cut. */
    public static final int MOZZATA_TICKS = 600;
    public static final int DISFA_TICKS = 60;
    /** neck radius. */
    public static final double COLLO_RAGGIO = 0.7;
    /** collo-katana: swing-ray length — the blade reaches a few blocks,
     *  not the neck's full stretch. */
    public static final double COLLO_PORTATA = 5.0;

    // =====================================================================
    //  synced state
    // =====================================================================

    private static final EntityDataAccessor<Integer> CHI =
            SynchedEntityData.defineId(LionHead.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PREDA =
            SynchedEntityData.defineId(LionHead.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> STATO =
            SynchedEntityData.defineId(LionHead.class, EntityDataSerializers.BYTE);
    /** 0 = main hand, 1 = off hand. */
    private static final EntityDataAccessor<Byte> MANO =
            SynchedEntityData.defineId(LionHead.class, EntityDataSerializers.BYTE);
    /** the cut point, so every client can build the stub itself. */
    private static final EntityDataAccessor<Vector3f> TAGLIO =
            SynchedEntityData.defineId(LionHead.class, EntityDataSerializers.VECTOR3);

    // =====================================================================
    //  runtime state
    // =====================================================================

    /** heads out on the server, per caster per hand. */
    private static final Map<Integer, LionHead[]> FUORI_SERVER = new HashMap<>();
    /** heads launched per caster since the last cooldown — two or more pick
     *  the longer cooldown. */
    private static final Map<Integer, Integer> MANDATE = new HashMap<>();
    /** client-side mirror. */
    private static final Map<Integer, LionHead[]> FUORI_CLIENT = new HashMap<>();
    /** key cadence: [press tick, last tick, recall already issued] per player. */
    private static final Map<Integer, int[]> TASTO = new HashMap<>();

    /** flight path from the hand to the head; consumed from the tip as the
     *  head returns. */
    private final List<Vec3> strada = new ArrayList<>();
    private int presaDa;
    private double distanzaPresa;
    private VoxelBodyPart arto;
    private int strattoni;
    private boolean eraSenzaIA;
    private Vec3 slancio = Vec3.ZERO;
    /** smoothed turn rate of the free flight. */
    private double sterzo;
    /** last tick's state — detects the release (the trail is rebuilt as a
     *  curve from the hand). */
    private byte statoPrima = ESCE;
    /** visible body trail, sampled on the client while flying. */
    private final List<Vec3> scia = new ArrayList<>();

    /** tick of the cut (-1 while intact). */
    private int mozzataDa = -1;
    /** stub offsets relative to the head, recorded on the first client tick
     *  after the cut. */
    private List<Vec3> moncone;

    /**
     * No gravity while flying; mozza turns it on at the cut.
     */
    public LionHead(EntityType<? extends LionHead> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    // =====================================================================
    //  API — both sides
    // =====================================================================

    /** Key pressed: records the press tick. */
    public static void premi(ServerPlayer chi) {
        // putIfAbsent keeps the first press tick if another press arrives before the key resolves.
        // Slot 2 records that this hold already recalled.
        TASTO.putIfAbsent(chi.getId(), new int[]{chi.tickCount, chi.tickCount, 0});
    }

    public static void tieni(ServerPlayer chi) {
        int[] t = TASTO.get(chi.getId());
        if (t == null) return;
        t[1] = chi.tickCount;
        // Example: a press at tick 100 still held at 107 gives 7 > 6. The heads are recalled once,
        // and the release launches nothing.
        if (t[2] == 0 && t[1] - t[0] > TOCCO_TICKS) {
            t[2] = 1;
            for (LionHead testa : teste(FUORI_SERVER, chi.getId()))
                if (testa != null && !testa.isRemoved()) testa.richiama();
        }
    }

    /** resolves the key once it has been silent for more than two ticks.
        Runs every server tick. */
    public static void tickGiocatore(ServerPlayer chi) {
        int[] t = TASTO.get(chi.getId());
        // The key counts as released after three silent ticks: a last report at 107 resolves at
        // 110.
        if (t == null || chi.tickCount - t[1] <= 2) return;
        TASTO.remove(chi.getId());
        if (t[2] == 0) {
            // a tap means LAUNCH: a free hand gets the head, a full set does
            // nothing. A long hold recalls the heads instead.
            LionHead[] fuori = teste(FUORI_SERVER, chi.getId());
            // Slot 0 (main hand) is tried first.
            int libera = libera(fuori);
            if (libera >= 0) lancia(chi, libera);
        }
    }

    /**
     * A slot is free when it is empty or its head was removed. The result is -1 when both hands
     * have a head out.
     */
    private static int libera(LionHead[] fuori) {
        for (int i = 0; i < 2; i++)
            if (fuori[i] == null || fuori[i].isRemoved()) return i;
        return -1;
    }

    private static LionHead[] teste(Map<Integer, LionHead[]> mappa, int chi) {
        // Always returns a two-slot array, created on first lookup, so callers index 0 and 1
        // without null checks.
        return mappa.computeIfAbsent(chi, k -> new LionHead[2]);
    }

    /** true if that hand's head exists and hasn't been removed. */
    public static boolean occupa(Player chi, InteractionHand mano) {
        // InteractionHand ordinals (MAIN_HAND 0, OFF_HAND 1) match the MANO encoding. Each side
        // reads its own map.
        LionHead h = teste(chi.level().isClientSide ? FUORI_CLIENT
                : FUORI_SERVER, chi.getId())[mano.ordinal()];
        return h != null && !h.isRemoved();
    }

    /** Live heads of `chi` from the client mirror map. Up to two. */
    public static List<LionHead> di(Entity chi) {
        List<LionHead> fuori = new ArrayList<>(2);
        // A plain get, so looking up a caster with no heads adds no map entry.
        LionHead[] t = FUORI_CLIENT.get(chi.getId());
        if (t != null) {
            for (LionHead h : t) {
                if (h != null && !h.isRemoved()) fuori.add(h);
            }
        }
        return fuori;
    }

    /** Whether this head comes out of the caster's right arm — hand 0 is the
     *  main arm. */
    public boolean braccioDestro() {
        Entity chi = chi();
        // Anything that isn't a player counts as right-handed. Hand 0 is the main arm and hand 1
        // the other.
        boolean destrorso = !(chi instanceof Player p)
                || p.getMainArm() == HumanoidArm.RIGHT;
        return (entityData.get(MANO) == 0) == destrorso;
    }

    /** Se tiene qualcosa lo lancia e torna, altrimenti torna subito alla
        mano. */
    private void richiama() {
        if (stato() == PRESA) {
            molla(true);
        } else if (stato() != RITORNO) {
            entityData.set(STATO, RITORNO);
        }
    }

    /** Lancia una testa dalla mano `quale`. */
    private static void lancia(ServerPlayer chi, int quale) {
        ServerLevel level = chi.serverLevel();
        LionHead testa = new LionHead(LustEntities.LION_HEAD.get(), level);
        // CHI and MANO must be set before mano() below, because mano() calls braccioDestro(),
        // which reads both to pick the side.
        testa.entityData.set(CHI, chi.getId());
        testa.entityData.set(MANO, (byte) quale);
        Vec3 mano = testa.mano(chi);
        testa.setPos(mano.x, mano.y, mano.z);
        // initial impulse along the aim ray.
        testa.setDeltaMovement(chi.getLookAngle().scale(VELOCITA));
        Entity puntato = Mira.di(chi, COLLO);
        if (puntato != null) testa.entityData.set(PREDA, puntato.getId());
        testa.orienta();
        teste(FUORI_SERVER, chi.getId())[quale] = testa;
        MANDATE.merge(chi.getId(), 1, Integer::sum);
        level.addFreshEntity(testa);
        Abilities.charge(chi, LustAuthority.beastMaw(), 0,
                LustAuthority.beastMaw().madnessCost());
        level.playSound(null, chi.getX(), chi.getY(), chi.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.9F, 1.3F);
    }

    /** Anchor of the casting hand: the caster's side for this arm, at 72%
     *  of its height, a little ahead along the look direction. */
    public Vec3 mano(Entity chi) {
        // Living entities use body yaw, so the anchor follows the torso rather than head turns.
        float yaw = (float) Math.toRadians(chi instanceof LivingEntity l
                ? l.yBodyRot : chi.getYRot());
        // At yaw 0 (facing +z) this is (-1, 0, 0), the caster's right side, offset 0.38 to either
        // side.
        Vec3 destra = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw))
                .scale(braccioDestro() ? 0.38 : -0.38);
        return chi.position().add(destra)
                .add(0.0, chi.getBbHeight() * 0.72, 0.0)
                .add(chi.getLookAngle().scale(0.6));
    }

    public Entity chi() { return level().getEntity(entityData.get(CHI)); }
    public Entity preda() {
        int id = entityData.get(PREDA);
        // A negative id means no prey. A valid id can still resolve to null.
        return id < 0 ? null : level().getEntity(id);
    }
    public List<Vec3> scia() { return scia; }
    public byte stato() { return entityData.get(STATO); }
    public boolean torna() { return stato() == RITORNO; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CHI, -1);
        builder.define(PREDA, -1);
        builder.define(STATO, ESCE);
        builder.define(MANO, (byte) 0);
        builder.define(TAGLIO, new Vector3f());
    }

    // =====================================================================
    //  tick
    // =====================================================================

    @Override public void tick() {
        super.tick();
        Entity chi = chi();
        if (level().isClientSide) {
            if (stato() == MOZZATA) {
                // The stub is built once, and must be recorded before scia is cleared below, which
                // happens every tick in this state.
                if (moncone == null) {
                    Vector3f t = entityData.get(TAGLIO);
                    Vec3 taglio = new Vec3(t.x(), t.y(), t.z());
                    // cut point = the trail vertex nearest the impact the
                    // server reported — recorded in local offsets.
                    int da = 0;
                    // Offsets are taken relative to the head, so the stub follows it as it falls.
                    for (int i = 1; i < scia.size(); i++)
                        if (scia.get(i).distanceToSqr(taglio)
                                < scia.get(da).distanceToSqr(taglio)) da = i;
                    moncone = new ArrayList<>();
                    for (int i = da; i < scia.size(); i++)
                        moncone.add(scia.get(i).subtract(position()));
                    mozzataDa = tickCount;
                }
                staccaDa(FUORI_CLIENT);
                scia.clear();
                return;
            }
            // mirror map + body trail, all locally.
            if (chi != null) {
                // The client never runs lancia, so each tick re-registers the head in the mirror
                // under its hand.
                teste(FUORI_CLIENT, chi.getId())[entityData.get(MANO)] = this;
                // statoPrima is updated only after this check, so the release is seen on exactly
                // one tick.
                if (statoPrima == PRESA && stato() != PRESA) {
                    // released: rebuild the trail as a curve from the hand
                    // to the head.
                    scia.clear();
                    scia.addAll(curva(mano(chi), chi.getLookAngle(),
                            position(), 0.5));
                }
            }
            statoPrima = stato();
            Vec3 qui = position();
            // While returning, points within 3.75 blocks (1.5 × VELOCITA) of the head are dropped.
            // While flying, a point is added only once the head is more than 0.5 from the last
            // one.
            if (stato() == RITORNO) {
                // al ritorno la scia si consuma dalla punta.
                while (!scia.isEmpty() && scia.get(scia.size() - 1)
                        .distanceTo(qui) < VELOCITA * 1.5)
                    scia.remove(scia.size() - 1);
            } else if (stato() != PRESA && (scia.isEmpty()
                    || scia.get(scia.size() - 1).distanceTo(qui) > 0.5)) {
                scia.add(qui);   // durante la PRESA la scia non cresce.
            }
            return;
        }
        // -------------------------------------------------------- server ---
        if (stato() == MOZZATA) { cade(); return; }
        // The prey is released (mob AI restored, ragdoll unpinned) before the head is removed.
        if (!(chi instanceof ServerPlayer caster) || !caster.isAlive()
                || caster.level() != level()) {
            molla(false);
            discard();
            return;
        }
        switch (stato()) {
            case ESCE -> {
                Vec3 prima = position();
                // During ESCE the head follows the caster's current look at 1 block per tick, not
                // VELOCITA. tickCount counts from the head's own spawn.
                muovi(caster.getLookAngle().scale(1.0));
                segna(prima);
                // Returning here stops the USCITA check below from overwriting PRESA with
                // INSEGUIMENTO on the tick of a bite. It also skips that check after a CUT has
                // discarded the head.
                if (morsoLungo(caster, prima)) return;
                if (tickCount >= USCITA) entityData.set(STATO, INSEGUIMENTO);
            }
            case INSEGUIMENTO -> insegue(caster);
            case PRESA -> tiene(caster);
            default -> torna(caster);
        }
    }

    /** Homing: the turn rate is capped and grows as the target comes within
     *  VICINO blocks. */
    private void insegue(ServerPlayer caster) {
        Vec3 prima = position();
        Vec3 dove = getDeltaMovement();
        if (preda() instanceof LivingEntity viva && viva.isAlive()) {
            Vec3 centro = viva.position().add(0.0, viva.getBbHeight() * 0.5, 0.0);
            Vec3 voluto = centro.subtract(prima).normalize();
            // At 2 blocks from the target vicino is 0.75, so the cap becomes 12° × 1.75 = 21°. At
            // 8 blocks or more it stays 12°.
            double vicino = Mth.clamp(1.0 - centro.distanceTo(prima) / VICINO,
                    0.0, 1.0);
            // A zero velocity, e.g. after the leash stopped the head, can't be normalised, so the
            // head aims straight at the target.
            Vec3 ora = dove.lengthSqr() < 1.0e-6 ? voluto : dove.normalize();
            // la virata non supera l'angolo che serve davvero.
            double angolo = Math.acos(Mth.clamp(ora.dot(voluto), -1.0, 1.0));
            double serve = Math.min(angolo, VIRATA * (1.0 + vicino));
            // sterzo changes by at most 3° per tick, so going from 0 to 21° takes 7 ticks. serve
            // keeps it from exceeding the angle still needed.
            sterzo += Mth.clamp(serve - sterzo, -STERZATA, STERZATA);
            dove = gira(ora, voluto, sterzo).scale(VELOCITA);
        } else {
            // From 2.5 blocks/tick this falls under the 0.01 stop threshold in about 28 ticks.
            dove = dove.scale(FRENATA);   // locked target lost mid-flight
        }
        // the leash keeps the tip within reach of the hand.
        if (prima.add(dove).distanceTo(mano(caster)) > COLLO) dove = Vec3.ZERO;
        if (dove.lengthSqr() < 1.0e-4) setDeltaMovement(Vec3.ZERO);
        else { muovi(dove); segna(prima); }
        // This runs even when the head didn't move, because a body can walk into the mouth.
        morsoLungo(caster, prima);
    }

    /** Bite along the whole motion segment — a fast head must not tunnel
     *  through a target between two ticks. */
    private boolean morsoLungo(ServerPlayer caster, Vec3 prima) {
        // morde il corpo piu' vicino lungo il segmento.
        AABB tratto = new AABB(prima, position()).inflate(BOCCA + 0.5);
        // The query box is half a block wider than the bite, so bodies near the segment ends are
        // still considered.
        LivingEntity presa = null;
        double vicina = Double.MAX_VALUE;
        for (LivingEntity vittima : level().getEntitiesOfClass(LivingEntity.class,
                tratto, e -> e.isAlive() && e != caster)) {
            AABB corpo = vittima.getBoundingBox().inflate(BOCCA);
            // Candidates are ranked by squared distance from the segment start to where it enters
            // the inflated body. It is 0 if the segment starts inside and 1.0e9 if it only ends
            // inside (ranked last). A miss gives -1 and is skipped.
            double d = corpo.contains(prima) ? 0.0
                    : corpo.clip(prima, position())
                    .map(p -> p.distanceToSqr(prima))
                    .orElse(corpo.contains(position()) ? 1.0e9 : -1.0);
            if (d >= 0 && d < vicina) { vicina = d; presa = vittima; }
        }
        if (presa == null) return false;
        // the target may refuse the grab: SLIP misses, CUT destroys the head.
        Seize.Answer no = Seize.answer(presa, caster, "grab", position());
        if (no == Seize.Answer.SLIP) return false;
        // CUT releases any prey and, with the path cleared, torna removes the head as one back at
        // the hand, cooldown included. Returning true ends the caller's tick.
        if (no == Seize.Answer.CUT) { molla(false); strada.clear(); torna(caster); return true; }
        morde(caster, presa);
        return true;
    }

    private void segna(Vec3 prima) {
        // Steps of 0.05 or less are skipped, so a stalled head adds nothing to the neck.
        if (position().distanceTo(prima) > 0.05) strada.add(position());
    }

    /** Cubic Hermite from `da` heading `verso` to `a`, arriving along the
        straight line from `da` to `a`, in `passo`-blocks samples. */
    public static List<Vec3> curva(Vec3 da, Vec3 verso, Vec3 a, double passo) {
        List<Vec3> punti = new ArrayList<>();
        double lungo = da.distanceTo(a);
        if (lungo < 0.001) return punti;
        Vec3 t0 = verso.normalize().scale(lungo);
        Vec3 t1 = a.subtract(da).normalize().scale(lungo);
        // Samples are taken at t = i/n, so a itself is excluded: 10 blocks at passo 0.5 give 20
        // points ending at t = 0.95.
        int n = Math.max(1, (int) Math.ceil(lungo / passo));
        for (int i = 0; i < n; i++) {
            double t = (double) i / n, t2 = t * t, t3 = t2 * t;
            punti.add(da.scale(2.0 * t3 - 3.0 * t2 + 1.0)
                    .add(t0.scale(t3 - 2.0 * t2 + t))
                    .add(a.scale(-2.0 * t3 + 3.0 * t2))
                    .add(t1.scale(t3 - t2)));
        }
        return punti;
    }

    /** scroll: reels the holding heads in or pays them out by PASSO_ROTELLA
        per step. */
    public static void allunga(ServerPlayer chi, int verso) {
        // verso carries the scroll sign. 10 + 1.5 = 11.5 blocks, and the result stays within
        // 2..COLLO. All holding heads change together.
        for (LionHead testa : teste(FUORI_SERVER, chi.getId()))
            if (testa != null && !testa.isRemoved() && testa.stato() == PRESA)
                testa.distanzaPresa = Mth.clamp(
                        testa.distanzaPresa + verso * PASSO_ROTELLA, 2.0, COLLO);
    }

    /** true while ANY of this entity's heads (client mirror) holds
     *  something. */
    public static boolean tieneQualcuno(Entity chi) {
        for (LionHead testa : di(chi)) if (testa.stato() == PRESA) return true;
        return false;
    }

    private void morde(ServerPlayer caster, LivingEntity vittima) {
        vittima.hurt(damageSources().playerAttack(caster),
                LustTuning.f(LustTuning.BEAST_MAW_BITE));
        BloodEffects.spawnImpactBlood((ServerLevel) level(), position(),
                getDeltaMovement().scale(0.3), 16.0F);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ATTACK,
                SoundSource.PLAYERS, 1.2F, 0.8F);
        // A bite that kills clears the prey and leaves the state unchanged, so the head flies on.
        if (!vittima.isAlive()) { entityData.set(PREDA, -1); return; }

        entityData.set(PREDA, vittima.getId());
        entityData.set(STATO, PRESA);
        presaDa = tickCount;
        distanzaPresa = Mth.clamp(position().distanceTo(caster.getEyePosition()),
                2.0, COLLO);
        strattoni = 0;
        // Half the flight velocity carries into the hold.
        slancio = getDeltaMovement().scale(0.5);
        if (vittima instanceof ServerPlayer giocatore) {
            arto = artoMorso(giocatore);
            Knockdown.force(giocatore, 130);   // down while held
        } else if (vittima instanceof Mob mob) {
            // The previous NoAi flag is kept so molla restores it instead of forcing AI on.
            eraSenzaIA = mob.isNoAi();
            mob.setNoAi(true);
        }
    }

    private void tiene(ServerPlayer caster) {
        Entity preda = preda();
        if (!(preda instanceof LivingEntity vittima) || !vittima.isAlive()) {
            molla(false);
            return;
        }
        // Spring towards the point distanzaPresa ahead of the caster's eyes,
        // ramped in over PRESA_DOLCE ticks and capped at FRUSTA.
        Vec3 voluto = caster.getEyePosition()
                .add(caster.getLookAngle().scale(distanzaPresa));
        // The ramp gives the tick after the bite (1+1)/8 = 0.25 of MOLLA, and full strength from
        // the seventh tick after.
        double dolce = Math.min(1.0, (tickCount - presaDa + 1) / (double) PRESA_DOLCE);
        // Each tick keeps 62% of the old momentum and adds 30% (times the ramp) of the gap to the
        // held point.
        slancio = slancio.scale(SMORZA)
                .add(voluto.subtract(position()).scale(MOLLA * dolce));
        if (slancio.length() > FRUSTA) slancio = slancio.normalize().scale(FRUSTA);
        Vec3 prima = position();
        Vec3 fatto;
        if (vittima instanceof ServerPlayer) {
            // held players: the head moves itself, the ragdoll is pinned to it.
            muovi(slancio);
            fatto = position().subtract(prima);
        } else {
            // Mobs move themselves, with collision. The head is then placed at the same offset,
            // without its own collision check.
            fatto = trascina(vittima);
            // la testa segue quanto la vittima si e' mossa davvero.
            setPos(prima.add(fatto));
        }
        setDeltaMovement(slancio);
        // la parte di slancio fermata dagli ostacoli: se e' tanta, schianta.
        Vec3 perso = slancio.subtract(fatto);
        if (perso.length() > BOTTA_DA) schianta(vittima, perso, caster);
        // sugli assi bloccati lo slancio diventa solo cio' che e' stato
        // fatto; gli assi liberi lo tengono.
        slancio = new Vec3(
                Math.abs(perso.x) > 1.0e-3 ? fatto.x : slancio.x,
                Math.abs(perso.y) > 1.0e-3 ? fatto.y : slancio.y,
                Math.abs(perso.z) > 1.0e-3 ? fatto.z : slancio.z);
        // la bocca guarda via dagli occhi del padrone.
        Vec3 fuori = position().subtract(caster.getEyePosition());
        if (fuori.lengthSqr() > 1.0e-4) {
            setYRot((float) Math.toDegrees(Math.atan2(-fuori.x, fuori.z)));
            setXRot((float) Math.toDegrees(-Math.atan2(fuori.y, fuori.horizontalDistance())));
        }
        if (vittima instanceof ServerPlayer giocatore) {
            Knockdown.tieniGiu(giocatore, 40);
            PlayerRagdollEntity ragdoll = Knockdown.ragdollEntityOf(giocatore);
            if (ragdoll != null)
                ServerRagdollManager.pin(ragdoll, arto, position()); // the dragged limb stays fixed IN the mouth
            // abbastanza strattoni di fila strappano l'arto morso.
            strattoni = fatto.length() > STRAPPO ? strattoni + 1 : 0;
            if (strattoni >= STRAPPO_TICK
                    && arto != VoxelBodyPart.BODY
                    && VoxelGate.allowsLimbLoss(
                            damageSources().playerAttack(caster), giocatore)) {
                strappa(giocatore, ragdoll, fatto);
            }
        }
    }

    /** Muove la vittima (mob) con self-move, niente spinta. Ritorna quanto
     *  si e' mossa davvero. */
    private Vec3 trascina(LivingEntity vittima) {
        Vec3 da = vittima.position();
        vittima.move(MoverType.SELF, slancio);
        // Zeroed so the mob's own physics adds nothing. fallDistance is reset so the drag builds
        // no fall damage. hurtMarked sends the new motion to clients.
        vittima.setDeltaMovement(Vec3.ZERO);
        vittima.fallDistance = 0;
        vittima.hurtMarked = true;
        return vittima.position().subtract(da);
    }

    /** Danno d'urto quando il trascinamento viene fermato, scalato su quanto
     *  supera BOTTA_DA, con frammenti del blocco colpito e suono. */
    private void schianta(LivingEntity vittima, Vec3 perso, ServerPlayer caster) {
        double urto = perso.length();
        // Damage grows with the stopped momentum beyond BOTTA_DA and is capped at the smaller of
        // BEAST_MAW_MAX and 12. Zero or less skips the slam.
        float quanto = (float) Math.min(Math.min(LustTuning.BEAST_MAW_MAX.get(),
                12.0),
                (urto - BOTTA_DA) * LustTuning.BEAST_MAW_PER_BLOCK.get());
        long ora = level().getGameTime();
        // debounce: al piu' un colpo ogni 10 tick per bersaglio.
        if (quanto <= 0.0F || ora - vittima.getPersistentData()
                .getLong("lustSlamAt") < 10L) return;
        vittima.getPersistentData().putLong("lustSlamAt", ora);
        // Reset so the slam isn't swallowed by the hurt cooldown left by the bite or an earlier
        // slam.
        vittima.invulnerableTime = 0;
        vittima.hurt(damageSources().playerAttack(caster), quanto);
        // frammenti del blocco contro cui la vittima e' stata sbattuta.
        Vec3 dove = vittima.position()
                .add(0.0, vittima.getBbHeight() * 0.5, 0.0)
                .add(perso.normalize().scale(vittima.getBbWidth() * 0.5 + 0.3));
        BlockState blocco = level().getBlockState(BlockPos.containing(dove));
        // No fragments over air. The count is 8 + 12 per unit of impact, capped at 60, so an
        // impact of 2 gives 32.
        if (!blocco.isAir())
            ((ServerLevel) level()).sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, blocco),
                    dove.x, dove.y, dove.z,
                    (int) Math.min(60, 8 + urto * 12), 0.4, 0.2, 0.4, 0.15D);
        // un colpo che si sente, ad ogni botta.
        level().playSound(null, vittima.blockPosition(),
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
                (float) Math.min(1.6, 0.6 + urto * 0.25), 0.7F);
        // l'esplosione solo a urto davvero grosso.
        if (urto > 2.0)
            level().playSound(null, vittima.blockPosition(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                    0.5F, 1.4F);
    }

    private void strappa(ServerPlayer giocatore, PlayerRagdollEntity ragdoll,
                         Vec3 passo) {
        // Detach runs before the state copy, so the ragdoll receives the limb already removed.
        LimbLoss.detach(giocatore, arto, passo.scale(1.5));
        if (ragdoll != null) { // copy the new limb state to the ragdoll
            VoxelDamageManager.copyServerState(giocatore.getUUID(),
                    ragdoll.getUUID());
            VoxelDamageManager.syncByAnyId(giocatore.getServer(),
                    ragdoll.getUUID());
        }
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS,
                1.4F, 0.6F);
        molla(false);
    }

    // =====================================================================
    //  exit
    // =====================================================================

    /** @param lancia true = throw the prey and return to the hand; false =
     *  drop it and go back to hunting */
    private void molla(boolean lancia) {
        Entity preda = preda();
        if (stato() == PRESA && preda instanceof LivingEntity vittima) {
            if (vittima instanceof ServerPlayer giocatore) {
                PlayerRagdollEntity ragdoll = Knockdown.ragdollEntityOf(giocatore);
                if (ragdoll != null) {
                    ServerRagdollManager.unpinAll(ragdoll);
                    if (lancia) ServerRagdollManager.applyImpactImpulse(ragdoll,
                            position(), getDeltaMovement().scale(2.5), 6.0F, true);
                }
                // A thrown player stays knocked down; only a drop releases them.
                if (!lancia) Knockdown.rilascia(giocatore);
            } else {
                if (vittima instanceof Mob mob) mob.setNoAi(eraSenzaIA);
                if (lancia) { vittima.setDeltaMovement(getDeltaMovement().scale(1.6));
                        vittima.hurtMarked = true; }
            }
        }
        if (isRemoved()) return;
        // Held positions are never recorded by segna, so the return path is rebuilt as a curve
        // from the hand to the head, with points VELOCITA apart.
        if (stato() == PRESA && chi() instanceof ServerPlayer caster) {
            // rebuild the path as a curve from the hand to where the head is.
            strada.clear();
            strada.addAll(curva(mano(caster), caster.getLookAngle(), position(), VELOCITA));
        }
        entityData.set(PREDA, -1);
        entityData.set(STATO, lancia ? RITORNO : INSEGUIMENTO);
        // With no prey and zero velocity, insegue keeps a dropped head still. It waits where it is
        // until recalled, still biting anything that touches its mouth.
        if (!lancia) setDeltaMovement(Vec3.ZERO);
    }

    /** Return: steps back along the path; at the hand the head is removed
        and, with no head of the caster left out, the cooldown starts. */
    private void torna(ServerPlayer caster) {
        // discard() clears this head's slot through remove(), so the check below sees only the
        // other hand. The cooldown starts only when neither slot holds a head.
        if (strada.isEmpty()) {
            discard();
            if (libera(teste(FUORI_SERVER, caster.getId())) == 0
                    && teste(FUORI_SERVER, caster.getId())[1] == null) {
                // two or more heads sent: full cooldown, otherwise the shorter one.
                Integer quante = MANDATE.remove(caster.getId());
                // Removing the count restarts the tally for the next round. A missing count takes
                // the shorter cooldown.
                Abilities.chargeFixed(caster, LustAuthority.beastMaw(),
                        (quante != null && quante >= 2 ? LustTuning.BEAST_MAW_COOLDOWN
                        : LustTuning.BEAST_MAW_COOLDOWN_ONE).get(), 0);
            }
            return;
        }
        // The last path point is the one nearest the head. One point is consumed per tick, so the
        // return retraces the outbound spacing.
        Vec3 prossimo = strada.remove(strada.size() - 1);
        Vec3 passo = prossimo.subtract(position());
        setDeltaMovement(passo.scale(-1.0));
        setPos(prossimo.x, prossimo.y, prossimo.z);
    }

    // =====================================================================
    //  colpo al collo
    // =====================================================================

    /** Un altro giocatore con spada o ascia: se il raggio del suo sguardo
     *  passa vicino al collo della testa, entro COLLO_PORTATA, la testa viene
     *  mozzata. Il server decide con il proprio percorso. */
    public static void colpoAlCollo(ServerPlayer chi, int testaId) {
        if (!(chi.level().getEntity(testaId) instanceof LionHead testa)
                || testa.stato() == MOZZATA) return;
        if (!(testa.chi() instanceof ServerPlayer capella) || capella == chi)
            return;   // la propria testa non si taglia
        // serve una lama: spada o ascia.
        Item arma = chi.getMainHandItem().getItem();
        if (!(arma instanceof SwordItem || arma instanceof AxeItem)) return;
        Vec3 occhio = chi.getEyePosition();
        Vec3 dir = chi.getLookAngle();
        Vec3 preso = null;
        // il collo = tutto il percorso piu' la testa stessa.
        List<Vec3> collo = new ArrayList<>(testa.strada);
        collo.add(testa.position());
        for (Vec3 p : collo) {
            Vec3 v = p.subtract(occhio);
            double lungo = v.dot(dir);
            if (lungo < 0 || lungo > COLLO_PORTATA) continue;
            // A hit needs a perpendicular distance of at most 1.4 (twice COLLO_RAGGIO) and 0..5
            // blocks along the look; e.g. a point 3 ahead and 1 aside is cut. The first match from
            // the hand outward wins.
            if (v.subtract(dir.scale(lungo)).length() <= 1.4) { preso = p; break; }
        }
        if (preso != null) testa.mozza(capella, preso);
    }

    /** local-space stub offsets — every client builds them itself, the
     *  server sends only the cut point. */
    public List<Vec3> moncone() { return moncone == null ? List.of() : moncone; }

    /** Ticks since the cut. */
    public int mozzataDa() { return tickCount - Math.max(0, mozzataDa); }

    private void mozza(ServerPlayer capella, Vec3 dove) {
        // Release first, while the state is still PRESA, so the prey is unpinned or its AI
        // restored. The INSEGUIMENTO that molla sets is then overwritten by MOZZATA.
        molla(false);   // la preda cade
        // The cut point is set before the state, so it is already in place when a client sees
        // MOZZATA and builds the stub.
        entityData.set(TAGLIO, new Vector3f((float) dove.x, (float) dove.y, (float) dove.z));
        entityData.set(STATO, MOZZATA);
        mozzataDa = tickCount;
        setNoGravity(false);
        strada.clear();
        // Freeing the slot lets the caster launch again, and lets the check at the end see whether
        // any head is still out.
        staccaDa(FUORI_SERVER);   // la testa mozzata non conta piu' come fuori
        // il padrone perde il braccio da cui usciva la testa.
        VoxelBodyPart braccio = braccioDestro() ? VoxelBodyPart.RIGHT_ARM
                : VoxelBodyPart.LEFT_ARM;
        LimbLoss.detach(capella, braccio, capella.getLookAngle().scale(0.3)
                .add(0.0, 0.25, 0.0));
        // the cut costs life points
        if (LifeData.has(capella)) {
            // The cost is 20 points per unit of NECK_CUT_LIVES, floored at zero.
            float costo = 20.0F * LustTuning.f(LustTuning.NECK_CUT_LIVES);
            LifeData.setPoints(capella, Math.max(0.0F, LifeData.points(capella) - costo));
        }
        Regeneration.start(capella.getUUID(), LustTuning.f(LustTuning.NECK_CUT_REGEN_SPEED));
        level().playSound(null, getX(), getY(), getZ(),
                LustSounds.CARNE_STRAPPO.get(), SoundSource.PLAYERS, 1.4F, 0.8F);
        BloodEffects.spawnImpactBlood(capella.serverLevel(), position(),
                new Vec3(0, 0.3, 0), 16.0F, LifeEvents.LUST_BLOOD);
        // nessuna testa rimasta fuori: cooldown doppio.
        if (libera(teste(FUORI_SERVER, capella.getId())) == 0
                && teste(FUORI_SERVER, capella.getId())[1] == null) {
            MANDATE.remove(capella.getId());
            Abilities.chargeFixed(capella, LustAuthority.beastMaw(),
                    LustTuning.BEAST_MAW_COOLDOWN.get() * 2, 0);
        }
    }

    /** toglie la testa dalla mappa data. */
    private void staccaDa(Map<Integer, LionHead[]> mappa) {
        // Every caster's array is scanned, so this works even when the owner entity is gone.
        for (LionHead[] t : mappa.values())
            for (int i = 0; i < t.length; i++) if (t[i] == this) t[i] = null;
    }

    private void cade() {
        // Gravity of 0.08 and 0.98 drag apply each tick, plus ×0.6 horizontally on the ground. The
        // head is removed 600 ticks (30 s at 20 tps) after the cut.
        Vec3 v = getDeltaMovement().add(0.0, -0.08, 0.0).scale(0.98);
        if (onGround()) v = v.multiply(0.6, 1.0, 0.6);
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        if (tickCount - mozzataDa > MOZZATA_TICKS) discard();
    }

    /** which limb was bitten, from the height and side of the head relative
     *  to the body. */
    private VoxelBodyPart artoMorso(ServerPlayer giocatore) {
        Vec3 rel = position().subtract(giocatore.position());
        // Example: a 1.8-tall player bitten 1.0 above the feet gives 0.56, the arm/body band. The
        // 0.1 floor avoids dividing by zero.
        double altezza = rel.y / Math.max(0.1, giocatore.getBbHeight());
        float yaw = (float) Math.toRadians(giocatore.yBodyRot);
        double lato = rel.x * -Math.cos(yaw) + rel.z * -Math.sin(yaw);
        if (altezza > 0.78) return VoxelBodyPart.HEAD;
        if (altezza > 0.4)
            return Math.abs(lato) < 0.15 ? VoxelBodyPart.BODY
                    : lato > 0 ? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM;
        return lato > 0 ? VoxelBodyPart.RIGHT_LEG : VoxelBodyPart.LEFT_LEG;
    }

    // =====================================================================
    //  physics
    // =====================================================================

    private void muovi(Vec3 v) {
        // Velocity is set both before and after move, so a collision inside move can't leave the
        // stored velocity altered. Homing and orienta read the requested direction.
        setDeltaMovement(v);
        move(MoverType.SELF, v);   // never noclip: walls stop the head
        setDeltaMovement(v);
        orienta();
    }

    private void orienta() {
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() < 1.0e-6) return;
        setYRot((float) Math.toDegrees(Math.atan2(-v.x, v.z)));
        setXRot((float) Math.toDegrees(-Math.atan2(v.y, v.horizontalDistance())));
    }

    /** gira `da` di al piu' `massimo` rad verso `a`. */
    private static Vec3 gira(Vec3 da, Vec3 a, double massimo) {
        double coseno = Mth.clamp(da.dot(a), -1.0, 1.0);
        double angolo = Math.acos(coseno);
        // Returns the target exactly when it is within reach. Otherwise it blends: 30° apart with
        // a 12° limit gives t = 0.4.
        if (angolo <= massimo) return a;
        double t = massimo / angolo;
        return da.scale(1.0 - t).add(a.scale(t)).normalize();
    }

    // =====================================================================
    //  lifecycle
    // =====================================================================

    @Override public void remove(RemovalReason reason) {
        // Released before super.remove, while still PRESA and not removed, so the prey isn't left
        // pinned or with its AI off.
        if (!level().isClientSide && stato() == PRESA) molla(false);
        super.remove(reason);
        for (LionHead[] t : (level().isClientSide ? FUORI_CLIENT : FUORI_SERVER).values())
            for (int i = 0; i < t.length; i++) if (t[i] == this) t[i] = null;
    }

    @Override public boolean shouldRenderAtSqrDistance(double distanza) {
        return distanza < 16384.0;   // up to 128 blocks
    }

    /**
     * Heads are never written to disk, so there is nothing to read or save.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
