// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal:
// keeps the target type and conditions. Implements the mod's accessor in place of the applied mixin.
package net.minecraft.world.entity.ai.goal.target;

import com.alvevo.lust.mixin.NearestTargetAccessor;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal implements NearestTargetAccessor {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        // Kept raw, where Minecraft stores reducedTickDelay of it.
        this.randomInterval = randomInterval;
        // Range is left unset here, while Minecraft sets it to the mob's follow distance.
        this.targetConditions = TargetingConditions.forCombat().selector(selector);
    }

    @Override public Class<?> lust$tipo() { return targetType; }
    @Override public TargetingConditions lust$condizioni() { return targetConditions; }
}
