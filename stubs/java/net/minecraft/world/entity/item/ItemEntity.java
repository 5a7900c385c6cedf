// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: an item stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).build("item");
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    /**
     * No starting motion here, unlike Minecraft, where this constructor gives the drop a small
     * random push.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(TYPE, level);
        setPos(x, y, z);
        setItem(item);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item == null ? ItemStack.EMPTY : item; }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
}
