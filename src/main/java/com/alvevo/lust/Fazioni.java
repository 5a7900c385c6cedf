package com.alvevo.lust;

import com.alvevo.lust.mixin.AvoidGoalAccessor;
import com.alvevo.lust.mixin.MobGoalsAccessor;
import com.alvevo.lust.mixin.NearestTargetAccessor;
import com.alvevo.lust.mixin.TargetingConditionsAccessor;
import com.alvevo.lust.mixin.VillagerHostilesAccessor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * I mob trattano il giocatore trasformato come tratterebbero la sua forma.
 *
 * <p>Per ogni tipo di forma si tiene un esemplare vivo, spostato sul
 * giocatore, e si chiede agli obiettivi dei mob vicini se lo
 * attaccherebbero, se ne scapperebbero o se ne avrebbero paura.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Fazioni {

    /** Ogni quanti tick si guarda il vicinato. */
    private static final int OGNI = 10;

    /** Il raggio entro cui si guardano i mob. */
    private static final double RAGGIO = 16.0;

    /** Un esemplare per tipo di forma, riusato finché resta nello stesso mondo. */
    private static final Map<EntityType<?>, LivingEntity> ESEMPLARI = new HashMap<>();

    private Fazioni() {}

    /**
     * L&rsquo;esemplare vivo della forma del {@code p}, spostato sulla sua
     * posizione; {@code null} se non è trasformato o il tipo non si crea.
     */
    static LivingEntity esemplare(Player p) {
        if (!Shape.is(p)) return null;
        EntityType<?> tipo = Shape.typeOf(p);
        if (tipo == null || tipo == EntityType.PLAYER) return null;

        LivingEntity e = ESEMPLARI.get(tipo);
        // Rebuilt when the cached sample belongs to another level. One sample per type is shared
        // by every player in that level.
        if (e == null || e.level() != p.level()) {
            Entity nuovo = null;
            // Alcuni tipi non si lasciano creare così: si rinuncia in silenzio.
            try {
                // The sample is created but not added to the level here.
                nuovo = tipo.create(p.level());
            } catch (RuntimeException rotto) {
                // resta null
            }
            // Nothing is cached on failure, so creation is retried on the next call.
            if (!(nuovo instanceof LivingEntity vivo)) return null;
            ESEMPLARI.put(tipo, vivo);
            e = vivo;
        }
        // Moved on every call because the shared instance may still sit at another player's
        // position.
        e.setPos(p.getX(), p.getY(), p.getZ());
        return e;
    }

    /**
     * Se {@code mob} attaccherebbe l&rsquo;esemplare secondo i suoi obiettivi
     * di bersaglio: {@code TRUE} se uno lo accetta, {@code FALSE} se ne ha ma
     * nessuno lo accetta, {@code null} se non ne ha affatto.
     */
    static Boolean attaccherebbe(Mob mob, LivingEntity esemplare) {
        boolean haObiettivi = false;
        // Only NearestAttackableTargetGoal entries among the target goals are considered.
        for (WrappedGoal w : ((MobGoalsAccessor) mob).lust$bersagli().getAvailableGoals()) {
            if (!(w.getGoal() instanceof NearestAttackableTargetGoal<?> g)) continue;
            haObiettivi = true;
            NearestTargetAccessor acc = (NearestTargetAccessor) g;
            // The goal's target class is checked first; the filter only runs on a matching type.
            if (!acc.lust$tipo().isInstance(esemplare)) continue;
            TargetingConditions condizioni = acc.lust$condizioni();
            Predicate<LivingEntity> filtro =
                    condizioni == null ? null : ((TargetingConditionsAccessor) condizioni).lust$filtro();
            // Un filtro che si rompe sull'esemplare vale come un sì.
            try {
                // A missing filter accepts every instance of the target class.
                if (filtro == null || filtro.test(esemplare)) return true;
            } catch (RuntimeException rotto) {
                return true;
            }
        }
        // Three states: goals but no acceptance is FALSE, and no target goals at all is null.
        return haObiettivi ? Boolean.FALSE : null;
    }

    /** Un mob non punta il giocatore se non attaccherebbe la sua forma. */
    @SubscribeEvent
    public static void onBersaglio(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Mob mob
                && event.getNewAboutToBeSetTarget() instanceof Player p) {
            // Chi è stato colpito dal giocatore lo punta comunque.
            if (mob.getLastHurtByMob() == p) return;
            LivingEntity es = esemplare(p);
            if (es == null) return;

            // TRUE lets the target stand; FALSE cancels it.
            Boolean si = attaccherebbe(mob, es);
            // Senza obiettivi di bersaglio si risparmia solo chi è dello stesso tipo.
            if (si == null ? mob.getType() == es.getType() : !si) event.setCanceled(true);
            return;
        }
    }

    /** Ogni tanto si aggiornano bersagli, fughe e panico dei mob vicini. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Runs every 10 ticks; spectators and creative players are skipped.
        if (p.tickCount % OGNI != 0 || p.isSpectator() || p.isCreative()) return;

        LivingEntity es = esemplare(p);
        if (es == null) return;
        ServerLevel level = p.serverLevel();

        // The box is inflated from the player's bounding box, so reach is slightly over 16 blocks
        // on each axis.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(RAGGIO))) {
            if (!mob.isAlive()) continue;

            Boolean si = attaccherebbe(mob, es);
            // A null result leaves the current target untouched and never assigns a new one.
            if (mob.getTarget() == p) {
                // Lascia perdere, a meno che il giocatore non l'abbia colpito.
                if (Boolean.FALSE.equals(si) && mob.getLastHurtByMob() != p) {
                    mob.setTarget(null);
                }
            } else if (mob.getTarget() == null && Boolean.TRUE.equals(si) && mob.hasLineOfSight(p)) {
                // Only mobs without a target and with line of sight are given the player.
                mob.setTarget(p);
            }

            // Una creatura può non essere ostile e scappare comunque.
            if (mob instanceof PathfinderMob camminatore) {
                scappa(camminatore, p, es);
            }

            if (mob instanceof Villager villager) {
                panico(villager, p, es);
            }
        }
    }

    /**
     * Se una {@link AvoidEntityGoal} del mob teme l&rsquo;esemplare ed è
     * abbastanza vicino, il mob scappa lontano dal giocatore.
     */
    private static void scappa(PathfinderMob mob, Player p, LivingEntity es) {
        for (WrappedGoal w : ((MobGoalsAccessor) mob).lust$obiettivi().getAvailableGoals()) {
            if (!(w.getGoal() instanceof AvoidEntityGoal<?> g)) continue;
            AvoidGoalAccessor acc = (AvoidGoalAccessor) g;

            if (!acc.lust$daChi().isInstance(es)) continue;
            // The distance is taken to the player; the sample sits at the same position.
            if (mob.distanceTo(p) > acc.lust$distanza()) continue;
            // Un filtro che rifiuta l'esemplare, o che si rompe, non fa scappare.
            try {
                if (acc.lust$filtro() != null && !acc.lust$filtro().test(es)) continue;
            } catch (RuntimeException rotto) {
                continue;
            }

            // Looks up to 16 blocks away and 7 vertically, at speed 1.2. Only the first matching
            // goal acts; if no position is found, the mob stays put.
            Vec3 via = DefaultRandomPos.getPosAway(mob, 16, 7, p.position());
            if (via != null) mob.getNavigation().moveTo(via.x, via.y, via.z, 1.2);
            return;
        }
    }

    /**
     * Il villico vede il giocatore come il pericolo più vicino se la sua
     * forma è tra quelle che teme e sta entro la distanza di paura.
     */
    private static void panico(Villager villager, Player p, LivingEntity es) {
        Float distanza = VillagerHostilesAccessor.lust$temuti().get(es.getType());
        // Compares squared distances: a fear distance of 8 means within 64.
        if (distanza == null || villager.distanceToSqr(p) > distanza * distanza) return;

        // The player itself is stored as the nearest hostile.
        villager.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.NEAREST_HOSTILE, p);
    }
}
