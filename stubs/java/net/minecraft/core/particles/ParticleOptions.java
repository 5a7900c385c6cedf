// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: what a particle is made of.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
