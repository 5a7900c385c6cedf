// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal: a goal is kept, never run.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public boolean canUse() { return false; }
}
