// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.Horse: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }
}
