// Stand-in for Minecraft's net.minecraft.world.entity.projectile.EvokerFangs: fangs placed at a
// spot with their warm-up delay and owner. They do not bite (nothing reads it).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    static final EntityType<EvokerFangs> TYPE = EntityType.Builder.<EvokerFangs>of(EvokerFangs::new, MobCategory.MISC).build("evoker_fangs");
    private int warmupDelayTicks;
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) { super(type, level); }
    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(TYPE, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot(yRot * (180.0F / (float) Math.PI));
        setPos(x, y, z);
    }

    public LivingEntity getOwner() { return owner; }
    public void setOwner(LivingEntity owner) { this.owner = owner; }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Saves only the delay; Minecraft's fangs also save the owner's UUID under Owner and bite once
     * the warm-up runs out.
     */
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Warmup", warmupDelayTicks); }
    protected void readAdditionalSaveData(CompoundTag tag) { warmupDelayTicks = tag.getInt("Warmup"); }
}
