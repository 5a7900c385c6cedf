package com.alvevo.lust;

import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

/** Transfiguration key handling, hand in hand with {@link Carne}: a short
 *  press and release opens the form chooser; holding the key past
 *  {@link #HOLD_MARK} ticks casts the transformation at once. */
public final class Transfiguration {

    /** Past this many ticks the key is a firm hold, not a brush. */
    private static final int HOLD_MARK = 6;

    /** Ticks without a held signal after which the key counts as released. */
    private static final int RELEASE_GRACE = 2;

    /**
     * Bearer → the tick of the key press, and the last tick a held signal was seen; both exist
     * only between a press and its release.
     */
    private static final Map<UUID, Integer> PRESSED = new HashMap<>();
    private static final Map<UUID, Integer> LAST_HELD = new HashMap<>();

    /** Already cast by hold — the release must not open the chooser. */
    private static final Set<UUID> HELD_FIRED = new HashSet<>();

    private Transfiguration() {}

    /** Key pressed: the moment is stamped. */
    public static void press(ServerPlayer bearer) {
        // Both maps are stamped, so a press with no held signal after it still counts as released
        // once the grace runs out.
        PRESSED.put(bearer.getUUID(), bearer.tickCount);
        LAST_HELD.put(bearer.getUUID(), bearer.tickCount);
    }

    /** Key still held: once held for {@link #HOLD_MARK} ticks, the
     *  transformation is cast once instead of opening the chooser. */
    public static void holding(ServerPlayer bearer) {
        Integer down = PRESSED.get(bearer.getUUID());
        if (down != null) LAST_HELD.put(bearer.getUUID(), bearer.tickCount);
        // A held signal with no press on record does nothing, and a press casts at most once until
        // it is released.
        if (down == null || HELD_FIRED.contains(bearer.getUUID())) return;
        // Pressed at tick 100: the cast comes on the first held signal at tick 106 or later.
        if (bearer.tickCount - down < HOLD_MARK) return;

        HELD_FIRED.add(bearer.getUUID());
        transform(bearer);
    }

    /** Every player tick: runs the {@link Carne} pass, drops the key state of
     *  non-bearers and detects the key release after the grace period. */
    public static void tick(ServerPlayer bearer) {
        // The Carne pass runs for every player, before the bearer check.
        Carne.tick(bearer);

        // Non-bearers lose all key state, so a press can never act after the authority is gone.
        if (!LustAuthority.carries(bearer)) {
            PRESSED.remove(bearer.getUUID());
            LAST_HELD.remove(bearer.getUUID());
            HELD_FIRED.remove(bearer.getUUID());
            return;
        }
        Integer last = LAST_HELD.get(bearer.getUUID());
        // Last held at 100: still pressed through tick 102, released at 103.
        if (last == null || bearer.tickCount - last <= RELEASE_GRACE) return;

        letGoOfKey(bearer);
    }

    /** Key up: opens the chooser unless the hold already cast the ritual. */
    private static void letGoOfKey(ServerPlayer bearer) {
        PRESSED.remove(bearer.getUUID());
        LAST_HELD.remove(bearer.getUUID());
        // The remove result says whether the hold already cast, and it also clears the flag for
        // the next press.
        boolean wasHold = HELD_FIRED.remove(bearer.getUUID());

        if (!wasHold) LustNetwork.openChooser(bearer);
    }

    /** The ritual: dissolve into the form — or out of it. */
    private static void transform(ServerPlayer bearer) {
        // Nothing starts or reverts while a Carne run is in progress.
        if (Carne.isRunning(bearer.getUUID())) return;

        // Grafted parts come first: they are undone, whatever form is chosen.
        if (ShapeParts.is(bearer)) {
            // Grafted parts: clear them and regenerate the own body.
            ShapeParts.clear(bearer);
            Regeneration.start(bearer.getUUID(), 1.0f);
            return;
        }
        EntityType<?> chosen = ChosenShape.get(bearer);
        if (Shape.is(bearer)) {
            // Already transformed: a different chosen form (or another player
            // profile) takes over, otherwise the bearer turns back.
            boolean altroGiocatore = chosen == EntityType.PLAYER
                    && Shape.typeOf(bearer) == EntityType.PLAYER
                    && !stessoNome(ChosenShape.profiloScelto(bearer), Sosia.di(bearer));
            // With no chosen form, or the same form and the same player profile, the bearer turns
            // back.
            if (chosen != null && (chosen != Shape.typeOf(bearer) || altroGiocatore)) {
                Carne.start(bearer, chosen, true, ChosenShape.scaleOf(bearer));
            } else {
                Carne.start(bearer, Shape.typeOf(bearer), false, 1.0f);
            }
            return;
        }
        EnumSet<VoxelBodyPart> parts = ChosenParts.get(bearer);
        // Picked parts count even without a chosen form.
        boolean abominio = ChosenParts.hasPicks(bearer, parts);
        // Neither a form nor picked parts: nothing to cast.
        if (chosen == null && !abominio) {
            bearer.displayClientMessage(
                    Component.translatable("reauthlust.transfiguration.none_chosen"), true);
            return;
        }
        if (parts.isEmpty()) {
            bearer.displayClientMessage(
                    Component.translatable("reauthlust.transfiguration.no_parts"), true);
            return;
        }
        EnumSet<VoxelBodyPart> base = ChosenParts.unpicked(bearer, parts);

        // The full form is used only when nothing was picked; picked parts always go through the
        // graft path.
        if (!abominio && ChosenParts.isFullBody(parts)) {
            // Whole body: the full form, in the size of the selected form.
            Carne.start(bearer, chosen, true, ChosenShape.scaleOf(bearer));
        } else if (chosen != null && !ChosenShape.ossaMancanti(bearer, base).isEmpty()) {
            // The chosen form misses required bones for these parts: refuse.
            bearer.displayClientMessage(
                    ChosenShape.rifiutoOssa(chosen, ChosenShape.ossaMancanti(bearer, base)), true);
        } else {
            Carne.startParts(bearer,
                    ChosenParts.grafts(bearer, chosen, parts, ChosenShape.scaleOf(bearer)));
        }
    }

    /** Undoes the current form or grafted parts, if any. */
    public static void revert(ServerPlayer bearer) {
        if (Carne.isRunning(bearer.getUUID())) return;
        if (ShapeParts.is(bearer)) {
            ShapeParts.clear(bearer);
            Regeneration.start(bearer.getUUID(), 1.0f);
        } else if (Shape.is(bearer)) {
            Carne.start(bearer, Shape.typeOf(bearer), false, 1.0f);
        }
    }

    /** Same profile name, ignoring case. */
    private static boolean stessoNome(CompoundTag a, CompoundTag b) {
        // A missing profile on either side never matches.
        return a != null && b != null
                && a.getString("name").equalsIgnoreCase(b.getString("name"));
    }

    /**
     * Drops the key state and the Carne state of the bearer.
     */
    public static void forget(ServerPlayer bearer) {
        PRESSED.remove(bearer.getUUID());
        LAST_HELD.remove(bearer.getUUID());
        HELD_FIRED.remove(bearer.getUUID());
        Carne.forget(bearer.getUUID());
    }
}
