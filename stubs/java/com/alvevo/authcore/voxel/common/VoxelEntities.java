// Stand-in for the core mod's com.alvevo.authcore.voxel.common.VoxelEntities: its entity types (created and
// registered the first time one is asked for).
package com.alvevo.authcore.voxel.common;

import com.alvevo.authcore.voxel.common.entity.DetachedBodyPartEntity;
import com.alvevo.authcore.voxel.common.entity.PlayerRagdollEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VoxelEntities {
    private static final DeferredRegister<EntityType<?>> REGISTER = DeferredRegister.create(Registries.ENTITY_TYPE, "reauthcore");

    public static final DeferredHolder<EntityType<?>, EntityType<PlayerRagdollEntity>> PLAYER_RAGDOLL =
            REGISTER.register("player_ragdoll", () -> EntityType.Builder.<PlayerRagdollEntity>of(
                    PlayerRagdollEntity::new, MobCategory.MISC).sized(0.6F, 0.3F).build("player_ragdoll"));

    public static final DeferredHolder<EntityType<?>, EntityType<DetachedBodyPartEntity>> DETACHED_PART =
            REGISTER.register("detached_part", () -> EntityType.Builder.<DetachedBodyPartEntity>of(
                    DetachedBodyPartEntity::new, MobCategory.MISC).sized(0.3F, 0.3F).build("detached_part"));

    private VoxelEntities() {}
}
