// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.AbstractChestedHorse: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractChestedHorse extends AbstractHorse {
    public AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) { super(type, level); }
}
