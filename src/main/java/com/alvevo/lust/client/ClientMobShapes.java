/*
 * Keeps a client-side map from each player's UUID to the mob type and scale they wear, filled from
 * network messages. An empty type id removes the entry, and after every update the matching loaded
 * entity has its dimensions refreshed. Lookups and clearing read and reset the same map.
 */
package com.alvevo.lust.client;

import com.alvevo.lust.LustNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * I mob indossati, come li sa il client: tipo e scala.
 */
public final class ClientMobShapes {
    public record Worn(EntityType<?> type, float scale) {
    }

    private static final Map<UUID, Worn> WORN = new HashMap<>();

    private ClientMobShapes() {
    }

    public static void accept(LustNetwork.MobShapeMsg msg) {
        if (msg.typeId().isEmpty()) {
            WORN.remove(msg.who());
        } else {
            // An id that names no registered type yields nothing here, so any earlier entry for
            // that player is left unchanged.
            EntityType.byString(msg.typeId())
                    .ifPresent(type -> WORN.put(msg.who(), new Worn(type, msg.scale())));
        }
        // Le nuove misure valgono subito, senza attendere l'aggiornamento.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Only the first entity with this UUID is refreshed; if none is loaded, nothing happens.
        for (Entity entity : level.entitiesForRendering()) {
            if (entity.getUUID().equals(msg.who())) {
                entity.refreshDimensions();
                return;
            }
        }
    }

    public static Worn of(UUID who) {
        return WORN.get(who);
    }

    public static boolean nessuno() {
        return WORN.isEmpty();
    }

    public static void forget() {
        WORN.clear();
    }
}
