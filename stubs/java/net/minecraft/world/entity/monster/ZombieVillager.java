// Stand-in for Minecraft's net.minecraft.world.entity.monster.ZombieVillager: keeps who started its cure and writes it into its save data.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }
    private UUID conversionStarter;
    private int villagerConversionTime = -1;

    /**
     * Only stores the values; in Minecraft this also swaps weakness for strength, and ticking
     * counts the time down to the cure.
     */
    public void startConverting(UUID starter, int ticks) { conversionStarter = starter; villagerConversionTime = ticks; }
    public boolean isConverting() { return villagerConversionTime > 0; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ConversionTime", isConverting() ? villagerConversionTime : -1);
        if (conversionStarter != null) tag.putUUID("ConversionPlayer", conversionStarter);
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ConversionTime") && tag.getInt("ConversionTime") > -1)
            startConverting(tag.hasUUID("ConversionPlayer") ? tag.getUUID("ConversionPlayer") : null, tag.getInt("ConversionTime"));
    }
}
