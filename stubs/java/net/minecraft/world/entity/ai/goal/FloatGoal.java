// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal: keeps its mob.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    protected final Mob mob;
    public FloatGoal(Mob mob) { this.mob = mob; }
}
