// Stand-in for Minecraft's net.minecraft.world.entity.ai.targeting.TargetingConditions: kept
// settings only. Implements the mod's accessor in place of the applied mixin.
package net.minecraft.world.entity.ai.targeting;

import com.alvevo.lust.mixin.TargetingConditionsAccessor;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

/**
 * Only keeps settings and never tests a target, unlike Minecraft's, which has a test method.
 */
public class TargetingConditions implements TargetingConditionsAccessor {
    private final boolean isCombat;
    private double range = -1.0;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }
    public static TargetingConditions forCombat() { return new TargetingConditions(true); }

    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions selector(Predicate<LivingEntity> selector) { this.selector = selector; return this; }
    public boolean isCombat() { return isCombat; }

    @Override public Predicate<LivingEntity> lust$filtro() { return selector; }
}
