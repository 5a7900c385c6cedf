// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded random (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }
    static RandomSource create(long seed) { return new Simple(new Random(seed)); }

    Random random();
    default void setSeed(long seed) { random().setSeed(seed); }
    default int nextInt() { return random().nextInt(); }
    default int nextInt(int bound) { return random().nextInt(bound); }
    /**
     * When min is not below maxExclusive, this stub returns min, while the game's RandomSource
     * throws IllegalArgumentException.
     */
    default int nextInt(int min, int maxExclusive) { return min >= maxExclusive ? min : min + nextInt(maxExclusive - min); }
    default int nextIntBetweenInclusive(int min, int max) { return min + nextInt(max - min + 1); }
    default long nextLong() { return random().nextLong(); }
    default boolean nextBoolean() { return random().nextBoolean(); }
    default float nextFloat() { return random().nextFloat(); }
    default double nextDouble() { return random().nextDouble(); }
    default double nextGaussian() { return random().nextGaussian(); }
    default double triangle(double mode, double deviation) { return mode + deviation * (nextDouble() - nextDouble()); }
    default RandomSource fork() { return create(nextLong()); }

    record Simple(Random random) implements RandomSource {}
}
