package com.alvevo.lust;

import com.alvevo.authcore.voxel.Knockdown;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.BloodEffects;
import com.alvevo.authcore.voxel.common.ServerDetachedPartManager;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import com.alvevo.authcore.voxel.common.entity.DetachedBodyPartEntity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * La rinascita dopo la decapitazione: quando il giocatore perde la testa,
 * il corpo si accascia in una pozza di sangue, la testa staccata risale
 * fino al collo e il corpo si rigenera.
 */
public final class Decapitazione {

    /**
     * Unused in the shown code: the roll below reads LustTuning.HEAD_REBIRTH_CHANCE instead.
     */
    private static final float PROBABILITA_RINASCITA = 0.25f;

    /** Quanto si aspetta, al massimo, che la testa si fermi prima di cominciare. */
    private static final int ATTESA_MASSIMA = 40;

    /** Quanto resta a terra il corpo prima che la testa cominci a risalire. */
    private static final int CORPO_TICKS = 60;

    /** Quanto ci mette la testa a risalire fino al collo. */
    private static final int RISALITA_TICKS = 24;

    /**
     * testa is the UUID of the detached head entity. inizio is the tickCount when the current
     * phase began. pozza stays null until partita is true.
     */
    private record Scena(UUID testa, int inizio, net.minecraft.world.phys.Vec3 pozza, boolean partita) {}

    /** Chi sta rinascendo, con la testa da riprendere e da quando. */
    private static final Map<UUID, Scena> IN_CORSO = new HashMap<>();

    /** Chi è già stato visto senza testa: per accorgersi solo della prima volta. */
    private static final Set<UUID> SENZA_TESTA = new HashSet<>();

    /** Chi alla prossima decapitazione rinasce di sicuro, senza tirare a sorte. */
    private static final Set<UUID> FORZATE = new HashSet<>();

    /** La prossima decapitazione del {@code player} porta sempre alla rinascita. */
    public static void forzaProssima(net.minecraft.server.level.ServerPlayer player) {
        FORZATE.add(player.getUUID());
    }

    private Decapitazione() {}

    /** Sta rinascendo adesso? */
    public static boolean rinasce(UUID chi) {
        return IN_CORSO.containsKey(chi);
    }

    /**
     * Clears all three collections, so a pending forced rebirth or a stale scene does not carry
     * over to this player's next session.
     */
    public static void forget(ServerPlayer player) {
        IN_CORSO.remove(player.getUUID());
        SENZA_TESTA.remove(player.getUUID());
        FORZATE.remove(player.getUUID());
    }

    /**
     * A scene already running is advanced before any other check, so Carne or a shape change
     * cannot interrupt it.
     */
    public static void tick(ServerPlayer player) {
        UUID id = player.getUUID();

        Scena scena = IN_CORSO.get(id);
        if (scena != null) {
            avanti(player, scena);
            return;
        }

        // Sotto Carne o in un'altra forma non si guarda la testa.
        if (Carne.isRunning(id) || Shape.is(player) || ShapeParts.is(player)) return;

        boolean senza = LimbLoss.isMissing(player, VoxelBodyPart.HEAD);
        if (!senza) {
            SENZA_TESTA.remove(id);
            return;
        }
        // Senza testa già da prima: la scena parte solo una volta.
        if (!SENZA_TESTA.add(id)) return;

        // The forced flag is consumed here even when no head is found below, so it is spent either
        // way.
        boolean forzata = FORZATE.remove(id);
        // Without forcing, the player must carry the authority and the roll must pass. With a
        // chance of 0.25, only nextFloat values in [0, 0.25) continue.
        if (!forzata
                && (!LustAuthority.carries(player)
                        || player.getRandom().nextFloat() >= LustTuning.HEAD_REBIRTH_CHANCE.get())) return;

        DetachedBodyPartEntity testa = testaCaduta(player);
        // The id is already in SENZA_TESTA, so the scene is not retried until the head is present
        // again.
        if (testa == null) return; // nessuna testa staccata nei paraggi.

        // Regeneration is cancelled so nothing regrows during the scene; it is restarted in
        // comincia and at the end.
        Regeneration.cancel(id);
        IN_CORSO.put(id, new Scena(testa.getUUID(), player.tickCount, null, false));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_BIG_FALL, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    private static void avanti(ServerPlayer player, Scena scena) {
        ServerLevel level = player.serverLevel();
        // Counts from inizio: during the wait from detection, then from the moment the pool
        // starts.
        int t = player.tickCount - scena.inizio();
        Entity messa = level.getEntity(scena.testa());
        DetachedBodyPartEntity testa = messa instanceof DetachedBodyPartEntity d ? d : null;

        // Finché la testa è in volo si aspetta che si fermi (o che passi
        // troppo tempo), poi la scena comincia dove è caduta.
        if (!scena.partita()) {
            // A head that no longer exists counts as stopped, and the scene starts at the player's
            // position.
            boolean ferma = testa == null || testa.onGround() || t >= ATTESA_MASSIMA;
            if (!ferma) return;

            Vec3 dove = (testa != null ? testa.position() : player.position()).add(0, 0.06, 0);
            comincia(player, level, dove);
            // The new inizio resets t to 0, so CORPO_TICKS and RISALITA_TICKS are counted from the
            // pool.
            IN_CORSO.put(player.getUUID(), new Scena(scena.testa(), player.tickCount, dove, true));
            return;
        }

        Vec3 pozza = scena.pozza();
        // Il corpo resta fermo; il ragdoll riceve lo stato del giocatore.
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        UUID ragdoll = Knockdown.ragdollOf(player);
        if (ragdoll != null) {
            VoxelDamageManager.copyServerState(player.getUUID(), ragdoll);
            VoxelDamageManager.syncByAnyId(level.getServer(), ragdoll);
        }
        // Every 4 ticks; the radius grows with t, e.g. t=40 gives 0.35 + 0.16 = 0.51.
        if (t % 4 == 0) {
            // Più dura, più la pozza si allarga.
            BloodEffects.spawnGroundTrailBlood(level, pozza, 0.35f + t * 0.004f, 400, LifeEvents.LUST_BLOOD);
        }

        if (t < CORPO_TICKS) {
            if (t % 3 == 0) {
                BloodEffects.spawnBleedingDrip(level, pozza.add(0, 0.6, 0), 4, LifeEvents.LUST_BLOOD);
            }
            return;
        }

        // t=60 gives 0, t=72 gives 0.5, and t=84 or later gives 1.
        float fase = Mth.clamp((t - CORPO_TICKS) / (float) RISALITA_TICKS, 0, 1);
        // Il collo: col ragdoll sta in terra, altrimenti in cima al corpo.
        Vec3 collo = player.position().add(0, ragdoll != null
                ? 0.32
                : player.getBbHeight() * 0.86, 0);

        if (testa != null) {
            // Tolta al manager, che altrimenti la muoverebbe per conto suo.
            ServerDetachedPartManager.untrack(testa);
            // Straight-line interpolation from the pool to the neck.
            Vec3 su = pozza.add(collo.subtract(pozza).scale(fase));
            // Un arco verso l'alto lungo il tragitto.
            su = su.add(0, 0.18 + Math.sin(fase * Math.PI) * 0.45, 0);
            testa.setPos(su.x, su.y, su.z);
            testa.setNoGravity(true);
            testa.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            BloodEffects.spawnBleedingDrip(level, su, 3, LifeEvents.LUST_BLOOD);
        }

        if (fase < 1) return;
        if (testa != null) {
            testa.discard();
        }
        float metaSala = 2.0f;
        // Unlike the call in comincia, this one excludes no part.
        Regeneration.start(player.getUUID(), metaSala);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.HUSK_CONVERTED_TO_ZOMBIE, SoundSource.PLAYERS, 1.0f, 1.3f);
        // Ends the scene; from the next tick the normal head checks apply again.
        IN_CORSO.remove(player.getUUID());
    }

    /** Pozza larga, danni azzerati, e il corpo che si accascia: la scena comincia qui. */
    private static void comincia(ServerPlayer player, ServerLevel level, Vec3 pozza) {
        // Si azzera il danno voxel di ogni parte del corpo.
        VoxelDamageState corpo = VoxelDamageManager.serverState(player.getUUID());
        // Shell, flesh and skeleton of every part are cleared before the sync, so tracking players
        // receive the intact state.
        for (VoxelBodyPart part : VoxelBodyPart.values()) {
            corpo.shell(part).clear();
            corpo.flesh(part).clear();
            corpo.skeleton(part).clear();
        }
        VoxelDamageManager.syncTrackingAndSelf(player, player.getUUID());

        // Accanto alla pozza, e fermo.
        Vec3 accanto = pozza.add(0.35, 0, 0.35);
        // Set 0.35 from the pool on x and z, at the pool's height.
        player.teleportTo(accanto.x, pozza.y, accanto.z);
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        player.fallDistance = 0;
        // A terra per la durata della scena.
        Knockdown.force(player, 94);

        BloodEffects.spawnGroundTrailBlood(level, pozza, 1.1f, 900, LifeEvents.LUST_BLOOD);
        BloodEffects.spawnExplosionBlood(level, pozza.add(0, 0.2, 0), new Vec3(0.0, 1.0, 0.0), 22, LifeEvents.LUST_BLOOD);
        level.playSound(null, pozza.x, pozza.y, pozza.z, SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 1.2f, 0.5f);

        // Si rigenera il corpo, tranne la testa.
        Regeneration.start(player.getUUID(), corpoVelocita(), EnumSet.of(VoxelBodyPart.HEAD));
    }

    /** Velocità di rigenerazione del corpo durante la scena. */
    private static float corpoVelocita() {
        return Math.max(0.3f, 0.8f);
    }

    /** La testa staccata del giocatore più vicina, se ce n'è una nei paraggi. */
    private static DetachedBodyPartEntity testaCaduta(ServerPlayer player) {
        // Searches 6 blocks around the player's box for heads with this player's id only, keeping
        // the nearest by squared distance.
        AABB intorno = player.getBoundingBox().inflate(6.0);
        DetachedBodyPartEntity vicina = null;
        double meglio = Double.MAX_VALUE;
        for (DetachedBodyPartEntity parte
                : player.serverLevel().getEntitiesOfClass(DetachedBodyPartEntity.class, intorno)) {
            if (parte.bodyPart() != VoxelBodyPart.HEAD) continue;
            if (!player.getUUID().equals(parte.playerId())) continue;
            double d = parte.distanceToSqr(player);
            if (d < meglio) {
                meglio = d;
                vicina = parte;
            }
        }
        return vicina;
    }
}
