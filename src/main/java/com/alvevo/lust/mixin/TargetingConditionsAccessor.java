/*
 * Mixin accessor: a TargetingConditions instance cast to this interface hands back its private
 * selector predicate over living entities.
 */
package com.alvevo.lust.mixin;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Legge il filtro {@code selector} di {@link TargetingConditions}. */
@Mixin(TargetingConditions.class)
public interface TargetingConditionsAccessor {
    @Accessor("selector")
    Predicate<LivingEntity> lust$filtro();
}
