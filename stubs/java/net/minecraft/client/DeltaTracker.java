// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = ignored -> 0.0F;
    DeltaTracker ONE = ignored -> 1.0F;
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
