// Stand-in for the core mod's com.alvevo.authcore.voxel.common.VoxelDamageManager: server states by entity id
// and the client's synced copies. Client and server share the process, so a sync stores a copy of the
// server state as the client's (what the payload to the player and its trackers would carry).
package com.alvevo.authcore.voxel.common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class VoxelDamageManager {
    private static final Map<UUID, VoxelDamageState> SERVER = new HashMap<>();
    private static final Map<UUID, VoxelDamageState> CLIENT = new HashMap<>();

    private VoxelDamageManager() {}

    public static VoxelDamageState serverState(UUID id) { return SERVER.computeIfAbsent(id, k -> new VoxelDamageState()); }

    public static VoxelDamageState clientState(UUID id) { return CLIENT.get(id); }

    public static VoxelDamageState stateFor(Player player) {
        if (!player.level().isClientSide()) return serverState(player.getUUID());
        VoxelDamageState c = CLIENT.get(player.getUUID());
        return c != null ? c : new VoxelDamageState();
    }

    public static void syncTrackingAndSelf(ServerPlayer player, UUID id) { sync(id); }

    public static void syncByAnyId(MinecraftServer server, UUID id) { sync(id); }

    public static void sync(UUID id) { CLIENT.put(id, serverState(id).copy()); }

    public static void copyServerState(UUID from, UUID to) { SERVER.put(to, serverState(from).copy()); }
}
