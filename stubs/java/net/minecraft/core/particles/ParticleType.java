// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: a kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    public ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }
}
