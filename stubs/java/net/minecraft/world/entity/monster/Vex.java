// Stand-in for Minecraft's net.minecraft.world.entity.monster.Vex: keeps its bound origin and limited life.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Vex extends Monster {
    public Vex(EntityType<? extends Vex> type, Level level) { super(type, level); }
    private BlockPos boundOrigin;
    private boolean hasLimitedLife;
    private int limitedLifeTicks;

    public void setBoundOrigin(BlockPos pos) { boundOrigin = pos; }
    /**
     * Nothing here counts the ticks down, so unlike Minecraft's Vex this stub never dies when its
     * life runs out.
     */
    public void setLimitedLife(int ticks) { hasLimitedLife = true; limitedLifeTicks = ticks; }
    public boolean hasLimitedLife() { return hasLimitedLife; }

    @Override protected void registerGoals() {
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
