// Stand-in for the core mod's com.alvevo.authcore.Compatibility: affinity 0..100 per player and authority.
package com.alvevo.authcore;

import com.alvevo.authcore.api.Authority;
import com.alvevo.authcore.api.AuthorityRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Compatibility {
    private Compatibility() {}

    public static int get(Player player, ResourceLocation authorityId) {
        return AuthData.of(player).affinity.getOrDefault(authorityId, 0);
    }

    /** Stores the value; crossing the threshold awakens (first time "fits", later "again") or puts to sleep. */
    public static void set(ServerPlayer player, ResourceLocation authorityId, int value) {
        boolean was = AuthData.awake(player, authorityId);
        AuthData.State s = AuthData.of(player);
        s.affinity.put(authorityId, Math.max(0, Math.min(100, value)));
        boolean now = AuthData.awake(player, authorityId);
        if (was == now) return;
        Authority a = AuthorityRegistry.get(authorityId);
        if (now) player.displayClientMessage(Component.translatable(
                s.everAwake.add(authorityId) ? a.fitsKey() : a.againKey()), false);
        AuthNetwork.syncSlots(player);
    }

    public static void shift(ServerPlayer player, ResourceLocation authorityId, int delta) {
        set(player, authorityId, get(player, authorityId) + delta);
    }
}
