// Stand-in for Minecraft's net.minecraft.world.entity.monster.AbstractSkeleton: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    public AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
        this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Wolf.class, 6.0F, 1.0, 1.2));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Turtle.class, true));
    }

    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        // Fired straight at the eyes with no spread, whereas Minecraft's skeleton aims higher for
        // the drop and adds spread by difficulty.
        RangedAttackMob.shootAt(this, target, new Arrow(level(), this), velocity);
    }
}
