// Stand-in for the core mod's com.alvevo.authcore.api.Immunity: immunity by entity-type tag
// (reauthcore:immune/<kind>, empty unless a data pack fills it).
package com.alvevo.authcore.api;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class Immunity {
    public enum Kind { TRANSFIGURE }

    private static final Map<Kind, TagKey<EntityType<?>>> TAGS = new EnumMap<>(Kind.class);

    private Immunity() {}

    public static boolean has(LivingEntity entity, Kind kind) {
        return entity.getType().is(TAGS.computeIfAbsent(kind, k -> TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("reauthcore", "immune/" + k.name().toLowerCase()))));
    }
}
