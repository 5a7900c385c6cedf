// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal: keeps what to flee,
// how near and the filters. Implements the mod's accessor in place of the applied mixin.
package net.minecraft.world.entity.ai.goal;

import com.alvevo.lust.mixin.AvoidGoalAccessor;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal implements AvoidGoalAccessor {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    protected final double walkSpeedModifier, sprintSpeedModifier;
    protected final Predicate<LivingEntity> avoidPredicate;
    protected final Predicate<LivingEntity> predicateOnAvoidEntity;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist,
            double walkSpeedModifier, double sprintSpeedModifier) {
        // The game's short form filters out creative and spectator players as
        // predicateOnAvoidEntity; here both filters accept every entity.
        this(mob, avoidClass, e -> true, maxDist, walkSpeedModifier, sprintSpeedModifier, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate,
            float maxDist, double walkSpeedModifier, double sprintSpeedModifier,
            Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob; this.avoidClass = avoidClass; this.avoidPredicate = avoidPredicate;
        this.maxDist = maxDist; this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier; this.predicateOnAvoidEntity = predicateOnAvoidEntity;
    }

    @Override public Class<?> lust$daChi() { return avoidClass; }
    @Override public float lust$distanza() { return maxDist; }
    @Override public Predicate<LivingEntity> lust$filtro() { return avoidPredicate; }
}
