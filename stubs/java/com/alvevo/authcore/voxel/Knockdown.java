// Stand-in for the core mod's com.alvevo.authcore.voxel.Knockdown: a player knocked down lies as a ragdoll
// for some ticks; she is kept where the ragdoll is and gets up there. Driven by CoreTicks.
package com.alvevo.authcore.voxel;

import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelEntities;
import com.alvevo.authcore.voxel.common.entity.PlayerRagdollEntity;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Knockdown {
    private static final class Down {
        final PlayerRagdollEntity ragdoll;
        int ticks;
        Down(PlayerRagdollEntity ragdoll, int ticks) { this.ragdoll = ragdoll; this.ticks = ticks; }
    }

    private static final Map<UUID, Down> DOWN = new HashMap<>();

    private Knockdown() {}

    /** Down for `ticks` from now (a ragdoll is made if she is not down yet). */
    public static void force(ServerPlayer player, int ticks) {
        Down d = DOWN.get(player.getUUID());
        if (d != null) { d.ticks = ticks; return; }
        PlayerRagdollEntity r = VoxelEntities.PLAYER_RAGDOLL.get().create(player.level());
        if (r == null) return;
        r.bind(player);
        player.level().addFreshEntity(r);
        VoxelDamageManager.copyServerState(player.getUUID(), r.getUUID());
        VoxelDamageManager.sync(r.getUUID());
        DOWN.put(player.getUUID(), new Down(r, ticks));
    }

    /** Keeps her down at least `ticks` more. */
    public static void tieniGiu(ServerPlayer player, int ticks) {
        Down d = DOWN.get(player.getUUID());
        if (d == null) force(player, ticks);
        else d.ticks = Math.max(d.ticks, ticks);
    }

    public static void rilascia(ServerPlayer player) {
        Down d = DOWN.remove(player.getUUID());
        if (d != null) getUp(player, d);
    }

    public static UUID ragdollOf(ServerPlayer player) {
        Down d = DOWN.get(player.getUUID());
        return d == null ? null : d.ragdoll.getUUID();
    }

    public static PlayerRagdollEntity ragdollEntityOf(ServerPlayer player) {
        Down d = DOWN.get(player.getUUID());
        return d == null ? null : d.ragdoll;
    }

    public static void tick(MinecraftServer server) {
        for (Iterator<Map.Entry<UUID, Down>> it = DOWN.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Down> e = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            Down d = e.getValue();
            if (p == null) { d.ragdoll.discard(); it.remove(); continue; }
            if (--d.ticks > 0 && !d.ragdoll.isRemoved()) {
                if (p.position().distanceToSqr(d.ragdoll.position()) > 1e-4)
                    p.teleportTo(d.ragdoll.getX(), d.ragdoll.getY(), d.ragdoll.getZ());
                continue;
            }
            it.remove();
            getUp(p, d);
        }
    }

    private static void getUp(ServerPlayer p, Down d) {
        if (!d.ragdoll.isRemoved()) {
            p.teleportTo(d.ragdoll.getX(), d.ragdoll.getY(), d.ragdoll.getZ());
            d.ragdoll.discard();
        }
    }
}
