package com.alvevo.lust;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * The shape the player chose to transfigure into, stored in the player's persistent data.
 */
public final class ChosenShape {
    private static final String TAG = "LustChosenShape";
    private static final String SCALE_TAG = "LustChosenScale";
    private static final String PLAYER_TAG = "LustChosenPlayer";
    private static final String BONES_TAG = "LustChosenBones";

    // Mask with every body part set.
    private static final int TUTTE = (1 << VoxelBodyPart.values().length) - 1;

    private ChosenShape() {
    }

    /** Stores the chosen shape together with the mask of parts whose bones are available.*/
    public static void set(ServerPlayer player, EntityType<?> type, int ossa) {
        player.getPersistentData().putString(TAG, EntityType.getKey(type).toString());
        // A non-player shape drops any stored profile, so profiloScelto returns null afterwards.
        player.getPersistentData().remove(PLAYER_TAG);
        player.getPersistentData().putInt(BONES_TAG, ossa & TUTTE);
    }

    /** Requested parts whose bones are missing; empty when nothing is missing or no mask is stored.*/
    public static EnumSet<VoxelBodyPart> ossaMancanti(Player player, Set<VoxelBodyPart> parti) {
        EnumSet<VoxelBodyPart> mancanti = EnumSet.noneOf(VoxelBodyPart.class);
        // Without a bone mask, every part counts as available.
        if (!player.getPersistentData().contains(BONES_TAG)) {
            return mancanti;
        }
        int ossa = player.getPersistentData().getInt(BONES_TAG);
        for (VoxelBodyPart parte : parti) {
            if ((ossa & (1 << parte.ordinal())) == 0) {
                mancanti.add(parte);
            }
        }
        return mancanti;
    }

    /**
     * Refusal message listing the missing parts; a name like FOO_BAR shows as "foo bar".
     */
    public static Component rifiutoOssa(EntityType<?> type, Set<VoxelBodyPart> mancanti) {
        return Component.translatable("reauthlust.transfiguration.missing_bones", type.getDescription(),
                mancanti.stream().map(p -> p.name().toLowerCase(java.util.Locale.ROOT).replace('_', ' '))
                        .collect(java.util.stream.Collectors.joining(", ")));
    }

    /** Player shape: stores the profile to copy; every bone counts as available.*/
    public static void setPlayer(ServerPlayer player, CompoundTag profilo) {
        player.getPersistentData().putString(TAG, EntityType.getKey(EntityType.PLAYER).toString());
        player.getPersistentData().put(PLAYER_TAG, profilo);
        player.getPersistentData().putInt(BONES_TAG, TUTTE);
    }

    /** The profile of the chosen player shape — <code>null</code> if there is none.*/
    public static CompoundTag profiloScelto(Player player) {
        return player.getPersistentData().contains(PLAYER_TAG) ? player.getPersistentData().getCompound(PLAYER_TAG) : null;
    }

    /**
     * The scale and bone mask stay stored.
     */
    public static void clear(ServerPlayer player) {
        player.getPersistentData().remove(TAG);
        player.getPersistentData().remove(PLAYER_TAG);
    }

    public static EntityType<?> get(Player player) {
        // A missing tag reads as an empty string, which means no choice.
        String id = player.getPersistentData().getString(TAG);
        if (id.isEmpty()) {
            return null;
        }

        ResourceLocation key = ResourceLocation.tryParse(id);
        // A malformed or unregistered id also yields null.
        return key == null ? null : EntityType.byString(key.toString()).orElse(null);
    }

    /** Stores the chosen size multiplier, clamped by {@code ShapeScale.clampMultiplier}.*/
    public static void setScale(ServerPlayer player, float multiplier) {
        player.getPersistentData().putFloat(SCALE_TAG, ShapeScale.clampMultiplier(multiplier));
    }

    /** The own multiplier of the chosen form (neutral by default).*/
    public static float scaleOf(Player player) {
        // Only values written through setScale are clamped.
        return player.getPersistentData().contains(SCALE_TAG) ? player.getPersistentData().getFloat(SCALE_TAG) : 1.0f;
    }
}
