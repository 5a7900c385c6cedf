// Stand-in for the core mod's server-side ability key handling: what the key payloads reach.
// press on key down, hold on every tick the key stays down, release on key up.
package com.alvevo.authcore;

import com.alvevo.authcore.api.Ability;
import com.alvevo.authcore.api.Authority;
import com.alvevo.authcore.api.AuthorityRegistry;
import com.alvevo.authcore.api.Variant;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class AbilityKeys {
    /** "uuid/abilityId" of keys whose press went through and that are still down. */
    private static final Set<String> DOWN = new HashSet<>();

    private AbilityKeys() {}

    private record Slot(Authority authority, Variant variant, Ability ability) {}

    private static Slot find(ResourceLocation abilityId) {
        for (Authority a : AuthorityRegistry.all())
            for (Variant v : a.variants())
                for (Ability ab : v.abilities()) if (ab.id().equals(abilityId)) return new Slot(a, v, ab);
        return null;
    }

    private static boolean usable(ServerPlayer player, Slot s) {
        return AuthData.awake(player, s.authority().id()) && !AuthData.suppressed(player)
                && Abilities.enabled(s.ability().id());
    }

    /**
     * Runs the press action for a carrier whose toggle is on and, for a self-charged ability, whose
     * cooldown has run out (a held ability handles its own cooldown and is paid here). Returns
     * whether the press went through.
     */
    public static boolean press(ServerPlayer player, ResourceLocation abilityId) {
        String key = player.getUUID() + "/" + abilityId;
        DOWN.remove(key);
        Slot s = find(abilityId);
        if (s == null) return false;
        if (!AuthData.awake(player, s.authority().id())) {
            player.displayClientMessage(Component.translatable(s.authority().refusal()), true);
            return false;
        }
        if (!usable(player, s)) return false;
        Ability ab = s.ability();
        if (!ab.held() && AuthData.getCooldown(player, ab.cooldownId()) > player.level().getGameTime()) return false;
        ab.onPress().run(player, s.variant());
        if (ab.held()) Abilities.charge(player, ab, ab.cooldownTicks(), ab.madnessCost());
        AuthData.of(player).madness += s.authority().madnessPerUse();
        DOWN.add(key);
        return true;
    }

    /** One tick of the key held down after an accepted press. */
    public static void hold(ServerPlayer player, ResourceLocation abilityId) {
        Slot s = find(abilityId);
        if (s == null || !DOWN.contains(player.getUUID() + "/" + abilityId) || !usable(player, s)) return;
        if (s.ability().onHold() != null) s.ability().onHold().run(player, s.variant());
    }

    /** Key up: the mod sees the release as the silence after the last hold. */
    public static void release(ServerPlayer player, ResourceLocation abilityId) {
        DOWN.remove(player.getUUID() + "/" + abilityId);
    }
}
