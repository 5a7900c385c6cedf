// Stand-in for the core mod's com.alvevo.authcore.sonar.Sonar: players who hear by sonar ("deaf" to plain sound).
// heard() is what the core's game-event hook calls; pings reach the client view in the same process.
package com.alvevo.authcore.sonar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class Sonar {
    private static final List<Predicate<ServerPlayer>> DEAF = new ArrayList<>();
    private static final Map<UUID, Long> LAST_PING = new HashMap<>();
    private static final double RANGE = 32;

    private Sonar() {}

    public static void deafWhen(Predicate<ServerPlayer> condition) { DEAF.add(condition); }

    public static void forget(ServerPlayer player) { LAST_PING.remove(player.getUUID()); }

    static boolean deaf(ServerPlayer p) { return DEAF.stream().anyMatch(c -> c.test(p)); }

    /** A sound at `where`: each deaf player in range gets a ping, at most one a tick. */
    public static void heard(ServerLevel level, Vec3 where) {
        long now = level.getGameTime();
        for (ServerPlayer p : level.players()) {
            if (!deaf(p) || p.position().distanceToSqr(where) > RANGE * RANGE) continue;
            if (LAST_PING.getOrDefault(p.getUUID(), -1L) == now) continue;
            LAST_PING.put(p.getUUID(), now);
            SonarView.ping((float) where.x, (float) where.y, (float) where.z);
        }
    }
}
