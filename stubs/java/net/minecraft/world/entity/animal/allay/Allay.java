// Stand-in for Minecraft's net.minecraft.world.entity.animal.allay.Allay: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob implements FlyingAnimal {
    public Allay(EntityType<? extends Allay> type, Level level) { super(type, level); }
}
