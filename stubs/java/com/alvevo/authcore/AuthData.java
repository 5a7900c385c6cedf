// Stand-in for the core mod's com.alvevo.authcore.AuthData: per-player authority data kept by UUID
// (so the client copy of a player, which shares the UUID, reads the same values).
package com.alvevo.authcore;

import com.alvevo.authcore.api.Authority;
import com.alvevo.authcore.api.AuthorityRegistry;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class AuthData {
    /** One player's data: affinity per authority, cooldown ends in game time, madness, suppression. */
    static final class State {
        final Map<ResourceLocation, Integer> affinity = new HashMap<>();
        final Map<ResourceLocation, Long> cooldownUntil = new HashMap<>();
        final Set<ResourceLocation> everAwake = new HashSet<>();
        int madness;
        boolean suppressed;
    }

    private static final Map<UUID, State> PLAYERS = new HashMap<>();

    private AuthData() {}

    static State of(Player player) { return PLAYERS.computeIfAbsent(player.getUUID(), id -> new State()); }

    public static long getCooldown(Player player, ResourceLocation cooldownId) {
        return of(player).cooldownUntil.getOrDefault(cooldownId, 0L);
    }

    /** Carried once the affinity reaches the registered authority's threshold. */
    public static boolean awake(Player player, ResourceLocation authorityId) {
        Authority a = AuthorityRegistry.get(authorityId);
        return a != null && Compatibility.get(player, authorityId) >= a.threshold();
    }

    public static boolean suppressed(Player player) { return of(player).suppressed; }

    public static int getMadness(Player player) { return of(player).madness; }
}
