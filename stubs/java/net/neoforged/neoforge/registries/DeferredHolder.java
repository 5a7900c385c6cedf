// Stand-in for NeoForge's DeferredHolder: a registered entry that is created later (see DeferredRegister).
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final DeferredRegister<R> owner;
    T value;

    DeferredHolder(ResourceKey<R> key, DeferredRegister<R> owner) { this.key = key; this.owner = owner; }

    @Override
    public T get() {
        // Asking early creates all of the owner's entries here, whereas NeoForge's holder throws
        // while it is still unbound.
        if (value == null) owner.createAll();
        return value;
    }

    @Override public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
