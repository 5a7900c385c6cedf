package com.alvevo.lust;

import com.alvevo.lust.mixin.MobSunAccessor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Gli eventi delle creature che indossano un corpo: la taglia, il portamento,
 * chi le vede, il fuoco, il respiro e il sole.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class MobShapeEvents {

    private MobShapeEvents() {
    }

    @SubscribeEvent
    public static void onSize(final EntityEvent.Size event) {
        // Solo le creature con un corpo addosso: i giocatori restano fuori.
        if (!(event.getEntity() instanceof LivingEntity living) || living instanceof Player) {
            return;
        }
        if (!MobShape.is(living)) {
            return;
        }
        // Without a race the size is left as it is.
        final EntityType<?> type = MobShape.typeOf(living);
        if (type == null) {
            return;
        }
        // Le dimensioni della razza del corpo, moltiplicate per la scala di
        // questa creatura.
        final float scale = MobShape.scaleOf(living);
        final float width = type.getDimensions().width() * scale;
        final float height = type.getDimensions().height() * scale;
        // If the scale or the race dimensions are zero or negative, the size set by the game is
        // kept rather than a body with no size.
        if (width <= 0f || height <= 0f) {
            return;
        }
        // Eyes sit at 85% of the scaled height. For example, a 0.6 × 1.8 race at scale 1.5 becomes
        // 0.9 × 2.7, with the eyes at about 2.3.
        event.setNewSize(EntityDimensions.scalable(width, height).withEyeHeight(height * 0.85f));
    }

    @SubscribeEvent
    public static void onJoin(final EntityJoinLevelEvent event) {
        // The movement is only put on the server copy of the creature.
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Il portamento del corpo si cuce quando la creatura entra nel mondo.
        if (event.getEntity() instanceof LivingEntity living && !(living instanceof Player) && MobShape.is(living)) {
            MobShape.wearMovement(living);
        }
    }

    @SubscribeEvent
    public static void onLeave(final EntityLeaveLevelEvent event) {
        // Chi esce dal mondo, scaricato o rimosso, lascia anche il portamento salvato.
        if (event.getEntity() instanceof Mob mob) {
            MobShape.forget(mob);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(final PlayerEvent.StartTracking event) {
        // Chi comincia a vederla riceve il corpo che indossa.
        if (!(event.getEntity() instanceof ServerPlayer viewer)) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity living) || living instanceof Player) {
            return;
        }
        if (MobShape.is(living)) {
            // The body is sent only when a viewer starts tracking the creature. Viewers already
            // tracking it get it elsewhere or not at all.
            LustNetwork.sendMobShapeTo(viewer, living);
        }
    }

    @SubscribeEvent
    public static void onAttack(final LivingIncomingDamageEvent event) {
        // Players never have damage cancelled here.
        if (event.getEntity() instanceof Player) {
            return;
        }
        // Chi non brucia ignora i danni da fuoco, e solo quelli.
        if (MobShape.fireproof(event.getEntity()) && event.getSource().is(DamageTypeTags.IS_FIRE)) {
            // Other damage passes even when the creature is fireproof. Only damage tagged as fire
            // is cancelled.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(final EntityTickEvent.Pre event) {
        // Solo lato server, e solo per le creature.
        if (!(event.getEntity() instanceof LivingEntity living)
                || living.level().isClientSide() || living instanceof Player) {
            return;
        }
        // Chi ha le branchie non resta mai senz'aria.
        if (MobShape.gilled(living)) {
            // The air is refilled every tick, so it never drops below the maximum.
            living.setAirSupply(living.getMaxAirSupply());
        }
        // Al sole, senza niente in testa, prende fuoco per otto secondi.
        if (MobShape.burnsInSun(living) && living instanceof Mob mob
                && ((MobSunAccessor) mob).lust$isSunBurnTick()
                && mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            mob.igniteForSeconds(8);
        }
    }
}
