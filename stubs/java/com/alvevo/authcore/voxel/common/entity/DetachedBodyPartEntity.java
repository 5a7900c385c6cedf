// Stand-in for the core mod's detached body part: a piece of a player's voxel body lying or flying in the world.
package com.alvevo.authcore.voxel.common.entity;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DetachedBodyPartEntity extends Entity {
    private VoxelBodyPart part = VoxelBodyPart.HEAD;
    private UUID playerId;

    public DetachedBodyPartEntity(EntityType<? extends DetachedBodyPartEntity> type, Level level) { super(type, level); }

    public void setup(VoxelBodyPart part, UUID playerId) { this.part = part; this.playerId = playerId; }

    public VoxelBodyPart bodyPart() { return part; }
    public UUID playerId() { return playerId; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        part = VoxelBodyPart.values()[tag.getInt("Part")];
        playerId = tag.hasUUID("Player") ? tag.getUUID("Player") : null;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Part", part.ordinal());
        if (playerId != null) tag.putUUID("Player", playerId);
    }
}
