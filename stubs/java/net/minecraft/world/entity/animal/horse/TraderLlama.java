// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.TraderLlama: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TraderLlama extends Llama {
    public TraderLlama(EntityType<? extends TraderLlama> type, Level level) { super(type, level); }
}
