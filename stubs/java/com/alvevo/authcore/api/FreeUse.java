// Stand-in for the core mod's com.alvevo.authcore.api.FreeUse: gauges are free in creative.
package com.alvevo.authcore.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class FreeUse {
    private FreeUse() {}

    public static boolean gauges(Player player) { return player instanceof ServerPlayer sp && sp.isCreative(); }
}
