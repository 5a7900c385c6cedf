// Stand-in for the core mod's client key bindings (com.alvevo.authcore.api.AuthorityKeys).
// press(key) is what the core's client key handling calls when a key goes down.
package com.alvevo.authcore.api;

import com.alvevo.authcore.AuthData;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;

public final class AuthorityKeys {
    public enum Key { POWER }

    private static final Map<Key, Map<String, List<Runnable>>> BY_NAMESPACE = new EnumMap<>(Key.class);
    private static final Map<Key, List<BooleanSupplier>> ANY = new EnumMap<>(Key.class);

    private AuthorityKeys() {}

    public static void register(Key key, String namespace, Runnable handler) {
        BY_NAMESPACE.computeIfAbsent(key, k -> new LinkedHashMap<>())
                .computeIfAbsent(namespace, n -> new ArrayList<>()).add(handler);
    }

    public static void registerAny(Key key, BooleanSupplier handler) {
        ANY.computeIfAbsent(key, k -> new ArrayList<>()).add(handler);
    }

    /**
     * The local player pressed the key: the handlers of the namespace of an authority she carries
     * run; failing that, the generic handlers are tried until one consumes it. Returns whether any took it.
     */
    public static boolean press(Key key) {
        var player = Minecraft.getInstance().player;
        if (player == null) return false;
        Map<String, List<Runnable>> named = BY_NAMESPACE.getOrDefault(key, Map.of());
        for (Authority a : AuthorityRegistry.all()) {
            List<Runnable> hs = named.get(a.id().getNamespace());
            if (hs == null || !AuthData.awake(player, a.id())) continue;
            hs.forEach(Runnable::run);
            return true;
        }
        for (BooleanSupplier h : ANY.getOrDefault(key, List.of())) if (h.getAsBoolean()) return true;
        return false;
    }
}
