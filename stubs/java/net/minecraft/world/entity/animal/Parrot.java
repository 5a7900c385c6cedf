// Stand-in for Minecraft's net.minecraft.world.entity.animal.Parrot: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Parrot extends ShoulderRidingEntity implements FlyingAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) { super(type, level); }
}
