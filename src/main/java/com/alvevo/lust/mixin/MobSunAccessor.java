package com.alvevo.lust.mixin;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Espone il controllo {@code isSunBurnTick} di {@link Mob}.
 */
@Mixin(Mob.class)
public interface MobSunAccessor {
    /**
     * Calling this still runs through MobSunMixin's HEAD injection.
     */
    @Invoker("isSunBurnTick")
    boolean lust$isSunBurnTick();
}
