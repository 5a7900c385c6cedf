// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry: a registry with a default entry (see DefaultedMappedRegistry).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
