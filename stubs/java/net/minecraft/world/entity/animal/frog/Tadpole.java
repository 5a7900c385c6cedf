// Stand-in for Minecraft's net.minecraft.world.entity.animal.frog.Tadpole: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.level.Level;

public class Tadpole extends AbstractFish {
    public Tadpole(EntityType<? extends Tadpole> type, Level level) { super(type, level); }
}
