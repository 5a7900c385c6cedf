// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.PiglinBrute: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PiglinBrute extends AbstractPiglin {
    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) { super(type, level); }
}
