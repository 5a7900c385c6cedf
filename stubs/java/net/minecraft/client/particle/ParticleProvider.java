// Stand-in for Minecraft's ParticleProvider: builds a particle for options at a place with a motion.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd);

    /** Builds a provider from the particle's sprite set (what registerSpriteSet takes, e.g. {@code Provider::new}). */
    @FunctionalInterface
    interface Sprite<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
