// Stand-in for Minecraft's net.minecraft.world.entity.animal.sniffer.Sniffer: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Sniffer extends Animal {
    public Sniffer(EntityType<? extends Sniffer> type, Level level) { super(type, level); }
}
