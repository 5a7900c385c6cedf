// Stand-in for Minecraft's net.minecraft.world.entity.animal.AbstractFish: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractFish extends WaterAnimal {
    public AbstractFish(EntityType<? extends AbstractFish> type, Level level) { super(type, level); }
}
