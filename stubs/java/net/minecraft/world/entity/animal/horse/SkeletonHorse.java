// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.SkeletonHorse: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SkeletonHorse extends AbstractHorse {
    public SkeletonHorse(EntityType<? extends SkeletonHorse> type, Level level) { super(type, level); }
}
