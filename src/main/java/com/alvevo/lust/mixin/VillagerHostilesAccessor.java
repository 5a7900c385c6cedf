package com.alvevo.lust.mixin;

import com.google.common.collect.ImmutableMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.sensing.VillagerHostilesSensor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Espone la mappa dei nemici che spaventano un villico, con la distanza a
 * cui li teme.
 *
 * <p>È la mappa immutabile del gioco.
 */
@Mixin(VillagerHostilesSensor.class)
public interface VillagerHostilesAccessor {
    @Accessor("ACCEPTABLE_DISTANCE_FROM_HOSTILES")
    static ImmutableMap<EntityType<?>, Float> lust$temuti() {
        // Never runs because Mixin replaces the body; the map is immutable, so any change needs a
        // new map.
        throw new AssertionError();
    }
}
