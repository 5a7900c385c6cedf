// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie: its target goals; in daylight it
// catches fire.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    /** In daylight it catches fire for eight seconds. */
    @Override public void aiStep() {
        // No helmet check here; in Minecraft a zombie wearing a helmet is not set alight and the
        // helmet takes damage instead.
        if (isSunSensitive() && isSunBurnTick()) igniteForSeconds(8);
        super.aiStep();
    }

    protected boolean isSunSensitive() { return true; }

    @Override protected void registerGoals() {
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Turtle.class, true));
    }
}
