// Stand-in for Minecraft's net.minecraft.world.entity.animal.Turtle: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Turtle extends Animal {
    public Turtle(EntityType<? extends Turtle> type, Level level) { super(type, level); }
}
