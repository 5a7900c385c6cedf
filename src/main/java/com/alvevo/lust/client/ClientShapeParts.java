package com.alvevo.lust.client;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustNetwork;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;

/**
 * I pezzi di mob innestati sui giocatori, dal lato di chi guarda: quale pezzo ha
 * addosso chi, e a quale parte l'ha cucito.
 */
public final class ClientShapeParts {

    private ClientShapeParts() {}

    /** Tick di crescita di un pezzo appena indossato. */
    public static final int GROW_TICKS = 10;

    /** Un pezzo di mob, come noi sappiamo descriverlo. */
    public record Graft(EntityType<?> type, String from, float scale, String variant) {}

    /** I pezzi indossati da un giocatore, e da quale tick. */
    public record Worn(Map<VoxelBodyPart, Graft> grafts, long since) {
        /**
         * A fresh copy; changing it does not touch grafts.
         */
        public EnumSet<VoxelBodyPart> parts() {
            EnumSet<VoxelBodyPart> out = EnumSet.noneOf(VoxelBodyPart.class);
            out.addAll(grafts.keySet());
            return out;
        }
    }

    private static final Map<UUID, Worn> WORN = new HashMap<>();

    public static void accept(LustNetwork.ShapePartsMsg msg) {
        Map<VoxelBodyPart, Graft> grafts = new EnumMap<>(VoxelBodyPart.class);
        // Type strings that are not registered are dropped without notice.
        msg.grafts().forEach((part, g) -> EntityType.byString(g.type()).ifPresent(type ->
                grafts.put(part, new Graft(type, g.from(), g.scale(), g.variant()))));
        // If no known types remain, the player is dropped entirely.
        if (grafts.isEmpty()) {
            WORN.remove(msg.who());
            return;
        }
        // Without a level the start tick falls back to 0.
        long now = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0;
        /* Gli stessi pezzi conservano il tick d'inizio; pezzi diversi ripartono da adesso. */
        Worn prima = WORN.get(msg.who());
        // The map comparison includes every graft field, so any changed scale or variant restarts
        // growth.
        long since = prima != null && prima.grafts().equals(grafts) ? prima.since() : now;
        WORN.put(msg.who(), new Worn(grafts, since));
    }

    /** Di quanto i pezzi sporgono dalla schiena, per ogni giocatore. */
    private static final Map<UUID, Float> SPORGE = new HashMap<>();

    public static float sporge(UUID who) {
        // Players wearing nothing read 0 even if an old value is still stored.
        return WORN.containsKey(who) ? SPORGE.getOrDefault(who, 0f) : 0f;
    }

    static void sporge(UUID who, float quanto) {
        SPORGE.put(who, quanto);
    }

    public static Worn of(UUID who) {
        return WORN.get(who);
    }

    public static void forget() {
        WORN.clear();
        SPORGE.clear();
    }
}
