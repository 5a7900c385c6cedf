// Stand-in for Minecraft's net.minecraft.world.entity.monster.Blaze: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Blaze extends Monster {
    public Blaze(EntityType<? extends Blaze> type, Level level) { super(type, level); }

    /**
     * Only a player target goal is registered; Minecraft's Blaze also registers its fireball
     * attack, movement and hurt-by-target goals.
     */
    @Override protected void registerGoals() {
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
