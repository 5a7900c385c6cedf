package com.alvevo.lust;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipBlockStateContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 🦇 Il sonar del Warden: chi è in forma di Warden riceve un ping per gli
 * eventi di gioco vicini che nessun blocco attutisce.
 */
public final class Sonar {
    private static final double EARSHOT = 32.0;
    public static final int MAPS = 5;
    /** Tic minimi tra due ping per lo stesso ascoltatore e la stessa fonte. */
    private static final int APART = 6;

    private Sonar() {}

    /** Invia un ping ai Warden in ascolto per un evento avvenuto in where. */
    public static void heard(ServerLevel level, GameEvent event, Vec3 where,
            Entity source) {
        for (ServerPlayer listener : level.players()) {
            // deaf is true only for players in Warden shape. Everyone else is skipped.
            if (!deaf(listener)) continue;
            if (listener.position().distanceToSqr(where) > EARSHOT * EARSHOT) continue;
            // The line is checked from the event point to the listener's eyes.
            if (muffled(level, where, listener.getEyePosition())) continue;
            // There are two separate throttles: -1 for the ambient ping, and one per source entity
            // id. A listener is never its own source.
            boolean room = ready(listener, level, -1);
            int body = source != null && source != listener
                    && ready(listener, level, source.getId()) ? source.getId() : -1;
            // Nothing is sent when both the ambient and body pings are throttled.
            if (!room && body < 0) continue;
            LustNetwork.sendPing(listener, where, room, body);
        }
    }

    private static boolean deaf(ServerPlayer player) {
        return Shape.is(player) && Shape.typeOf(player) == EntityType.WARDEN;
    }

    /** Ultimo ping per chiave "ascoltatore/fonte". */
    private static final java.util.Map<String, Long> LAST =
            new java.util.HashMap<>();

    /**
     * false se l'ascoltatore ha già avuto un ping per questa fonte da meno di
     * APART tic; la fonte -1 è il ping d'ambiente. Oltre 512 voci, scarta
     * quelle scadute.
     */
    private static boolean ready(ServerPlayer listener, ServerLevel level,
            int source) {
        long now = level.getGameTime();
        String key = listener.getUUID() + "/" + source;
        Long last = LAST.get(key);
        // With APART 6, a ping at tick 100 blocks the same key until tick 106. Note that a true
        // result also records the time.
        if (last != null && now - last < APART) return false;
        // Pruning only drops entries that would already pass the check, so results don't change.
        if (LAST.size() > 512) LAST.values().removeIf(then -> now - then >= APART);
        LAST.put(key, now);
        return true;
    }

    /** Dimentica i ping del giocatore. */
    public static void forget(ServerPlayer player) {
        // The trailing "/" makes the prefix match only this player's keys.
        String mine = player.getUUID() + "/";
        LAST.keySet().removeIf(key -> key.startsWith(mine));
    }

    // un blocco che attutisce le vibrazioni sulla linea spegne il ping
    private static boolean muffled(ServerLevel level, Vec3 from, Vec3 to) {
        return level.isBlockInLine(new ClipBlockStateContext(
                from, to, state -> state.is(BlockTags.DAMPENS_VIBRATIONS)))
                .getType() == HitResult.Type.BLOCK;
    }

    /** I blocchi non d'aria ed esposti entro 5 blocchi dal punto sentito. */
    public static List<BlockPos> around(BlockGetter world, Vec3 heard) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos middle = BlockPos.containing(heard);
        // This scans an 11×11×11 cube, then keeps only blocks whose center is within 5 blocks of
        // the heard point.
        for (BlockPos at : BlockPos.betweenClosed(middle.offset(-5, -5, -5),
                middle.offset(5, 5, 5))) {
            if (world.getBlockState(at).isAir()) continue;
            if (at.distToCenterSqr(heard) > 25) continue;
            if (!exposed(world, at)) continue;
            // betweenClosed reuses one mutable position, so each kept one is copied.
            found.add(at.immutable());
        }
        return found;
    }

    /** Ha almeno una faccia sull'aria: il sonar vede le superfici, non i blocchi interi. */
    private static boolean exposed(BlockGetter world, BlockPos at) {
        // A block counts if any of its six neighbors is air.
        for (Direction face : Direction.values()) {
            if (world.getBlockState(at.relative(face)).isAir()) return true;
        }
        return false;
    }
}
