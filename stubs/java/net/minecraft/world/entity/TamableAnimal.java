// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: an animal with an owner and a tame/sitting state.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;
    private boolean orderedToSit;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Override public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(UUID owner) { ownerUUID = owner; }
    /**
     * The game's tame also sets the tame flag and fires the tame advancement for server players;
     * here only the owner is stored.
     */
    public void tame(Player player) { setOwnerUUID(player.getUUID()); }
    public LivingEntity getOwner() { return ownerUUID == null || level() == null ? null : level().getPlayerByUUID(ownerUUID); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        orderedToSit = tag.getBoolean("Sitting");
    }
}
