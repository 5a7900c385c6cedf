package com.alvevo.lust.mixin;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Legge i campi nascosti di un obiettivo "evita X entro Y blocchi":
 * {@code avoidClass} (X), {@code maxDist} (Y) e il filtro
 * {@code avoidPredicate} che dice da chi fuggire.
 */
@Mixin(AvoidEntityGoal.class)
public interface AvoidGoalAccessor {
    /**
     * Field names must match AvoidEntityGoal exactly or the mixin fails to apply; the filter
     * returned is the one the goal actually uses.
     */
    @Accessor("avoidClass")
    Class<?> lust$daChi();

    @Accessor("maxDist")
    float lust$distanza();

    @Accessor("avoidPredicate")
    Predicate<LivingEntity> lust$filtro();
}
