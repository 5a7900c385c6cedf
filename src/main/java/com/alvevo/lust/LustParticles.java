/*
 * Collects two feather particle types in one deferred register under the mod id; the holders stay
 * unresolved until register hands that register to the mod event bus, so it must run during mod
 * construction.
 */
package com.alvevo.lust;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Le particelle di Lust: le piume.
 */
public final class LustParticles
{
    public static final DeferredRegister<ParticleType<?>> REGISTRO =
        DeferredRegister.create(Registries.PARTICLE_TYPE, LustMod.MOD_ID);

    /**
     * The false flag leaves these particles subject to the client's particle limiter instead of
     * always being shown.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PIUMA =
        REGISTRO.register("piuma", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PIUMA_STRIATA =
        REGISTRO.register("piuma_striata", () -> new SimpleParticleType(false));

    private LustParticles() {}

    public static void register(IEventBus bus)
    {
        REGISTRO.register(bus);
    }
}
