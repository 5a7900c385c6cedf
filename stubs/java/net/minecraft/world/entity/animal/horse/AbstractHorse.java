// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.AbstractHorse: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    public AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }
}
