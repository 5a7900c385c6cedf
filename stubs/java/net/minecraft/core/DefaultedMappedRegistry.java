// Stand-in for Minecraft's net.minecraft.core.DefaultedMappedRegistry: get answers the default entry for an unknown id.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unregistered values get a null key here, while Minecraft answers the default key for them.
 */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Consumer<Registry<T>> bootstrap) {
        super(key, bootstrap);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override public T get(ResourceLocation id) { T v = super.get(id); return v != null ? v : super.get(defaultKey); }
    @Override public Optional<T> getOptional(ResourceLocation id) { return containsKey(id) ? Optional.of(super.get(id)) : Optional.empty(); }
}
