/*
 * Keeps, per player, the entity shape received in shape messages and serves it to client code.
 * accept replaces or removes a player's entry, then has that player in the loaded level refresh
 * its dimensions so the hitbox follows.
 */
package com.alvevo.lust.client;

import com.alvevo.lust.LustNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public final class ClientShapes {
    private ClientShapes() {}

    public record Shape(EntityType<?> type, float width, float height,
                        float eye, float scale) {}

    private static final Map<UUID, Shape> WORN = new HashMap<>();

    public static void accept(LustNetwork.ShapeMsg msg) {
        // An empty type id means the shape was dropped.
        if (msg.typeId().isEmpty()) {
            WORN.remove(msg.who());
        } else {
            // An unknown type id leaves the map untouched, so any earlier shape stays.
            EntityType.byString(msg.typeId()).ifPresent(t -> WORN.put(msg.who(),
                    new Shape(t, msg.width(), msg.height(), msg.eye(), msg.scale())));
        }
        // adotta o perde la sagoma: il giocatore deve ricalcolare la sua hitbox
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            Player p = mc.level.getPlayerByUUID(msg.who());
            if (p != null) p.refreshDimensions();
        }
    }

    /**
     * Null when the player wears no shape.
     */
    public static Shape of(UUID who) { return WORN.get(who); }

    /** Nessuno indossa una sagoma? */
    public static boolean nessuno() { return WORN.isEmpty(); }

    /** All'uscita si dimentica tutto. */
    public static void forget() { WORN.clear(); }
}
