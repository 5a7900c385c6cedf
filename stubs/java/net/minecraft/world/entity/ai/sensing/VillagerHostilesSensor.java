// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.VillagerHostilesSensor: only the
// table of feared types with the distance at which a villager fears them. Implements the mod's
// accessor in place of the applied mixin.
package net.minecraft.world.entity.ai.sensing;

import com.alvevo.lust.mixin.VillagerHostilesAccessor;
import com.google.common.collect.ImmutableMap;

import net.minecraft.world.entity.EntityType;

public class VillagerHostilesSensor implements VillagerHostilesAccessor {
    // Public so that it can be read where the accessor is not applied.
    public static final ImmutableMap<EntityType<?>, Float> ACCEPTABLE_DISTANCE_FROM_HOSTILES =
            ImmutableMap.<EntityType<?>, Float>builder()
                    .put(EntityType.ZOMBIE, 8.0F).put(EntityType.HUSK, 8.0F).put(EntityType.DROWNED, 8.0F)
                    .put(EntityType.ZOMBIE_VILLAGER, 8.0F).put(EntityType.VEX, 8.0F)
                    .put(EntityType.ZOGLIN, 10.0F).put(EntityType.VINDICATOR, 10.0F)
                    .put(EntityType.EVOKER, 12.0F).put(EntityType.ILLUSIONER, 12.0F)
                    .put(EntityType.RAVAGER, 12.0F).put(EntityType.PILLAGER, 15.0F)
                    .build();
}
