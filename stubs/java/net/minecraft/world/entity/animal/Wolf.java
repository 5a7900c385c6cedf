// Stand-in for Minecraft's net.minecraft.world.entity.animal.Wolf: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Llama.class, 24.0F, 1.5, 1.5));
        // Minecraft uses one NonTameRandomTargetGoal over animals, picking sheep, rabbits and
        // foxes, only while untamed.
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Sheep.class, true));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Rabbit.class, true));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Fox.class, true));
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, Turtle.class, true));
        // Minecraft sets mustSee false here.
        this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, AbstractSkeleton.class, true));
    }
}
