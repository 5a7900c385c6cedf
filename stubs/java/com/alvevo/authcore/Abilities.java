// Stand-in for the core mod's com.alvevo.authcore.Abilities: cooldowns, madness costs and toggles.
package com.alvevo.authcore;

import com.alvevo.authcore.api.Ability;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Abilities {
    private static final Map<ResourceLocation, BooleanSupplier> TOGGLES = new HashMap<>();

    private Abilities() {}

    /** Cooldown (global multiplier 1 here) plus madness; a shorter charge never cuts a running cooldown. */
    public static void charge(ServerPlayer player, Ability ability, int cooldownTicks, int madnessCost) {
        chargeFixed(player, ability, cooldownTicks, madnessCost);
    }

    public static void chargeFixed(ServerPlayer player, Ability ability, int ticks, int madness) {
        AuthData.State s = AuthData.of(player);
        long until = player.level().getGameTime() + Math.max(0, ticks);
        s.cooldownUntil.merge(ability.cooldownId(), until, Math::max);
        s.madness += Math.max(0, madness);
    }

    public static void registerToggle(ResourceLocation abilityId, BooleanSupplier enabled) {
        TOGGLES.put(abilityId, enabled);
    }

    static boolean enabled(ResourceLocation abilityId) {
        BooleanSupplier t = TOGGLES.get(abilityId);
        return t == null || t.getAsBoolean();
    }
}
