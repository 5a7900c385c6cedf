// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.Mule: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Mule extends AbstractChestedHorse {
    public Mule(EntityType<? extends Mule> type, Level level) { super(type, level); }
}
