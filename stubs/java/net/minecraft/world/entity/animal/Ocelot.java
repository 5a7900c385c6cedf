// Stand-in for Minecraft's net.minecraft.world.entity.animal.Ocelot: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Ocelot extends Animal {
    public Ocelot(EntityType<? extends Ocelot> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
        // Minecraft adds this only while the ocelot is untrusting.
        this.goalSelector.addGoal(4, new AvoidEntityGoal<>(this, Player.class, 16.0F, 0.8, 1.33));
        // Minecraft sets mustSee false, and targets turtles only as babies.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Chicken.class, true));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Turtle.class, true));
    }
}
