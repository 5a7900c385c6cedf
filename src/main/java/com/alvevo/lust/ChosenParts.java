package com.alvevo.lust;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * The part-Carne dial: which {@link VoxelBodyPart}s a ride grows, stored as a bitmask on the
 * player's persistent data, plus an optional per-part pick of the piece to graft there.
 */
public final class ChosenParts {

    private static final String TAG = "LustChosenParts";
    private static final String PICKS = "LustChosenPicks";

    private ChosenParts() {}

    public static void set(final ServerPlayer player, final java.util.Set<VoxelBodyPart> parts) {
        int mask = 0;
        // Bit n is the part with ordinal n. An int shift only uses the low five bits, so this
        // holds at most 32 parts. An empty set stores 0.
        for (final VoxelBodyPart part : parts) mask |= 1 << part.ordinal();
        player.getPersistentData().putInt(TAG, mask);
    }

    /** The chosen parts; every part when nothing has been chosen yet. */
    public static EnumSet<VoxelBodyPart> get(final Player player) {
        // A missing tag means every part. A stored 0 means none.
        if (!player.getPersistentData().contains(TAG)) return EnumSet.allOf(VoxelBodyPart.class);
        final int mask = player.getPersistentData().getInt(TAG);
        final EnumSet<VoxelBodyPart> parts = EnumSet.noneOf(VoxelBodyPart.class);
        for (final VoxelBodyPart part : VoxelBodyPart.values()) {
            if ((mask & 1 << part.ordinal()) != 0) parts.add(part);
        }
        return parts;
    }

    /** Records the piece picked for {@code part}; an empty {@code type} removes the pick. */
    public static void setPick(final ServerPlayer player, final VoxelBodyPart part, final String type, final String from, final String variant) {
        // Picks are keyed by the part's enum name, so renaming a part orphans its stored pick.
        final CompoundTag picks = player.getPersistentData().getCompound(PICKS);
        if (type.isEmpty()) {
            picks.remove(part.name());
        } else {
            final CompoundTag one = new CompoundTag();
            one.putString("Type", type);
            one.putString("From", from);
            one.putString("Variant", variant);
            picks.put(part.name(), one);
        }
        // Written back because, when PICKS is absent, getCompound hands out a new tag that is not
        // attached to the player's data.
        player.getPersistentData().put(PICKS, picks);
    }

    public static void clearPicks(final Player player) {
        player.getPersistentData().remove(PICKS);
    }

    /** Whether any of {@code parts} has a pick. */
    public static boolean hasPicks(final Player player, final Set<VoxelBodyPart> parts) {
        final CompoundTag picks = player.getPersistentData().getCompound(PICKS);
        for (final VoxelBodyPart part : parts) {
            if (picks.contains(part.name())) return true;
        }
        return false;
    }

    /** The subset of {@code parts} without a pick. */
    public static EnumSet<VoxelBodyPart> unpicked(final Player player, final Set<VoxelBodyPart> parts) {
        final CompoundTag picks = player.getPersistentData().getCompound(PICKS);
        final EnumSet<VoxelBodyPart> out = EnumSet.noneOf(VoxelBodyPart.class);
        for (final VoxelBodyPart part : parts) {
            if (!picks.contains(part.name())) out.add(part);
        }
        return out;
    }

    /** The graft map a ride paints: a part with a pick takes that piece, one without takes {@code base}
     *  (or nothing when {@code base} is {@code null}), confined to {@code parts}. */
    public static Map<VoxelBodyPart, ShapeParts.Graft> grafts(final Player player, final EntityType<?> base,
                                                             final Set<VoxelBodyPart> parts, final float scale) {
        final CompoundTag picks = player.getPersistentData().getCompound(PICKS);
        final Map<VoxelBodyPart, ShapeParts.Graft> out = new EnumMap<>(VoxelBodyPart.class);
        for (final VoxelBodyPart part : parts) {
            if (picks.contains(part.name())) {
                final CompoundTag one = picks.getCompound(part.name());
                out.put(part, new ShapeParts.Graft(one.getString("Type"), one.getString("From"), scale, one.getString("Variant")));
                continue;
            }
            // With no pick and a null base, the part is left out, so the map can come back empty.
            // startParts then does nothing.
            if (base != null) out.put(part, new ShapeParts.Graft(EntityType.getKey(base).toString(), "", scale));
        }
        return out;
    }

    public static boolean isFullBody(final Set<VoxelBodyPart> parts) {
        // True only when every part is chosen, for example the default from get.
        return parts.size() >= VoxelBodyPart.values().length;
    }
}
