// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: looks registries up by key among the built-in ones.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The one access the stand-ins share: every registry in BuiltInRegistries.REGISTRY. */
    RegistryAccess BUILTIN = new RegistryAccess() {};

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.get(key.location()));
    }
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
