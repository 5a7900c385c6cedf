// Stand-in for Minecraft's SoundInstance: what a playing sound exposes.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    boolean isLooping();
    float getVolume();
    float getPitch();
}
