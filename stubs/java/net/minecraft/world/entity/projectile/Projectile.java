// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: an entity with an
// owner that can be sent flying in a direction. No flight physics.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;
    private UUID ownerUUID;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) { this.owner = owner; this.ownerUUID = owner == null ? null : owner.getUUID(); }
    public Entity getOwner() { return owner; }

    /** Sends it along (x, y, z) at the given speed; inaccuracy is ignored (no randomness). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0E-7) return;
        setDeltaMovement(new Vec3(x / len * velocity, y / len * velocity, z / len * velocity));
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    protected void addAdditionalSaveData(CompoundTag tag) { if (ownerUUID != null) tag.putUUID("Owner", ownerUUID); }
    protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner"); }
}
