package com.alvevo.lust;

import com.alvevo.authcore.Abilities;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.BloodEffects;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Carne: grows the bearer into another entity's form (or back into their own) over a number of
 * ticks. While a forward ride runs, {@linkplain #tick} melts the voxel body from the ground up and
 * blood pools around the bearer; the new form is applied once the ride reaches its length.
 *
 * <p>The length is read off the work: {@link #scioglimentoTicks the melt} has a fixed cadence, and
 * {@link #crescitaTicks the growth} is the target's estimated voxel count over {@link #VOXEL_AL_TICK},
 * capped at {@link #TICK_MASSIMI}.</p>
 */
public final class Carne {

    public static final int TICKS = 24;
    private static final float VOXEL_SUOI = 1550.0f;
    /** Voxels grown per tick. */
    private static final float VOXEL_AL_TICK = 129.16667f;
    /** Longest a form is allowed to take, whatever it weighs. */
    private static final int TICK_MASSIMI = 140;
    public static final int LIMBS_DETACH_TICK = 5;

    /** How far (in progress {@code 0..1}) the flesh front trails the shell front while melting. */
    private static final float FLESH_LAG = 0.45f;
    /** Blood shade written on the fresh edge of a melting column. */
    private static final byte MELT_BLOOD_SHADE = 3;

    /**
     * Keyed by bearer, so a bearer runs at most one ride, and starting again replaces the running
     * one.
     */
    private static final Map<UUID, Anim> RUNNING = new HashMap<>();

    /** One running ride. {@code parts} is {@code null} for a full-body ride; {@code daBestia} is true when a
     *  forward ride started while the bearer already wore another species' shape. */
    private record Anim(EntityType<?> type, boolean forward, int startTick, float scale, EnumSet<VoxelBodyPart> parts, int ticks, boolean daBestia) {

        /** Last tick of the melt, kept short of the end of the ride. */
        int carveTicks() { return Math.min(ticks - 1, scioglimentoTicks()); }
    }

    /** How long growing {@code type} over the body takes, in ticks: melt plus growth, capped at
     *  {@link #TICK_MASSIMI}. */
    public static int ticksFor(final EntityType<?> type) {
        // Worked example: a 0.6 x 1.8 box estimates to about 1290 voxels, which is 10 growth
        // ticks, so the ride is 12 + 10 = 22 ticks. The cap starts to bite once the growth alone
        // passes 128 ticks.
        return Math.min(TICK_MASSIMI, scioglimentoTicks() + crescitaTicks(type));
    }

    /** Length of the melt, in ticks. */
    public static int scioglimentoTicks() {
        // Always 12. Because growth is at least 1 tick, every ride from ticksFor is at least 13
        // ticks, so carveTicks stays 12 and the melt ends before the ride does.
        return Math.max(1, Math.round(12.0f));
    }

    /** Length of the growth, in ticks, from the target's estimated voxel count. */
    public static int crescitaTicks(final EntityType<?> type) {
        // At least 1, so even a tiny entity takes one tick to grow.
        return Math.max(1, Math.round(stimaVoxel(type) / VOXEL_AL_TICK));
    }

    /**
     * Rough voxel count of the target, estimated from its bounding box surface at 16 voxels per block.
     */
    private static float stimaVoxel(final EntityType<?> type) {
        final float f = 16.0f;
        final float larghezza = type.getDimensions().width() * f;
        final float altezza = type.getDimensions().height() * f;
        // Surface of a box that is width by width across and height tall: 2(w·h + w·w + h·w), in
        // voxels.
        return 2 * (larghezza * altezza + larghezza * larghezza + altezza * larghezza);
    }

    private Carne() {}

    public static boolean isRunning(final UUID bearerId) {
        return RUNNING.containsKey(bearerId);
    }

    /**
     * Start the rebuild onto {@code type} ({@code forward}) or back to the bearer's own body.
     * A form that was already taken yields only a message, and a forward ride onto {@code PLAYER}
     * fails when nobody has been chosen to copy.
     *
     * @param chosenMultiplier the size asked for, passed to {@link ShapeScale#finalFactor}.
     */
    public static void start(final ServerPlayer bearer, final EntityType<?> type, final boolean forward, final float chosenMultiplier) {
        // Checked first, so a taken form costs nothing and nothing is animated.
        if (forward && Eaten.taken(bearer, type)) {
            bearer.displayClientMessage(Component.translatable("reauthlust.form_taken"), true);
            return;
        }
        // Fail before the spell is paid or anything is animated when there is nobody to copy.
        if (forward && type == EntityType.PLAYER && !Sosia.prepara(bearer)) {
            bearer.displayClientMessage(Component.translatable("reauthlust.transfiguration.none_chosen"), true);
            return;
        }
        // The scale is worked out up front and sent to the client with the ride; going back keeps the current one.
        final float scale = !forward ? Shape.scaleOf(bearer)
                // Measured from the current shape if there is one, otherwise from the player's default size.
                : ShapeScale.finalFactor(Shape.is(bearer) ? Shape.widthOf(bearer) : ShapeScale.PLAYER_WIDTH,
                        Shape.is(bearer) ? Shape.heightOf(bearer) : ShapeScale.PLAYER_HEIGHT,
                        type.getDimensions().width(), type.getDimensions().height(), chosenMultiplier);
        final int ticks = ticksFor(type);
        // A forward ride that starts from another species' shape skips the melt.
        final boolean daBestia = forward && Shape.is(bearer) && Shape.typeOf(bearer) != type;
        // startTick is the current tickCount, so tick() counts the ride from 0.
        RUNNING.put(bearer.getUUID(), new Anim(type, forward, bearer.tickCount, scale, null, ticks, daBestia));

        if (!forward) {
            // Going back: strip the whole body and regrow it over the length of the ride.
            final VoxelDamageState body = VoxelDamageManager.serverState(bearer.getUUID());
            for (final VoxelBodyPart part : VoxelBodyPart.values()) {
                body.shell(part).clear();
                body.flesh(part).clear();
            }
            // Synced right after clearing so watchers see the stripped body before it regrows.
            VoxelDamageManager.syncTrackingAndSelf(bearer, bearer.getUUID());
            Regeneration.start(bearer.getUUID(), RegenSpeed(ticks));
        }

        // The cost is paid once, at the start, whether or not the ride then finishes.
        Abilities.charge(bearer, LustAuthority.transfiguration(),
                LustAuthority.transfiguration().cooldownTicks(),
                LustAuthority.transfiguration().madnessCost());

        final ServerLevel level = bearer.serverLevel();
        level.playSound(null, bearer.getX(), bearer.getY(), bearer.getZ(),
                LustSounds.CARNE_TRANSFORM.get(), SoundSource.PLAYERS, 1.0f, 0.95f + level.random.nextFloat() * 0.1f);
        BloodEffects.spawnImpactBlood(level, chest(bearer), new Vec3(0, 1, 0), 14.0f, LifeEvents.LUST_BLOOD);
        LustNetwork.sendCarne(bearer, type, forward, scale, ticks);
    }

    /**
     * Start a Carne on the given limbs only, all onto the same species at one scale.
     */
    public static void startParts(final ServerPlayer bearer, final EntityType<?> type, final EnumSet<VoxelBodyPart> parts, final float scale) {
        final java.util.Map<VoxelBodyPart, ShapeParts.Graft> grafts = new java.util.EnumMap<>(VoxelBodyPart.class);
        for (final VoxelBodyPart part : parts) grafts.put(part, new ShapeParts.Graft(net.minecraft.world.entity.EntityType.getKey(type).toString(), "", scale));
        startParts(bearer, grafts);
    }

    /** Grafts waiting for a part ride to finish, by bearer. */
    private static final java.util.Map<java.util.UUID, java.util.Map<VoxelBodyPart, ShapeParts.Graft>> PENDING = new java.util.HashMap<>();

    /**
     * Start a Carne where every limb takes its own graft. Ends via {@linkplain ShapeParts#wear}
     * instead of a full shape swap. Does nothing if any graft names an unknown entity type.
     */
    public static void startParts(final ServerPlayer bearer, final java.util.Map<VoxelBodyPart, ShapeParts.Graft> grafts) {
        // Returns before anything is touched. Later steps copy grafts.keySet() and grafts into
        // EnumSet and EnumMap, and those copies need a non-empty collection when it is not already
        // an enum collection.
        if (grafts.isEmpty()) return;
        EntityType<?> type = null;
        boolean player = false;
        for (final ShapeParts.Graft g : grafts.values()) {
            final EntityType<?> t = EntityType.byString(g.type()).orElse(null);
            // One unknown type aborts the whole ride, before any charge.
            if (t == null) return;
            // The ride's length comes from the first graft in the map's iteration order, and so
            // does the scale below. The other grafts only matter when they are worn.
            if (type == null) type = t;
            player |= t == EntityType.PLAYER;
        }
        final EnumSet<VoxelBodyPart> parts = EnumSet.copyOf(grafts.keySet());
        final float scale = grafts.values().iterator().next().scale();
        // Fail before the spell is paid when a player piece is asked for and nobody has been chosen.
        if (player && !Sosia.prepara(bearer)) {
            bearer.displayClientMessage(Component.translatable("reauthlust.transfiguration.none_chosen"), true);
            return;
        }
        // daBestia is always false here, so part rides always melt their parts.
        RUNNING.put(bearer.getUUID(), new Anim(type, true, bearer.tickCount, scale, EnumSet.copyOf(parts), ticksFor(type), false));
        // Kept until finish, which hands them to ShapeParts.wear.
        PENDING.put(bearer.getUUID(), new java.util.EnumMap<>(grafts));
        Abilities.charge(bearer, LustAuthority.transfiguration(),
                LustAuthority.transfiguration().cooldownTicks(),
                LustAuthority.transfiguration().madnessCost());
        final ServerLevel level = bearer.serverLevel();
        level.playSound(null, bearer.getX(), bearer.getY(), bearer.getZ(),
                LustSounds.CARNE_TRANSFORM.get(), SoundSource.PLAYERS, 1.0f, 1.05f);
        BloodEffects.spawnImpactBlood(level, chest(bearer), new Vec3(0, 1, 0), 8.0f, LifeEvents.LUST_BLOOD);
    }

    /**
     * Regeneration speed for a ride back that is {@code ticks} long: shorter rides regrow faster,
     * never below {@code 0.5}.
     */
    private static float RegenSpeed(final int ticks) {
        // Example: 22 ticks gives 48 / 22 ≈ 2.18. The shortest ride, 13 ticks, gives about 3.69.
        // At 96 ticks or more the speed reaches the 0.5 floor.
        return Math.max(0.5f, 48.0f / Math.max(1, ticks));
    }

    public static void tick(final ServerPlayer bearer) {
        final Anim anim = RUNNING.get(bearer.getUUID());
        if (anim == null) return;
        final int t = bearer.tickCount - anim.startTick();
        final ServerLevel level = bearer.serverLevel();
        final VoxelDamageState body = VoxelDamageManager.serverState(bearer.getUUID());

        // Melt the body (or only the ride's parts) from the ground up while the melt window lasts.
        if (anim.forward() && !anim.daBestia() && t <= anim.carveTicks()) {
            // A null parts set means a full-body ride, so every part melts.
            for (final VoxelBodyPart part : anim.parts() == null ? VoxelBodyPart.values() : anim.parts().toArray(new VoxelBodyPart[0])) meltColumn(body, part, t, anim.carveTicks());
            VoxelDamageManager.syncTrackingAndSelf(bearer, bearer.getUUID());
        }

        // Every other tick blood pools around the bearer, spreading as the ride goes on.
        if (t >= 2 && t % 2 == 0) {
            // The puddle grows by 0.06 every two ticks: 0.26 at t = 2, 0.86 at t = 22, 4.4 at the
            // 140-tick cap.
            final float puddle = 0.20f + t * 0.03f;
            BloodEffects.spawnGroundTrailBlood(level, bearer.position(), puddle, 200, LifeEvents.LUST_BLOOD);
            BloodEffects.spawnBleedingDrip(level, chest(bearer), 6.0f, LifeEvents.LUST_BLOOD);
        }

        if (t >= anim.ticks()) {
            // Removed before finish, so the ride finishes only once and isRunning is already false
            // while it does.
            RUNNING.remove(bearer.getUUID());
            finish(bearer, anim, body, level);
        }
    }

    private static void finish(final ServerPlayer bearer, final Anim anim, final VoxelDamageState body,
                               final ServerLevel level) {
        // Part rides graft their pieces instead of swapping the whole shape.
        if (anim.parts() != null) {
            final java.util.Map<VoxelBodyPart, ShapeParts.Graft> grafts = PENDING.remove(bearer.getUUID());
            // Without pending grafts, the ride's own type is worn on its parts at its scale.
            if (grafts != null) ShapeParts.wear(bearer, grafts); else ShapeParts.wear(bearer, anim.type(), anim.parts(), anim.scale());
            level.playSound(null, bearer.getX(), bearer.getY(), bearer.getZ(),
                    LustSounds.CARNE_COLPO.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            VoxelDamageManager.syncTrackingAndSelf(bearer, bearer.getUUID());
            return;
        }
        if (anim.forward()) {
            // The shape is applied before the reset, so the fresh body belongs to the new form.
            Shape.become(bearer, anim.type(), anim.scale());
            // The new form starts with an intact body.
            body.reset();
            level.playSound(null, bearer.getX(), bearer.getY(), bearer.getZ(),
                    LustSounds.CARNE_COLPO.get(), SoundSource.PLAYERS, 1.0f, 0.85f);
        } else {
            Shape.clear(bearer);
            // The ride back already started a regrowth. A new one at normal speed starts only if
            // that one has ended.
            if (!Regeneration.isRunning(bearer.getUUID())) {
                Regeneration.start(bearer.getUUID(), 1.0f);
            }
            level.playSound(null, bearer.getX(), bearer.getY(), bearer.getZ(),
                    LustSounds.CARNE_COLPO.get(), SoundSource.PLAYERS, 1.0f, 0.8f);
        }
        VoxelDamageManager.syncTrackingAndSelf(bearer, bearer.getUUID());
    }

    public static void forget(final UUID bearerId) {
        if (RUNNING.remove(bearerId) != null) {
            // A ride cut short would leave the body as far as it was melted. The reset puts it
            // back whole. A bearer with no ride keeps their state.
            VoxelDamageManager.serverState(bearerId).reset();
        }
    }

    private static Vec3 chest(final ServerPlayer bearer) {
        // Midpoint of the bearer's bounding box height.
        return bearer.position().add(0, bearer.getBbHeight() * 0.5, 0);
    }

    /**
     * Dissolve one body part's voxel columns through progress {@code t / carveTicks}.
     * The body goes away bottom to top, with a per-[x,z] offset so the front is ragged and not flat,
     * the flesh trailing the shell, and fresh blood on the edge just above the flesh front.
     */
    private static void meltColumn(final VoxelDamageState state, final VoxelBodyPart part, final int t, final int carveTicks) {
        final int sizeY = part.sizeY();
        final float p = Mth.clamp(t / (float) carveTicks, 0f, 1f);
        // Flesh only starts clearing once the shell front is FLESH_LAG along, then catches up by the end.
        final float pFlesh = Mth.clamp((p - FLESH_LAG) / (1f - FLESH_LAG), 0f, 1f);
        final BitSet shell = state.shell(part);
        final BitSet flesh = state.flesh(part);
        final byte[] blood = state.blood(part);
        for (int x = 0; x < part.sizeX(); x++) {
            for (int z = 0; z < part.sizeZ(); z++) {
                // Stable per-[x,z] offset, so the front is ragged but does not shudder from tick to tick.
                final int jitter = jitterFor(part, x, z);
                // Everything below the front is cleared.
                final int shellOpen = Mth.clamp(Math.round(sizeY * p) + jitter, 0, sizeY);
                final int fleshOpen = Mth.clamp(Math.round(sizeY * pFlesh) + jitter, 0, sizeY);
                for (int y = 0; y < shellOpen; y++) shell.clear(part.index(x, y, z));
                for (int y = 0; y < fleshOpen; y++) flesh.clear(part.index(x, y, z));
                // Fresh blood on the lowest voxel the flesh front has not reached, if anything is left there.
                final int wet = fleshOpen;
                if (wet < sizeY) {
                    final int index = part.index(x, wet, z);
                    if (shell.get(index) || flesh.get(index)) {
                        blood[index] = (byte) MELT_BLOOD_SHADE;
                    }
                }
            }
        }
    }

    /** Stable per-[x,z] offset in {@code -1..1}: a cheap deterministic hash. */
    private static int jitterFor(final VoxelBodyPart part, final int x, final int z) {
        // The int products overflow and wrap on purpose, mixing the part and coordinates into the
        // hash.
        int h = part.ordinal() * -1640531535 + x * 374761393 + z * 668265263;
        h ^= (h >>> 13); h *= 1540483477;
        // The unsigned shift keeps h non-negative, so % 3 gives 0..2 and the offset is -1..1.
        return ((h >>> 7) % 3) - 1;
    }

}
