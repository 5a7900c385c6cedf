package com.alvevo.lust;

import com.alvevo.authcore.api.Clash;
import com.alvevo.authcore.api.Immunity;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Turns another creature into a chosen mob form. The form is armed first; the next main-hand
 * right-click on a living entity applies it, or, in restore mode, strips the form that entity wears.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Metamorphosis {

    /** Ticks after arming during which a use still selects a target; the arming is dropped otherwise. */
    private static final int ARM_TICKS = 200;

    /** One armed metamorphosis — the form, its scale, the limbs it grafts and the tick it was armed. */
    private record Armed(EntityType<?> type, float scale, EnumSet<VoxelBodyPart> parts, int since) {
    }

    /**
     * One pending arming per caster UUID; arming again replaces it. Expired entries are cleared
     * only when armed() reads them, so an unused arming stays here until the caster's next
     * interaction.
     */
    private static final Map<UUID, Armed> ARMED = new HashMap<>();
    public static final String NONE_ID = "reauthlust:none";

    private Metamorphosis() {
    }

    /** Arm the Metamorphosis buff, remembering exactly which form, scale, and limbs to graft. */
    public static void arm(ServerPlayer caster, EntityType<?> type) {
        // Scale and parts are captured now, so changes the caster makes between arming and use do
        // not affect this metamorphosis.
        ARMED.put(caster.getUUID(),
                new Armed(type, ChosenShape.scaleOf(caster), ChosenParts.get(caster), caster.getServer().getTickCount()));
        caster.displayClientMessage(Component.translatable(
                "reauthlust.metamorphosis.armed", type.getDescription()), true);
    }

    /** The form still armed for this caster, or {@code null} if expired or none. */
    private static Armed armed(ServerPlayer caster) {
        Armed armed = ARMED.get(caster.getUUID());
        if (armed == null) {
            return null;
        }
        // Only strictly more than ARM_TICKS counts as expired. For example, an arming at tick 1000
        // is still valid at tick 1200 and is dropped from tick 1201.
        if (caster.getServer().getTickCount() - armed.since() > ARM_TICKS) {
            ARMED.remove(caster.getUUID());
            return null;
        }
        return armed;
    }

    /** Disarm the Metamorphosis buff with no effect. */
    public static void disarm(ServerPlayer caster) {
        ARMED.remove(caster.getUUID());
    }

    /** Arm restore mode — the next right-click on a creature strips the form it wears. */
    public static void armRestore(ServerPlayer caster) {
        // A null type is the restore-mode marker that onInteract checks. Scale and parts are
        // recorded only to fill the record.
        ARMED.put(caster.getUUID(), new Armed(null, ChosenShape.scaleOf(caster), ChosenParts.get(caster), caster.getServer().getTickCount()));
        caster.displayClientMessage(Component.translatable("reauthlust.metamorphosis.armed_none"), true);
    }

    /**
     * Next main-hand use on a living entity: restore it in restore mode, otherwise make it wear the
     * armed shape.
     */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return; // ignore the off-hand pass
        }
        // This event fires on both logical sides. Only a server-side caster can have an arming, so
        // the client pass stops here.
        if (!(event.getEntity() instanceof ServerPlayer caster)) {
            return;
        }
        Armed armed = armed(caster);
        if (armed == null) {
            return;
        }
        // The arming is kept when the clicked entity is not living, so the caster can still pick a
        // creature within the window.
        if (!(event.getTarget() instanceof LivingEntity target)) {
            caster.displayClientMessage(
                    Component.translatable("reauthlust.metamorphosis.refuse.no_target"), true);
            return; // wait for a use on an actual creature
        }
        // The arming is used up before any outcome is known. Every refusal below still consumes
        // it, and the caster must arm again.
        ARMED.remove(caster.getUUID());
        // Cancelling keeps the target's own interaction from also running on this click.
        event.setCanceled(true);
        if (armed.type() == null) {
            restore(caster, target);
        } else {
            attempt(caster, target, armed.type(), armed.scale(), armed.parts());
        }
    }

    private static void attempt(ServerPlayer caster, LivingEntity target, EntityType<?> type, float scale, EnumSet<VoxelBodyPart> parts) {
        // Self-targeting is refused before any other check.
        if (target == caster) {
            caster.displayClientMessage(
                    Component.translatable("reauthlust.metamorphosis.refuse.self"), true);
            return;
        }
        // Already wearing exactly this shape?
        if (alreadyWearing(target, type)) {
            caster.displayClientMessage(
                    Component.translatable("reauthlust.metamorphosis.refuse.already"), true);
            return;
        }
        // Targets immune to transfiguration clash instead.
        if (Immunity.has(target, Immunity.Kind.TRANSFIGURE)) {
            Clash.show(caster, target, "reauthlust.clash.flesh_still", SoundEvents.SLIME_SQUISH);
            return;
        }
        // Players and mobs take separate paths. Only players use the picked parts, and mobs always
        // change whole-body.
        if (target instanceof ServerPlayer targetPlayer) {
            // A transformation already underway is left alone.
            if (Carne.isRunning(targetPlayer.getUUID())) {
                // This returns silently with no refusal message, and the arming is already spent.
                return;
            }
            // The form must yield a living instance to be worn.
            if (!wearable(type, target.level())) {
                caster.displayClientMessage(
                        Component.translatable("reauthlust.metamorphosis.refuse.cannot_wear"), true);
                return;
            }
            // An empty part set is refused before anything is grafted.
            if (parts.isEmpty()) {
                caster.displayClientMessage(
                        Component.translatable("reauthlust.transfiguration.no_parts"), true);
                return;
            }
            // A full body with no picked parts runs the whole transformation; otherwise graft the parts.
            if (ChosenParts.isFullBody(parts) && !ChosenParts.hasPicks(caster, parts)) {
                Carne.start(targetPlayer, type, true, scale);
            } else {
                EnumSet<VoxelBodyPart> base = ChosenParts.unpicked(caster, parts);
                // Bones are checked only for the unpicked base parts. Picked parts are not checked
                // here.
                EnumSet<VoxelBodyPart> need = ChosenShape.ossaMancanti(caster, base);
                // Refuse when bones for the remaining parts are missing.
                if (!need.isEmpty()) {
                    caster.displayClientMessage(ChosenShape.rifiutoOssa(type, need), true);
                    return;
                }
                ShapeParts.wear(targetPlayer, ChosenParts.grafts(caster, type, parts, scale));
            }
        } else {
            // For mobs the parts are ignored, and the whole form is applied at the armed scale.
            if (Amalgama.isRunning(target.getUUID())) {
                return;
            }
            // Same check for mobs, which take the whole-body path.
            if (!wearable(type, target.level())) {
                caster.displayClientMessage(
                        Component.translatable("reauthlust.metamorphosis.refuse.cannot_wear"), true);
                return;
            }
            Amalgama.start(target, type, scale);
        }
        caster.displayClientMessage(Component.translatable(
                "reauthlust.metamorphosis.done", target.getDisplayName(), type.getDescription()), true);
    }

    /** Strip whatever form {@code target} currently wears; refuse if it wears none. */
    private static void restore(ServerPlayer caster, LivingEntity target) {
        // A player can wear either a whole Shape or ShapeParts, and either one counts as
        // transformed. Mobs have only MobShape.
        boolean worn = target instanceof Player player
                ? Shape.is(player) || ShapeParts.is(player)
                : MobShape.is(target);
        if (!worn) {
            caster.displayClientMessage(
                    Component.translatable("reauthlust.metamorphosis.refuse.not_transformed"), true);
            return;
        }
        if (target instanceof ServerPlayer targetPlayer) {
            Transfiguration.revert(targetPlayer);
        } else {
            MobShape.revert(target);
        }
        caster.displayClientMessage(Component.translatable(
                "reauthlust.metamorphosis.restored", target.getDisplayName()), true);
    }

    /** Whether {@code target} already wears exactly {@code type}. */
    private static boolean alreadyWearing(LivingEntity target, EntityType<?> type) {
        if (target instanceof Player player) {
            // A match on either player form refuses. Entity types are registry singletons, so
            // reference comparison is enough. A null from typeOf never equals the non-null type
            // passed in.
            return (Shape.is(player) && Shape.typeOf(player) == type)
                    || (ShapeParts.is(player) && ShapeParts.typeOf(player) == type);
        }
        return MobShape.is(target) && MobShape.typeOf(target) == type;
    }

    /** Whether Metamorphosis can realize {@code type}: only an actual living instance can be worn. */
    private static boolean wearable(EntityType<?> type, Level level) {
        // This builds a throwaway instance on every check. A null result or a non-living entity
        // both fail the instanceof, so either one means the form cannot be worn.
        return type.create(level) instanceof LivingEntity;
    }
}
