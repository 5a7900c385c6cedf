// Stand-in for Minecraft's AbstractSoundInstance: a sound event with volume, pitch, place and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F, pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound; this.source = source; this.random = random;
    }

    public SoundSource getSource() { return source; }
    @Override public boolean isLooping() { return looping; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
