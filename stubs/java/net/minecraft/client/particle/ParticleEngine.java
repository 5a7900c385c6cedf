// Stand-in for Minecraft's ParticleEngine: the registered providers and the live particles, ticked plainly.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider.Sprite<T> registration) {
        providers.put(type, registration.create(new PlainSprites()));
    }
    public ParticleProvider<?> getProvider(ParticleType<?> type) { return providers.get(type); }

    /**
     * There is no limit here; Minecraft evicts the oldest once a render type holds 16384.
     */
    public void add(Particle particle) { particles.add(particle); }
    public List<Particle> particles() { return particles; }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> p = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (p == null) return null;
        Particle made = p.createParticle(options, Minecraft.getInstance().level, x, y, z, xd, yd, zd);
        if (made != null) add(made);
        return made;
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    /** One blank frame for every age: no textures are loaded. */
    private static final class PlainSprites implements SpriteSet {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite();
        @Override public TextureAtlasSprite get(int age, int lifetime) { return sprite; }
        @Override public TextureAtlasSprite get(RandomSource random) { return sprite; }
    }
}
