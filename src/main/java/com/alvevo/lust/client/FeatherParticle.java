package com.alvevo.lust.client;

import com.alvevo.lust.LustParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Una piuma che cade lenta, ondeggiando di lato e ruotando su se stessa, e sfuma nel corso
 * della vita.
 *
 * <p>La registrazione del provider sta in questa classe.
 */
public final class FeatherParticle extends TextureSheetParticle {

    /** Velocita' di rotazione propria della singola piuma, scelta all'emissione. */
    private final float giro;

    private FeatherParticle(ClientLevel level, double x, double y, double z,
                            double vx, double vy, double vz, SpriteSet sprites) {
        // Zero is passed to super and the velocity is assigned afterwards, so the emitter's
        // velocity replaces whatever the base constructor set.
        super(level, x, y, z, 0, 0, 0);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // Volteggio lento: piu' aria che peso.
        this.friction = 0.92F;
        this.gravity = 0.06F;
        // Lifetime ranges from 50 to 89 ticks, size from 0.09 to 0.14, and giro stays within
        // ±0.175 radians per tick.
        this.lifetime = 50 + this.random.nextInt(40);
        this.quadSize = 0.09F + this.random.nextFloat() * 0.05F;
        this.giro = (this.random.nextFloat() - 0.5F) * 0.35F;
        // Niente collisioni coi blocchi.
        this.hasPhysics = false;
        // This is the only call, so the sprite stays fixed for the whole life.
        this.setSpriteFromAge(sprites);
    }

    /**
     * Alpha runs from 1 at age 0 to 0 at lifetime, for example 0.5 at age 30 of 60.
     */
    @Override
    public void tick() {
        // super.tick runs first: it ages, moves and may remove the particle.
        super.tick();
        // oRoll is saved before roll advances so the renderer can interpolate between ticks.
        this.oRoll = this.roll;
        this.roll += this.giro;
        // Sfuma lungo la vita anziche' sparire di colpo.
        this.alpha = 1.0F - (float) this.age / (float) this.lifetime;
        // Ondeggiamento laterale.
        this.xd += Math.cos(this.age * 0.2 + this.giro * 10.0) * 0.0025;
        // The sway period is about 31 ticks. The giro × 10 phase keeps feathers from swaying in
        // step.
        this.zd += Math.sin(this.age * 0.2 + this.giro * 10.0) * 0.0025;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is needed for the alpha fade to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Crea le piume con lo sprite set registrato. */
    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new FeatherParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }

    /** Registrazione sul bus mod-lato: la particella si disegna solo sul client. */
    @EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registrazione {

        private Registrazione() {
        }

        @SubscribeEvent
        public static void onProviders(RegisterParticleProvidersEvent event) {
            // Both types use the same provider class, but each gets its own sprite set.
            event.registerSpriteSet(LustParticles.PIUMA.get(), Provider::new);
            event.registerSpriteSet(LustParticles.PIUMA_STRIATA.get(), Provider::new);
        }
    }
}
