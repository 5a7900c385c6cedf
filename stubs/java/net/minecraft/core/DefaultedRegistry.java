// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry: a registry (get answers null for unknown ids).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
