// Stand-in for Minecraft's net.minecraft.world.entity.animal.Bee: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bee extends Animal implements FlyingAnimal {
    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); }
}
