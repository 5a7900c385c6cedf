// Stand-in for Minecraft's net.minecraft.core.Registry: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    T get(ResourceLocation id);
    default T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }
    default Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    ResourceLocation getKey(T value);
    default Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key(), id));
    }
    boolean containsKey(ResourceLocation id);
    Set<ResourceLocation> keySet();
    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);
    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }
    default Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = getKey(value);
        return id == null ? Holder.direct(value) : getHolder(id).<Holder<T>>map(h -> h).orElse(Holder.direct(value));
    }
    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }
    int size();

    /** Adds a value; what registration (vanilla or the mod's registers) uses. */
    Holder.Reference<T> add(ResourceLocation id, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { registry.add(id, value); return value; }
    static <V, T extends V> T register(Registry<V> registry, String id, T value) { return register(registry, ResourceLocation.parse(id), value); }
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { return register(registry, key.location(), value); }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) { return registry.add(id, value); }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) { return registry.add(key.location(), value); }
}
