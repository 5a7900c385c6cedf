// Stand-in for the core mod's com.alvevo.authcore.api.WrathfulFlames: the damage type reauthcore:wrathful_flames.
// This core adds no extra factor to such burns, so the scale is 1.
package com.alvevo.authcore.api;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class WrathfulFlames {
    private static final ResourceKey<DamageType> TYPE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("reauthcore", "wrathful_flames"));

    private WrathfulFlames() {}

    public static boolean is(DamageSource source, LivingEntity victim) { return source.is(TYPE); }

    public static double burnScale(DamageSource source, LivingEntity victim) { return 1.0; }
}
