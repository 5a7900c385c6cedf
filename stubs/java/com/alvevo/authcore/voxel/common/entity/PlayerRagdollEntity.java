// Stand-in for the core mod's player ragdoll: a body lying in the world in a player's place.
package com.alvevo.authcore.voxel.common.entity;

import com.alvevo.authcore.voxel.common.ServerRagdollManager;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PlayerRagdollEntity extends Entity {
    private UUID owner;

    public PlayerRagdollEntity(EntityType<? extends PlayerRagdollEntity> type, Level level) { super(type, level); }

    /** Stands for that player: owner, place and facing; the ragdoll manager then moves it. */
    public void bind(ServerPlayer player) {
        owner = player.getUUID();
        setPos(player.getX(), player.getY(), player.getZ());
        setYRot(player.getYRot());
        setDeltaMovement(player.getDeltaMovement());
        ServerRagdollManager.track(this);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override protected void readAdditionalSaveData(CompoundTag tag) { owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (owner != null) tag.putUUID("Owner", owner); }
}
