// Stand-in for Minecraft's net.minecraft.world.entity.PathfinderMob: a mob that walks by paths (nothing computed).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

}
