// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: a registry kept in insertion-ordered maps.
package net.minecraft.core;

import java.util.*;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private Consumer<Registry<T>> bootstrap;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** bootstrap fills the vanilla entries on first use (so constants owned elsewhere are initialised by then). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Consumer<Registry<T>> bootstrap) {
        this.key = key; this.bootstrap = bootstrap;
    }

    private void boot() {
        Consumer<Registry<T>> b = bootstrap;
        if (b != null) { bootstrap = null; b.accept(this); }
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    /**
     * Nothing is frozen here, so adds work at any time, unlike Minecraft's frozen registries.
     */
    @Override public Holder.Reference<T> add(ResourceLocation id, T value) {
        boot();
        Objects.requireNonNull(value, () -> "null value for " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        // A repeated id quietly replaces the entry here, while Minecraft throws on a duplicate key
        // or value.
        byId.put(id, ref);
        byValue.put(value, id);
        return ref;
    }
    @Override public T get(ResourceLocation id) { boot(); Holder.Reference<T> r = id == null ? null : byId.get(id); return r == null ? null : r.value(); }
    @Override public ResourceLocation getKey(T value) { boot(); return byValue.get(value); }
    @Override public boolean containsKey(ResourceLocation id) { boot(); return byId.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { boot(); return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { boot(); return Optional.ofNullable(byId.get(id)); }
    @Override public int size() { boot(); return byId.size(); }
    @Override public Iterator<T> iterator() {
        boot();
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> r : byId.values()) values.add(r.value());
        return values.iterator();
    }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
