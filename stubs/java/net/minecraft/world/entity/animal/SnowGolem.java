// Stand-in for Minecraft's net.minecraft.world.entity.animal.SnowGolem: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

public class SnowGolem extends AbstractGolem implements RangedAttackMob {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false, e -> e instanceof Enemy));
    }

    /**
     * Passes velocity on, while Minecraft's snow golem ignores it and shoots at a fixed 1.6 speed.
     */
    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        RangedAttackMob.shootAt(this, target, new Snowball(level(), this), velocity);
    }
}
