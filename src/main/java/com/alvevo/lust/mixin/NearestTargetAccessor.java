/*
 * Mixin accessor for NearestAttackableTargetGoal: a goal cast to this interface hands back its
 * private target type and targeting conditions.
 */
package com.alvevo.lust.mixin;

import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Legge tipo e condizioni del bersaglio di un obiettivo d'attacco.
 */
@Mixin(NearestAttackableTargetGoal.class)
public interface NearestTargetAccessor {
    /**
     * Typed as Class<?>, so callers must check or cast it before use.
     */
    @Accessor("targetType")
    Class<?> lust$tipo();

    @Accessor("targetConditions")
    TargetingConditions lust$condizioni();
}
