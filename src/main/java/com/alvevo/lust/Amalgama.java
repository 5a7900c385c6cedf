package com.alvevo.lust;

import com.alvevo.authcore.voxel.common.BloodEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Amalgama: the victim melts into another creature. While the change plays out
 * its AI is paused, it cannot move and it leaves a trail of blood on the ground;
 * once the animation is over it becomes the new mob.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Amalgama {
    private Amalgama() {}

    /**
     * Per-target state: the mob type to become, the target's tickCount at start, whether it
     * already had no AI, the final scale and the animation length in ticks.
     */
    private record Anim(EntityType<?> type, int startTick, boolean wasNoAi, float scale, int ticks) {}

    /**
     * Keyed by UUID and shared by all levels. Entries leave on finish, on death, when the target
     * is seen removed or dying, or through forget.
     */
    private static final Map<UUID, Anim> RUNNING = new HashMap<>();

    public static boolean isRunning(UUID target) {
        return RUNNING.containsKey(target);
    }

    public static void start(LivingEntity target, EntityType<?> newType, float chosenMultiplier) {
        // Read before AI is switched off below, so finish gives the mob back its own setting
        // instead of always turning AI on.
        boolean wasNoAi = target instanceof Mob m && m.isNoAi();
        float scale = ShapeScale.finalFactor(
                target.getBbWidth(), target.getBbHeight(),
                newType.getDimensions().width(), newType.getDimensions().height(),
                chosenMultiplier);
        int ticks = Carne.ticksFor(newType);
        // A second start for the same target replaces its entry and restarts the clock.
        RUNNING.put(target.getUUID(), new Anim(newType, target.tickCount, wasNoAi, scale, ticks));
        if (target instanceof Mob m) m.setNoAi(true);
        target.setDeltaMovement(Vec3.ZERO);

        ServerLevel level = (ServerLevel) target.level();
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 1.0F, 0.8F + level.random.nextFloat() * 0.3F);
        // initial burst of blood at the chest + a puddle underfoot.
        BloodEffects.spawnImpactBlood(level, chest(target), new Vec3(0, 1, 0), 14);
        BloodEffects.spawnGroundTrailBlood(level, target.position(), 0.6F, 400);

        // Let the client render the transformation.
        LustNetwork.sendCarne(target, newType, true, scale, ticks);
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        if (target.level().isClientSide) return;
        // Cheap exit, since this handler runs for every entity on every tick.
        if (RUNNING.isEmpty()) return;

        Anim anim = RUNNING.get(target.getUUID());
        if (anim == null) return;
        if (target.isRemoved() || target.isDeadOrDying()) {
            // died before finishing – drop the state silently
            RUNNING.remove(target.getUUID());
            return;
        }

        // Counts from 0 on the start tick, using the target's own tickCount.
        int t = target.tickCount - anim.startTick();
        if (t < 0) {
            // tickCount went back to 0 when the entity was loaded again; restart the clock.
            anim = new Anim(anim.type(), target.tickCount, anim.wasNoAi(), anim.scale(), anim.ticks());
            RUNNING.put(target.getUUID(), anim);
            t = 0;
        }
        // kill motion and navigation so the victim stays put
        target.setDeltaMovement(Vec3.ZERO);
        if (target instanceof Mob m) m.getNavigation().stop();

        ServerLevel level = (ServerLevel) target.level();
        // growing puddle and dripping blood every other tick
        if (t >= 2 && t % 2 == 0) {
            // The puddle grows by 0.03 per tick: t = 10 gives 0.6, t = 20 gives 0.9.
            float puddle = 0.3F + t * 0.03F;
            BloodEffects.spawnGroundTrailBlood(level, target.position(), puddle, 200);
            BloodEffects.spawnBleedingDrip(level, chest(target), 6.0F);
        }

        // Removed before finish, so isRunning already reports false while the mob is being
        // changed.
        if (t >= anim.ticks()) {
            RUNNING.remove(target.getUUID());
            finish(target, anim, level);
        }
    }

    private static void finish(LivingEntity target, Anim anim, ServerLevel level) {
        MobShape.become(target, anim.type(), anim.scale());
        if (target instanceof Mob m) m.setNoAi(anim.wasNoAi());
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.HUSK_CONVERTED_TO_ZOMBIE, SoundSource.HOSTILE, 1.0F, 0.9F);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        RUNNING.remove(event.getEntity().getUUID());
    }

    public static void forget(UUID who) { RUNNING.remove(who); }

    private static Vec3 chest(LivingEntity t) {
        return t.position().add(0, t.getBbHeight() * 0.5D, 0);
    }
}
