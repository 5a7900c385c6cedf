// Stand-in for Minecraft's net.minecraft.world.entity.animal.AbstractGolem: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class AbstractGolem extends PathfinderMob {
    public AbstractGolem(EntityType<? extends AbstractGolem> type, Level level) { super(type, level); }
}
