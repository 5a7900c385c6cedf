// Stand-in for Minecraft's net.minecraft.world.entity.animal.ShoulderRidingEntity: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public abstract class ShoulderRidingEntity extends TamableAnimal {
    public ShoulderRidingEntity(EntityType<? extends ShoulderRidingEntity> type, Level level) { super(type, level); }
}
