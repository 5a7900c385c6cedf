/*
 * Runs a server-side grab-and-carry charge. start picks a target: a prey released in the last 40
 * ticks, or else one found by Mira.di within 15 blocks. tick then chases that target until it is
 * within 2.2 blocks, grabs it and holds it in front of the player's eyes while breaking blocks in
 * its path. Per-player state lives in static maps keyed by UUID (IN_CORSO, MIRATI, LASCIATI),
 * while LANCIATI tracks thrown mobs by entity id for all players. Every ending inside tick,
 * rincorri and stop goes through finisci, which restores the prey's gravity and AI, clears the
 * maps, notifies the client and sets the cooldown. Block breaking flows from tunnel to sfonda to
 * schegge, and all of it is gated by LustTuning.BREAK_BLOCKS.
 */
package com.alvevo.lust;

import com.alvevo.authcore.Abilities;
import com.alvevo.authcore.api.Plough;
import com.alvevo.authcore.api.Seize;
import com.alvevo.authcore.voxel.Knockdown;
import com.alvevo.authcore.voxel.common.BloodEffects;
import com.alvevo.authcore.voxel.common.ServerRagdollManager;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.entity.PlayerRagdollEntity;
import com.alvevo.authcore.world.TempBlocks;
import com.alvevo.lust.entity.DetritoEntity;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Carica {
    /**
     * Chase, carry and boost speeds; these match the 1.5, 1.2 and 3.6 literals that velocita
     * returns.
     */
    private static final double RINCORSA = 1.5;
    private static final double PORTA = 1.2;
    private static final double SCATTO = 3.6;
    /**
     * Same value as the 6-tick grace that duro allows after a grab before it may report a crash.
     */
    private static final int STACCO = 6;
    /**
     * Same value as the 40-tick window, counted from partenza, during which tunnelling is not
     * limited to soft blocks.
     */
    private static final int SLANCIO = 40;
    private static final double PORTATA = 15.0;
    private static final int PAZIENZA = 60;
    private static final float SCHIANTO = 8.0F;
    private static final float PER_BLOCCO = 0.6F;
    private static final float MASSIMO_PER_TICK = 6.0F;
    private static final double NON_FERMA = 0.6;
    private static final double DEBOLE = 3.0;
    private static final double SFONDA = 25.0;
    private static final double CRATERE = 1.6;
    private static final int SCHEGGE_SCHIANTO = 30;
    private static final int SCHEGGE_BLOCCO = 3;
    private static final int SCHEGGE_MASSIME = 120;
    /**
     * One active charge per player UUID; an entry exists from start until finisci or forget
     * removes it.
     */
    private static final java.util.Map<java.util.UUID, Stato> IN_CORSO = new HashMap<>();
    private static final int LANCIO = 10;
    // Mobs thrown on release: entity id -> tick at which their AI is switched back on
    private static final java.util.Map<Integer, Integer> LANCIATI = new HashMap<>();

    private static final class Stato {
        /**
         * Entity id of the grabbed prey, or -1 while still chasing; tick uses the sign to choose
         * between rincorri and porta.
         */
        private int preda = -1;
        /**
         * Tick at which the charge began; it is never reset, so the 40-tick full-strength window
         * spans both the chase and the carry.
         */
        private int partenza;
        /**
         * Set at start and reset at the grab, so it times the 60-tick chase limit first and then
         * duro's 6-tick grace.
         */
        private int inizio;
        private float pagati;
        /**
         * Debris spawned so far; sfonda stops adding once this reaches 120, but a batch of 3 is
         * checked only before it spawns, so the count can end at 122.
         */
        private int schegge;
        /**
         * AI state saved at the grab and written back by finisci; it is true only if the mob was
         * AI-less for its own reasons, not because an earlier throw in LANCIATI disabled it.
         */
        private boolean eraSenzaIA;
        /**
         * Player position at the previous tick; the difference from the current position is this
         * tick's movement, used to sweep boxes and to throw the prey.
         */
        private Vec3 dovEra;
        private boolean eraSenzaGravita;
    }

    private Carica() {
    }

    /**
     * A true result means tick will keep driving this player's charge.
     */
    public static boolean inCorso(Player player) {
        return IN_CORSO.containsKey(player.getUUID());
    }

    /**
     * Order matters: boosting wins over carrying, so a player boosting with prey gets 3.6.
     */
    public static double velocita(boolean scatta, boolean presa) {
        return scatta ? 3.6 : presa ? 1.2 : 1.5;
    }

    /**
     * Returns null when no target is recorded or the id no longer resolves in the player's current
     * level.
     */
    public static net.minecraft.world.entity.Entity bersaglio(ServerPlayer player) {
        java.lang.Integer id = MIRATI.get(player.getUUID());
        return id == null ? null : player.level().getEntity(id);
    }

    public static net.minecraft.world.entity.Entity preda(Player player) {
        Stato stato = IN_CORSO.get(player.getUUID());
        return stato == null || stato.preda < 0 ? null : player.level().getEntity(stato.preda);
    }

    /**
     * Returns true when a charge is running after the call, including one that was already
     * running. It fails underwater, in lava, or when no target is found.
     */
    public static boolean start(ServerPlayer player) {
        if (inCorso(player)) {
            return true;
        }
        if (player.isUnderWater() || player.isInLava()) {
            return false;
        }
        // A recently dropped prey takes priority over a fresh search. ripresa removes the LASCIATI
        // entry even when it rejects it, so each release can be re-grabbed at most once.
        LivingEntity bersaglio = ripresa(player);
        if (bersaglio == null) {
            bersaglio = Mira.di(player, 15.0);
        }
        if (bersaglio == null) {
            return false;
        }
        Stato stato = new Stato();
        // partenza and inizio start out equal; only inizio moves, at the grab.
        stato.partenza = Wings.ora(player);
        stato.inizio = Wings.ora(player);
        stato.preda = -1;
        IN_CORSO.put(player.getUUID(), stato);
        MIRATI.put(player.getUUID(), bersaglio.getId());
        Wings.tieniFuoriDaCarica(player);
        LustNetwork.sendCarica(player, bersaglio.getId(), false);
        player.serverLevel()
                .playSound(null, player.blockPosition(), SoundEvents.PHANTOM_SWOOP, SoundSource.PLAYERS, 1.0F, 0.8F);
        return true;
    }

    // Picks the last released prey back up if it was let go recently and is still close
    private static net.minecraft.world.entity.LivingEntity ripresa(ServerPlayer player) {
        // l[0] is the prey's entity id and l[1] the tick it was released. Example: released at
        // tick 100 and restarted at tick 141 gives 41 > 40, so the prey is not picked back up.
        int[] l = LASCIATI.remove(player.getUUID());
        if (l == null || Wings.ora(player) - l[1] > 40) {
            return null;
        }
        return !(player.level().getEntity(l[0]) instanceof net.minecraft.world.entity.LivingEntity viva)
                || !viva.isAlive() || viva.distanceTo(player) > 30.0 ? null : viva;
    }

    private static final java.util.Map<java.util.UUID, Integer> MIRATI = new HashMap<>();
    private static final java.util.Map<java.util.UUID, int[]> LASCIATI = new HashMap<>();
    private static final int RIPRESA = 40;
    private static final int RIPOSO = 300;
    private static final int RIPOSO_MORTA = 200;

    /**
     * Releases the prey with the player's movement of the last tick as its velocity, so a
     * fast-moving player throws it.
     */
    public static void stop(ServerPlayer player) {
        Stato stato = IN_CORSO.get(player.getUUID());
        if (stato == null) {
            return;
        }
        // The prey, its movement and its AI flag are read before finisci, because finisci ends the
        // charge.
        net.minecraft.world.entity.Entity preda = stato.preda < 0 ? null : player.level().getEntity(stato.preda);
        Vec3 slancio = stato.dovEra == null ? Vec3.ZERO : player.position().subtract(stato.dovEra);
        boolean eraSenzaIA = stato.eraSenzaIA;
        // finisci restores gravity before the throw velocity is applied, so the thrown prey falls
        // normally.
        finisci(player, stato, null, false);
        if (preda instanceof LivingEntity viva) {
            LASCIATI.put(player.getUUID(), new int[]{viva.getId(), Wings.ora(player)});
            viva.setDeltaMovement(slancio);
            viva.hurtMarked = true;
            // A mob that had AI is frozen for 10 ticks so its own movement does not cancel the
            // throw; LANCIATI turns the AI back on later. finisci has already skipped mobs listed
            // there.
            if (viva instanceof net.minecraft.world.entity.Mob mob && !eraSenzaIA) {
                mob.setNoAi(true);
                LANCIATI.put(mob.getId(), Wings.ora(player) + 10);
            }
            if (viva instanceof ServerPlayer caduto) {
                PlayerRagdollEntity ragdoll = Knockdown.ragdollEntityOf(caduto);
                if (ragdoll != null) {
                    ServerRagdollManager.unpinAll(ragdoll);
                }
            }
        }
    }

    /**
     * Must run every server tick for each player, even one with no charge, because it is also what
     * drains LANCIATI.
     */
    public static void tick(ServerPlayer player) {
        if (!LANCIATI.isEmpty()) {
            // LANCIATI is shared by all players and is drained by whichever player ticks, using
            // that player's clock. An entry is dropped once its tick is reached, and the mob gets
            // AI back if it is found in any level.
            LANCIATI.entrySet().removeIf(voce -> {
                if (Wings.ora(player) < voce.getValue()) {
                    return false;
                }
                net.minecraft.world.entity.Entity ente = null;
                for (ServerLevel livello : player.server.getAllLevels()) {
                    ente = livello.getEntity(voce.getKey());
                    if (ente != null) {
                        break;
                    }
                }
                if (ente instanceof net.minecraft.world.entity.Mob mob) {
                    mob.setNoAi(false);
                }
                return true;
            });
        }
        Stato stato = IN_CORSO.get(player.getUUID());
        if (stato == null) {
            return;
        }
        // Water or lava ends the charge like a release, throwing any carried prey.
        if (player.isUnderWater() || player.isInLava()) {
            stop(player);
            return;
        }
        boolean scatta = Wings.inBoost(player);
        // Fall distance is cleared every tick, so landing after a charge deals no fall damage.
        player.fallDistance = 0.0F;
        player.resetFallDistance();
        // slancio must be computed before dovEra is overwritten on the next line; in the reverse
        // order it would always be zero.
        Vec3 slancio = stato.dovEra == null ? Vec3.ZERO : player.position().subtract(stato.dovEra);
        stato.dovEra = player.position();
        net.minecraft.world.entity.Entity preda = stato.preda < 0 ? null : player.level().getEntity(stato.preda);
        if (stato.preda < 0) {
            rincorri(player, stato, scatta);
            return;
        }
        if (preda instanceof LivingEntity viva && viva.isAlive()) {
            porta(player, viva, scatta);
            Vec3 avanti = player.getLookAngle();
            // The box is the prey's hitbox grown by 0.3 and pushed 0.6 along the look direction,
            // so blocks are tested just before the prey reaches them.
            AABB davanti = viva.getBoundingBox().inflate(0.3).move(avanti.scale(0.6));
            // After the first 40 ticks without boost, only blocks of hardness up to 0.59 are
            // broken, and duro decides whether a harder block or the ground ends the charge in a
            // crash.
            if (!scatta && Wings.ora(player) - stato.partenza >= 40) {
                tunnel(player.serverLevel(), davanti, slancio, 0.59, avanti, stato);
                if (duro(player, davanti, stato)) {
                    finisci(player, stato, viva, true);
                }
                return;
            }
            Plough.on(player, 25.0, false, "");
            // While boosting or inside the first 40 ticks, the tunnel limit of 25 breaks most
            // blocks. Example: 4 blocks broken deal min(2.4, 6) = 2.4 damage to the prey.
            int rotti = tunnel(player.serverLevel(), davanti, slancio, 25.0, avanti, stato);
            if (rotti > 0) {
                float quanto = Math.min(0.6F * rotti, 6.0F);
                stato.pagati += quanto;
                // Clearing invulnerableTime lets this damage land on consecutive ticks.
                viva.invulnerableTime = 0;
                viva.hurt(player.damageSources().playerAttack(player), quanto);
            }
            return;
        }
        // The prey is dead or gone from this level, so the charge ends without a crash.
        molla(player, stato);
    }

    /**
     * Drives the chase: it aborts on a missing or dead target, after more than 60 ticks, or beyond
     * 15 blocks, and grabs once the eyes are within 2.2 blocks of the target's centre.
     */
    private static void rincorri(ServerPlayer player, Stato stato, boolean scatta) {
        java.lang.Integer id = MIRATI.get(player.getUUID());
        net.minecraft.world.entity.Entity bersaglio = id == null ? null : player.level().getEntity(id);
        if (!(bersaglio instanceof LivingEntity viva) || !viva.isAlive()
                || Wings.ora(player) - stato.inizio > 60 || player.distanceTo(bersaglio) > 15.0) {
            finisci(player, stato, null, false);
            return;
        }
        if (Wings.ora(player) - stato.partenza < 40) {
            Vec3 avanti = player.getLookAngle();
            Vec3 fatto = stato.dovEra == null ? Vec3.ZERO : player.position().subtract(stato.dovEra);
            tunnel(player.serverLevel(), player.getBoundingBox().inflate(0.35).move(avanti.scale(0.8)), fatto, 25.0,
                    avanti, stato);
        }
        Vec3 centro = viva.position().add(0.0, viva.getBbHeight() * 0.5, 0.0);
        Vec3 verso = centro.subtract(player.getEyePosition());
        Wings.tieniFuoriDaCarica(player);
        // Seize.answer is consulted only at grab range, with a hold point 1.4 above the feet and
        // 0.5 behind the look. Out of range the answer counts as TAKE so the chase continues.
        Seize.Answer no = verso.length() < 2.2
                ? Seize.answer(viva, player, "grab",
                player.position().add(0.0, 1.4, 0.0).subtract(player.getLookAngle().scale(0.5)))
                : Seize.Answer.TAKE;
        if (no != Seize.Answer.TAKE) {
            if (no == Seize.Answer.CUT) {
                // A CUT answer also calls Wings.ritiraPerViaggio before the abort.
                Wings.ritiraPerViaggio(player);
            }
            finisci(player, stato, null, false);
            return;
        }
        if (verso.length() < 2.2) {
            stato.preda = viva.getId();
            stato.inizio = Wings.ora(player);
            // A mob found in LANCIATI is AI-less only because of a throw, so it is recorded as
            // having AI and gets it back when released.
            stato.eraSenzaIA = viva instanceof net.minecraft.world.entity.Mob mob && mob.isNoAi()
                    && !LANCIATI.containsKey(mob.getId());
            stato.eraSenzaGravita = viva.isNoGravity();
            LustNetwork.sendCarica(player, viva.getId(), true);
            if (viva instanceof ServerPlayer preso) {
                Knockdown.force(preso, 60);
            }
            player.serverLevel()
                    .playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                            1.2F, 0.7F);
        }
    }

    // Holds the prey in front of the player's eyes, facing the same way
    private static void porta(ServerPlayer player, LivingEntity viva, boolean scatta) {
        // Called every carrying tick: the position is overwritten each time, and AI and gravity
        // are switched off again each time.
        Vec3 avanti = player.getLookAngle();
        Wings.tieniFuoriDaCarica(player);
        // The prey's vertical middle sits 1.4 blocks ahead of the eyes, because the feet position
        // is lowered by half its height.
        Vec3 davanti = player.getEyePosition().add(avanti.scale(1.4))
                .subtract(0.0, viva.getBbHeight() * 0.5, 0.0);
        viva.setNoGravity(true);
        viva.setPos(davanti.x, davanti.y, davanti.z);
        viva.setDeltaMovement(Vec3.ZERO);
        viva.fallDistance = 0.0F;
        viva.hurtMarked = true;
        if (viva instanceof net.minecraft.world.entity.Mob mob) {
            mob.setNoAi(true);
            mob.getNavigation().stop();
            mob.setTarget(null);
            mob.setYRot(player.getYRot());
            mob.setYBodyRot(player.getYRot());
            mob.setYHeadRot(player.getYRot());
            mob.yRotO = mob.getYRot();
            mob.setXRot(player.getXRot());
            if (mob instanceof net.minecraft.world.entity.monster.Creeper creeper) {
                // A negative swell direction keeps a carried creeper from building up to its
                // explosion.
                creeper.setSwellDir(-1);
            }
        }
        if (viva instanceof ServerPlayer preso) {
            Knockdown.tieniGiu(preso, 40);
            PlayerRagdollEntity ragdoll = Knockdown.ragdollEntityOf(preso);
            if (ragdoll != null) {
                // The ragdoll body is pinned at the prey's centre, where porta just moved it, so
                // the ragdoll travels with the carry.
                ServerRagdollManager.pin(ragdoll, VoxelBodyPart.BODY,
                        davanti.add(0.0, viva.getBbHeight() * 0.5, 0.0));
            }
        }
    }

    // True once the carried prey hits ground or a solid block that is not trivially soft
    private static boolean duro(ServerPlayer player, AABB scatola, Stato stato) {
        // The 6-tick grace after the grab keeps the surface the prey was taken from from counting
        // as a crash at once.
        if (Wings.ora(player) - stato.inizio < 6) {
            return false;
        }
        if (player.onGround()) {
            return true;
        }
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(scatola.minX), Mth.floor(scatola.minY),
                Mth.floor(scatola.minZ), Mth.floor(scatola.maxX), Mth.floor(scatola.maxY), Mth.floor(scatola.maxZ))) {
            BlockState stato2 = player.level().getBlockState(pos);
            // Air and blocks without collision never stop the charge.
            if (stato2.isAir() || stato2.getCollisionShape(player.level(), pos).isEmpty()) {
                continue;
            }
            double durezza = stato2.getDestroySpeed(player.level(), pos);
            // Blocks softer than 0.6 do not count, and unbreakable blocks (negative hardness) do.
            if (durezza >= 0.0 && durezza < 0.6) {
                continue;
            }
            return true;
        }
        return false;
    }

    // Sweeps the box back along the distance moved this tick so fast movement leaves no gaps
    private static int tunnel(ServerLevel level, AABB scatola, Vec3 fatto, double limite, Vec3 spinta, Stato stato) {
        if (!LustTuning.BREAK_BLOCKS.get()) {
            return 0;
        }
        // The box is sampled every 0.5 blocks back along the movement. Example: a move of 1.2
        // gives 1 + ceil(2.4) = 4 samples at offsets 0, 0.4, 0.8 and 1.2 behind.
        int passi = 1 + (int) Math.ceil(fatto.length() / 0.5);
        int rotti = 0;
        for (int i = 0; i < passi; i++) {
            double quanto = passi == 1 ? 0.0 : -fatto.length() * ((double) i / (passi - 1));
            // With almost no movement there is nothing to sweep, so every sample is the unmoved
            // box.
            Vec3 indietro = fatto.lengthSqr() < 1.0E-6 ? Vec3.ZERO : fatto.normalize().scale(quanto);
            rotti += sfonda(level, scatola.move(indietro), limite, spinta, stato);
        }
        return rotti;
    }

    private static int sfonda(ServerLevel level, AABB scatola, double limite, Vec3 spinta, Stato stato) {
        if (!LustTuning.BREAK_BLOCKS.get()) {
            return 0;
        }
        int rotti = 0;
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(scatola.minX), Mth.floor(scatola.minY),
                Mth.floor(scatola.minZ), Mth.floor(scatola.maxX), Mth.floor(scatola.maxY), Mth.floor(scatola.maxZ))) {
            BlockState stato2 = level.getBlockState(pos);
            if (stato2.isAir()) {
                continue;
            }
            double durezza = stato2.getDestroySpeed(level, pos);
            // Unbreakable blocks (negative hardness) and blocks harder than the limit are skipped;
            // the limit itself is inclusive.
            if (durezza < 0.0 || durezza > limite) {
                continue;
            }
            // pos is a mutable cursor reused by betweenClosed, so a fixed copy is passed on.
            BlockPos qui = pos.immutable();
            TempBlocks.breakBlock(level, qui, true);
            rotti++;
            // Instantly breakable blocks and fluid-holding blocks break without debris.
            if (durezza > 0.0 && stato2.getFluidState().isEmpty() && stato.schegge < 120) {
                stato.schegge += schegge(level, qui, stato2, spinta, 3);
            }
        }
        return rotti;
    }

    private static int schegge(ServerLevel level, BlockPos pos, BlockState di, Vec3 spinta, int quante) {
        // Debris flies along the push at 0.35 speed, or straight up at speed 1 when there is no
        // push direction.
        Vec3 via = spinta.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 1.0, 0.0) : spinta.normalize().scale(0.35);
        for (int i = 0; i < quante; i++) {
            // Spawn points stay within the middle 0.6 of the block on each axis. Horizontal jitter
            // is within ±0.175 and the extra lift is 0 to 0.25.
            Vec3 dove = new Vec3(pos.getX() + 0.2 + level.random.nextDouble() * 0.6,
                    pos.getY() + 0.2 + level.random.nextDouble() * 0.6,
                    pos.getZ() + 0.2 + level.random.nextDouble() * 0.6);
            Vec3 velocita = via.add((level.random.nextDouble() - 0.5) * 0.35,
                    level.random.nextDouble() * 0.25,
                    (level.random.nextDouble() - 0.5) * 0.35);
            level.addFreshEntity(new DetritoEntity(level, dove, velocita, di, level.random.nextInt(8)));
        }
        return quante;
    }

    private static void molla(ServerPlayer player, Stato stato) {
        finisci(player, stato, null, false);
    }

    /**
     * Ends a charge. preda is non-null only together with schianto, for a crash.
     */
    private static void finisci(ServerPlayer player, Stato stato, LivingEntity preda, boolean schianto) {
        net.minecraft.world.entity.Entity chiAveva = stato.preda < 0 ? null : player.level().getEntity(stato.preda);
        if (chiAveva instanceof LivingEntity lasciata) {
            lasciata.setNoGravity(stato.eraSenzaGravita);
        }
        // Mobs listed in LANCIATI are skipped, because their AI is switched back on when that list
        // is drained.
        if (chiAveva instanceof net.minecraft.world.entity.Mob mob && !LANCIATI.containsKey(mob.getId())) {
            mob.setNoAi(stato.eraSenzaIA);
        }
        IN_CORSO.remove(player.getUUID());
        MIRATI.remove(player.getUUID());
        LustNetwork.sendCarica(player, -1, false);
        Wings.finitaLaCarica(player);
        if (schianto && preda != null) {
            ServerLevel level = player.serverLevel();
            Vec3 dove = preda.position().add(0.0, preda.getBbHeight() * 0.3, 0.0);
            preda.invulnerableTime = 0;
            preda.hurt(player.damageSources().playerAttack(player), LustTuning.f(LustTuning.CHARGE_CRASH));
            preda.setDeltaMovement(player.getLookAngle().scale(0.4));
            preda.hurtMarked = true;
            if (preda instanceof ServerPlayer caduto) {
                Knockdown.force(caduto, 60);
            }
            BloodEffects.spawnImpactBlood(level, dove, player.getLookAngle(), 10.0F, LifeEvents.LUST_BLOOD);
            // The crater's debris cap starts again at 0, independent of what the tunnel already
            // spawned.
            stato.schegge = 0;
            // The crater box is 3.2 wide, 1.92 tall and 3.2 deep around a point at 0.3 of the
            // prey's height; only blocks of hardness up to 3.0 break.
            AABB buca = new AABB(dove.subtract(1.6, 0.96, 1.6), dove.add(1.6, 0.96, 1.6));
            sfonda(level, buca, 3.0, player.getLookAngle(), stato);
            BlockState sotto = level.getBlockState(BlockPos.containing(dove.subtract(0.0, 0.6, 0.0)));
            if (!sotto.isAir()) {
                schegge(level, BlockPos.containing(dove.subtract(0.0, 0.6, 0.0)), sotto, new Vec3(0.0, 0.6, 0.0), 30);
            }
            level.playSound(null, BlockPos.containing(dove), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.9F, 1.3F);
        }
        // morta is true whenever no crash prey was passed, so every ending except a crash on a
        // living prey sets the CHARGE_KILL cooldown.
        boolean morta = preda == null || preda.isDeadOrDying()
                || chiAveva instanceof LivingEntity presa && presa.isDeadOrDying();
        Abilities.chargeFixed(player, LustAuthority.wings(),
                schianto && !morta ? LustTuning.CHARGE.get() : LustTuning.CHARGE_KILL.get(), 0);
        // Keeps 20 percent of the player's momentum when the charge ends.
        player.setDeltaMovement(player.getDeltaMovement().scale(0.2));
    }

    /**
     * Makes the same crater as a crash at any point, with a fresh Stato so its debris count starts
     * at 0, plus an upward blood burst and no damage.
     */
    public static void cratere(ServerLevel level, Vec3 dove, Vec3 spinta) {
        Stato stato = new Stato();
        AABB buca = new AABB(dove.subtract(1.6, 0.96, 1.6), dove.add(1.6, 0.96, 1.6));
        sfonda(level, buca, 3.0, spinta, stato);
        BlockState sotto = level.getBlockState(BlockPos.containing(dove.subtract(0.0, 0.6, 0.0)));
        if (!sotto.isAir()) {
            schegge(level, BlockPos.containing(dove.subtract(0.0, 0.6, 0.0)), sotto, new Vec3(0.0, 0.6, 0.0), 30);
        }
        BloodEffects.spawnImpactBlood(level, dove.add(0.0, 0.3, 0.0), new Vec3(0.0, 0.5, 0.0), 12.0F, LifeEvents.LUST_BLOOD);
        level.playSound(null, BlockPos.containing(dove), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    /**
     * Removes the player's entries from the three per-player maps directly, without the prey
     * restore, client message or cooldown that finisci performs.
     */
    public static void forget(ServerPlayer player) {
        IN_CORSO.remove(player.getUUID());
        MIRATI.remove(player.getUUID());
        LASCIATI.remove(player.getUUID());
    }

}
