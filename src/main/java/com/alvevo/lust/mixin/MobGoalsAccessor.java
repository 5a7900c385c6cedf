package com.alvevo.lust.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Espone i selettori di obiettivi e di bersagli di {@link Mob}.
 */
@Mixin(Mob.class)
public interface MobGoalsAccessor {
    /**
     * These are the mob's own selectors, so adding or removing goals changes its behaviour.
     */
    @Accessor("goalSelector")
    GoalSelector lust$obiettivi();

    @Accessor("targetSelector")
    GoalSelector lust$bersagli();
}
