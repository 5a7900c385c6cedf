// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomLookAroundGoal: keeps its mob.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    public RandomLookAroundGoal(Mob mob) { this.mob = mob; }
}
