// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob: a mob with an age (negative while young).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    private int age;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    /**
     * This only stores the age; Minecraft also updates the synced baby state.
     */
    public void setAge(int age) { this.age = age; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Age", age); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); age = tag.getInt("Age"); }
}
