// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
        // Only players are targeted here; in Minecraft the wither targets any living mob that is
        // not undead.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        RangedAttackMob.shootAt(this, target, new WitherSkull(level(), this, target.position().subtract(position())), velocity);
    }
}
