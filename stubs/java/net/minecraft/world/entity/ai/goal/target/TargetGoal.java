// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal: keeps its mob.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Stores its flags unused, while Minecraft checks targets with them.
 */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected final boolean mustReach;
    public TargetGoal(Mob mob, boolean mustSee) { this(mob, mustSee, false); }
    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) { this.mob = mob; this.mustSee = mustSee; this.mustReach = mustReach; }
}
