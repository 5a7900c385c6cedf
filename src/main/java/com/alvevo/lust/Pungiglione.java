package com.alvevo.lust;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Il pungiglione di chi ha il corpo d'ape.
 *
 * <p>Punge una volta sola: il colpito prende il veleno secondo la difficoltà,
 * e chi ha punto lo paga.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Pungiglione {

    /**
     * This holds whoever has already stung. They leave the set only when their body is no longer a
     * bee, or through forget.
     */
    private static final Set<UUID> PUNTO = new HashSet<>();

    private Pungiglione() {
    }

    /**
     * Once cancelled at the highest priority, the hit does not reach onHurt below, so the sting is
     * applied only once.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(final LivingIncomingDamageEvent event) {
        final LivingEntity ape = ape(event.getSource());
        if (ape != null && PUNTO.contains(ape.getUUID())) {
            // Ha già punto: non colpisce più.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onHurt(final LivingIncomingDamageEvent event) {
        final LivingEntity ape = ape(event.getSource());
        // add is false when the UUID is already present, so a second sting does nothing here.
        if (ape == null || !PUNTO.add(ape.getUUID())) {
            return;
        }
        final LivingEntity colpito = event.getEntity();
        // Il veleno dura secondo la difficoltà; sul facile e in pace niente.
        final int secondi = switch (ape.level().getDifficulty()) {
            case EASY -> 0;
            case NORMAL -> 10;
            case HARD -> 18;
            default -> 0;
        };
        if (secondi > 0) {
            colpito.addEffect(new MobEffectInstance(MobEffects.POISON, secondi * 20, 0), ape);
        }
        // One more stinger is added to the count on the victim.
        colpito.setStingerCount(colpito.getStingerCount() + 1);
        ape.level().playSound(null, ape.getX(), ape.getY(), ape.getZ(),
                SoundEvents.BEE_STING, ape.getSoundSource(), 1f, 1f);
        cede(ape);
    }

    /**
     * Dopo la puntura: il giocatore passa per Carne col corpo d'ape, la
     * creatura muore.
     */
    private static void cede(final LivingEntity ape) {
        // A player is not killed. They go through Carne with the bee body.
        if (ape instanceof final ServerPlayer bearer) {
            Carne.start(bearer, EntityType.BEE, false, 1f);
            return;
        }
        // The creature takes damage equal to its current health.
        ape.hurt(ape.damageSources().generic(), ape.getHealth());
    }

    /** Chi ha colpito a mano con un corpo d'ape, lato server. */
    private static LivingEntity ape(final DamageSource source) {
        if (!(source.getEntity() instanceof final LivingEntity chi)
                || chi.level().isClientSide()) {
            return null;
        }
        if (!source.is(DamageTypes.MOB_ATTACK)
                && !source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)
                && !source.is(DamageTypes.PLAYER_ATTACK)) {
            return null;
        }
        // Il corpo del giocatore viene da Shape, quello delle creature da
        // MobShape. Chi non è più ape può pungere di nuovo.
        final EntityType<?> corpo = chi instanceof final Player giocatore
                ? Shape.typeOf(giocatore) : MobShape.typeOf(chi);
        // Leaving the bee body clears the sting, even when only onAttack asks.
        if (corpo != EntityType.BEE) {
            PUNTO.remove(chi.getUUID());
            return null;
        }
        return chi;
    }

    public static void forget(final UUID chi) {
        PUNTO.remove(chi);
    }
}
