// Stand-in for Minecraft's net.minecraft.world.entity.monster.Witch: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider implements RangedAttackMob {
    public Witch(EntityType<? extends Witch> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Throws a potion with no chosen effect, straight and silent; Minecraft's Witch picks the
     * potion by the target's state, healing raiders and harming others.
     */
    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        RangedAttackMob.shootAt(this, target, new ThrownPotion(level(), this), velocity);
    }
}
