package com.alvevo.lust;

import com.alvevo.authcore.Compatibility;
import com.alvevo.lust.rules.LifePool;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Lust's own scrap of the player's persistent NBT: their current life-pool points,
 * and whether the current recovery is a revive.
 */
public final class LifeData {

    /**
     * Every key sits under this one compound, so removing ROOT wipes the whole pool state at once.
     */
    private static final String ROOT = "reauthlust";
    private static final String POINTS = "points";
    private static final String REVIVING = "reviving";

    private LifeData() {
    }

    /**
     * Creates the compound when absent, so even a read through here leaves an empty ROOT tag
     * behind.
     */
    private static CompoundTag root(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(ROOT)) {
            data.put(ROOT, new CompoundTag());
        }
        return data.getCompound(ROOT);
    }

    /** True once the pool has been seeded — false means it must start full, not empty. */
    public static boolean has(Player player) {
        // ROOT is checked before root() runs, so asking never creates the empty tag.
        return player.getPersistentData().contains(ROOT) && root(player).contains(POINTS);
    }

    public static float points(Player player) {
        // An unseeded pool reads as 0, not full; the tick handler seeds it with setPoints(max)
        // first.
        return has(player) ? root(player).getFloat(POINTS) : 0F;
    }

    public static void setPoints(Player player, float points) {
        root(player).putFloat(POINTS, points);
    }

    /** True while the current recovery follows a blow the pool saved the player from — see {@link #setReviving}. */
    public static boolean reviving(Player player) {
        return has(player) && root(player).getBoolean(REVIVING);
    }

    /**
     * Marks (or clears) the revive. Set when the pool saves the player from a blow;
     * cleared once the player is fully healed again.
     */
    public static void setReviving(Player player, boolean reviving) {
        root(player).putBoolean(REVIVING, reviving);
    }

    /**
     * Drops every trace, so a later re-acquisition starts from a fresh, full pool.
     */
    public static void clear(Player player) {
        // The revive flag goes too, since it lives under the same root.
        player.getPersistentData().remove(ROOT);
    }

    /**
     * Carries the pool across a player clone — called from {@code PlayerEvent.Clone}.
     */
    public static void copy(Player from, Player to) {
        CompoundTag old = from.getPersistentData();
        if (old.contains(ROOT)) {
            // The copy keeps the two players from sharing one tag. With no ROOT on the original,
            // the target keeps whatever it had.
            to.getPersistentData().put(ROOT, old.getCompound(ROOT).copy());
        }
    }

    /**
     * The ceiling this player's pool tops out at — see {@link LifePool#maxPoints}; it scales with
     * the player's compatibility with Lust.
     */
    public static float maxPoints(Player player) {
        return LifePool.maxPoints(Compatibility.get(player, LustAuthority.LUST),
                LustTuning.LIVES_AT_THRESHOLD.get(), LustTuning.LIVES_AT_MAX.get());
    }

    /**
     * Adds the given number of lives (20 points each) to the pool — see {@link LifePool#add}.
     * Does nothing unless the player carries Lust and the pool has been seeded.
     */
    public static void refill(ServerPlayer player, double lives) {
        if (!LustAuthority.carries(player) || !has(player)) {
            return;
        }
        // Lives convert at 20 points each, so 1.5 lives add 30 points, with maxPoints passed on as
        // the ceiling.
        setPoints(player, LifePool.add(points(player), (float) (lives * 20), maxPoints(player)));
    }
}
