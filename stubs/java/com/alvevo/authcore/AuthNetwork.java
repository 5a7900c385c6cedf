// Stand-in for the core mod's com.alvevo.authcore.AuthNetwork: the ability-bar slot names per player
// (client and server share the process, so "sending" stores what the client HUD reads).
// Each slot's name is the one the mod's Drago.nome gives (standing for the applied SlotNamesMixin).
package com.alvevo.authcore;

import com.alvevo.authcore.api.Ability;
import com.alvevo.authcore.api.Authority;
import com.alvevo.authcore.api.AuthorityRegistry;
import com.alvevo.authcore.api.Variant;
import com.alvevo.lust.Drago;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public final class AuthNetwork {
    private static final Map<UUID, List<String>> SLOTS = new HashMap<>();

    private AuthNetwork() {}

    public static void syncSlots(Player player) {
        List<String> names = new ArrayList<>();
        for (Authority a : AuthorityRegistry.all()) {
            if (!AuthData.awake(player, a.id())) continue;
            for (Variant v : a.variants()) for (Ability ab : v.abilities()) names.add(Drago.nome(player, ab));
        }
        SLOTS.put(player.getUUID(), List.copyOf(names));
    }

    /** The slot names the client HUD shows for that player. */
    public static List<String> slots(UUID player) { return SLOTS.getOrDefault(player, List.of()); }
}
