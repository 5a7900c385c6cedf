// Stand-in for NeoForge's DeferredRegister: named suppliers that become registry entries.
// When: register(IEventBus) hooks a RegisterEvent listener on the mod bus; every entry is created (its
// supplier run once) and added to the registry when the start code fires RegisterEvent for this registry,
// or earlier, the first time any of its holders is asked for its value.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private Registry<T> registry;
    private boolean created;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey; this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        if (created) throw new IllegalStateException("Cannot register new entries to DeferredRegister after it was created");
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name)), this);
        entries.put(holder, sup);
        return holder;
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(registryKey)) {
                @SuppressWarnings("unchecked") Registry<T> r = (Registry<T>) event.getRegistry();
                if (registry == null) registry = r;
                createAll();
            }
        });
    }


    @SuppressWarnings("unchecked")
    void createAll() {
        if (created) return;
        created = true;
        if (registry == null) registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            DeferredHolder<T, T> holder = (DeferredHolder<T, T>) e.getKey();
            holder.value = e.getValue().get();
            if (registry != null) Registry.register(registry, holder.getId(), holder.value);
        }
    }
}
