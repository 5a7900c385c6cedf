package com.alvevo.lust;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Le parti prese addosso. Vivono per SLOT del corpo, ciascuno con il proprio
 * mob, salvate nei dati persistenti del giocatore.
 */
public final class ShapeParts {

    private static final String TAG = "LustShapeParts";
    private static final String SLOTS = "Slots";
    private static final String TYPE = "Type";
    private static final String SCALE = "Scale";
    private static final String PARTS = "Parts"; // formato vecchio, da migrare
    /** Il mob della cui anatomia è fatta la forma del pezzo: vuoto di default. */
    private static final String FROM = "From";
    /** Variante del pezzo: si salva solo se non vuota. */
    private static final String VARIANT = "Variant";

    /** Un pezzo preso: di che mob, la sua anatomia, la sua scala, la sua variante. */
    public record Graft(String type, String from, float scale, String variant) {
        /**
         * The short form gives an empty variant, which write() then leaves out of the tag.
         */
        public Graft(String type, String from, float scale) {
            this(type, from, scale, "");
        }
    }

    private ShapeParts() {}

    /** Lega addosso gli stessi pezzi di un solo mob, tutti alla stessa scala. */
    public static void wear(ServerPlayer p, EntityType<?> type, Set<VoxelBodyPart> parts, float scale) {
        Map<VoxelBodyPart, Graft> g = new EnumMap<>(VoxelBodyPart.class);
        // The mob is stored as its registry id in namespace:path form, for example
        // "minecraft:pig".
        String id = EntityType.getKey(type).toString();
        for (VoxelBodyPart pt : parts) g.put(pt, new Graft(id, "", scale));
        wear(p, g);
    }

    public static void wear(ServerPlayer p, Map<VoxelBodyPart, Graft> grafts) {
        // write() replaces the whole tag, so slots missing from grafts are dropped, not kept.
        write(p, grafts);
        // Gli slot dei nuovi pezzi ripartono senza danni.
        VoxelDamageState corpo = VoxelDamageManager.serverState(p.getUUID());
        // Only the slots in grafts lose their damage; the other slots keep theirs.
        for (VoxelBodyPart pt : grafts.keySet()) { corpo.shell(pt).clear(); corpo.flesh(pt).clear(); corpo.skeleton(pt).clear(); }
        VoxelDamageManager.syncTrackingAndSelf(p, p.getUUID());
        LustNetwork.sendShapeParts(p);
        p.refreshDisplayName();
        p.refreshTabListName();
        StringBuilder detto = new StringBuilder();
        // Action-bar text such as "head=pig, body=cow". The namespace is cut off, and an id that
        // does not parse is shown raw.
        grafts.forEach((pt, g) -> detto.append(detto.length() == 0 ? "" : ", ")
            .append(pt.name().toLowerCase(Locale.ROOT)).append('=')
            .append(ResourceLocation.tryParse(g.type()) == null ? g.type()
                : ResourceLocation.tryParse(g.type()).getPath()));
        p.displayClientMessage(Component.literal(detto.toString()), true);
    }

    // --- tag: { Slots: { PART: { Type, From, Scale, Variant } } } ---

    private static void write(Player p, Map<VoxelBodyPart, Graft> grafts) {
        CompoundTag slots = new CompoundTag();
        grafts.forEach((pt, g) -> {
            CompoundTag s = new CompoundTag();
            s.putString(TYPE, g.type());
            s.putString(FROM, g.from());
            s.putFloat(SCALE, g.scale());
            // A missing Variant reads back as "", so leaving it out round-trips to the same Graft.
            if (!g.variant().isEmpty()) s.putString(VARIANT, g.variant());
            slots.put(pt.name(), s);
        });
        CompoundTag tag = new CompoundTag();
        tag.put(SLOTS, slots);
        p.getPersistentData().put(TAG, tag);
    }

    public static Map<VoxelBodyPart, Graft> grafts(Player p) {
        Map<VoxelBodyPart, Graft> out = new EnumMap<>(VoxelBodyPart.class);
        // No tag means no parts: an empty map is returned and nothing is written.
        if (!p.getPersistentData().contains(TAG)) return out;
        CompoundTag tag = p.getPersistentData().getCompound(TAG);
        if (!tag.contains(SLOTS)) { // formato vecchio: bitmask + un mob solo
            // In the old format, bit n stands for the part with ordinal n, and all parts share one
            // Type and Scale. For example, bits 5 gives ordinals 0 and 2. A missing Parts reads as
            // 0 and yields no parts.
            int bits = tag.getInt(PARTS);
            for (VoxelBodyPart pt : VoxelBodyPart.values()) {
                if ((bits & (1 << pt.ordinal())) != 0)
                    out.put(pt, new Graft(tag.getString(TYPE), "", tag.getFloat(SCALE)));
            }
            // Rewriting in the new layout sends later reads down the Slots path. With no bits set
            // this still stores an empty Slots, so is() stays true.
            write(p, out); // migrazione in place
            return out;
        }
        CompoundTag slots = tag.getCompound(SLOTS);
        for (VoxelBodyPart pt : VoxelBodyPart.values()) {
            // Only names of current enum constants are read; other keys in Slots are ignored.
            if (slots.contains(pt.name())) {
                CompoundTag s = slots.getCompound(pt.name());
                out.put(pt, new Graft(s.getString(TYPE), s.getString(FROM),
                    s.getFloat(SCALE), s.getString(VARIANT)));
            }
        }
        return out;
    }

    /** true se i pezzi comprendono la testa o almeno tre quarti del volume del corpo. */
    public static boolean eLui(Set<VoxelBodyPart> parts) {
        if (parts.contains(VoxelBodyPart.HEAD)) return true;
        int tutto = 0, preso = 0;
        for (VoxelBodyPart pt : VoxelBodyPart.values()) {
            int w = pt.sizeX() * pt.sizeY() * pt.sizeZ();
            tutto += w;
            if (parts.contains(pt)) preso += w;
        }
        // Integer form of preso/tutto >= 3/4. With a total of 100, taking 75 gives 300 >= 300.
        return preso * 4 >= tutto * 3;
    }

    /** I pezzi presi da un mob preciso. */
    public static EnumSet<VoxelBodyPart> partsFrom(Player p, EntityType<?> type) {
        EnumSet<VoxelBodyPart> out = EnumSet.noneOf(VoxelBodyPart.class);
        String id = EntityType.getKey(type).toString();
        // Matches on the full id of the worn mob; From plays no part.
        grafts(p).forEach((pt, g) -> { if (g.type().equals(id)) out.add(pt); });
        return out;
    }

    public static void clear(ServerPlayer p) {
        // With nothing saved, no packet is sent and the names are not refreshed.
        if (!p.getPersistentData().contains(TAG)) return;
        p.getPersistentData().remove(TAG);
        LustNetwork.sendShapeParts(p);
        p.refreshDisplayName();
        p.refreshTabListName();
    }

    /** true se porta dei pezzi salvati. */
    public static boolean is(Player p) {
        // True as soon as the tag exists, even if it holds no slots.
        return p.getPersistentData().contains(TAG);
    }

    /** Il mob di origine, se tutti i pezzi vengono dallo stesso. */
    public static EntityType<?> typeOf(Player p) {
        String id = null;
        for (Graft g : grafts(p).values()) {
            // Mixed sources give null. No parts at all also gives null, since id stays null.
            if (id != null && !id.equals(g.type())) return null; // mescolati
            id = g.type();
        }
        ResourceLocation loc = id == null ? null : ResourceLocation.tryParse(id);
        // An id that does not parse, or names no registered type, gives null.
        return loc == null ? null : EntityType.byString(loc.toString()).orElse(null);
    }

    /** I pezzi portati, senza i loro mob. */
    public static EnumSet<VoxelBodyPart> partsOf(Player p) {
        EnumSet<VoxelBodyPart> parts = EnumSet.noneOf(VoxelBodyPart.class);
        parts.addAll(grafts(p).keySet());
        return parts;
    }
}
