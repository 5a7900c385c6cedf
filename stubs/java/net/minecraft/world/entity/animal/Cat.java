// Stand-in for Minecraft's net.minecraft.world.entity.animal.Cat: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
        // Minecraft uses NonTameRandomTargetGoal here, mustSee false, and turtles only as babies.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Rabbit.class, true));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Turtle.class, true));
    }
}
