// Stand-in for Minecraft's net.minecraft.world.entity.monster.Ghast: keeps whether it is charging.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Ghast extends FlyingMob implements Enemy {
    public Ghast(EntityType<? extends Ghast> type, Level level) { super(type, level); }
    private boolean charging;
    /**
     * A plain field here; Minecraft syncs this flag as entity data.
     */
    public void setCharging(boolean charging) { this.charging = charging; }

    @Override protected void registerGoals() {
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
