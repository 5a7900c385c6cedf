package com.alvevo.lust;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

import org.slf4j.Logger;

/**
 * I poteri del corpo indossato da una creatura: se colpisce a mano, fino a
 * quanto, e se colpisce da lontano.
 *
 * <p>Non si segnano a mano: si chiedono a un esemplare della razza, una volta
 * sola per razza.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class MobShapePowers {

    /**
     * The melee value is the race's attack damage attribute. Zero means the body cannot hit by
     * hand.
     */
    private record Corpo(double melee, boolean ranged) {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code null} vuol dire "non si è riusciti a capire che cosa sia": si
     *  prova una volta sola, non a ogni colpo. */
    private static final Map<EntityType<?>, Corpo> CORPI = new HashMap<>();

    private MobShapePowers() {
    }

    /**
     * At the highest priority, a hit the body cannot give is cancelled before the normal-priority
     * listeners see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(final LivingIncomingDamageEvent event) {
        // Si annullano i colpi che il corpo indossato non saprebbe dare.
        if (!consentito(event.getSource(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(final LivingIncomingDamageEvent event) {
        final LivingEntity attacker = trasfigurato(event.getSource());
        if (attacker == null || !corpoAttacca(event.getSource())) {
            return;
        }
        // Il colpo a mano non supera l'attacco della razza del corpo.
        final Corpo corpo = corpoDi(attacker);
        // For example, a race with attack 3 hit for 7 is lowered to 3. Hits at or under the limit
        // are left alone. A zero melee is handled by the cancel in consentito.
        if (corpo != null && corpo.melee() > 0 && event.getAmount() > corpo.melee()) {
            event.setAmount((float) corpo.melee());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKnockback(final LivingKnockBackEvent event) {
        LivingEntity attacker = sorgente(event.getEntity());
        if (attacker == null) {
            // Dietro l'ultimo colpo non c'è una creatura con un corpo addosso.
            return;
        }
        Corpo corpo = corpoDi(attacker);
        if (corpo == null) {
            // Non si riesce a capire che cosa sia il corpo: si lascia correre.
            return;
        }
        if (corpo.melee() <= 0) {
            // Un corpo che non colpisce a mano non spinge.
            event.setCanceled(true);
            return;
        }
        // La spinta non supera quella che il corpo sa dare.
        final AttributeInstance spinta = attacker.getAttribute(Attributes.ATTACK_KNOCKBACK);
        final double suo = spinta == null ? 0 : spinta.getValue();
        // The strength is only ever lowered: 0.4 plus half the knockback attribute. An attribute
        // of 0 gives 0.4, and an attribute of 1 gives 0.9.
        event.setStrength((float) Math.min(event.getStrength(), 0.4 + suo * 0.5));
    }

    /** Chi ha colpito per ultimo la vittima, se è una creatura con un corpo
     *  addosso. */
    private static LivingEntity sorgente(final LivingEntity victim) {
        // Only an attacker that hit in this same tick counts, so an earlier hit is not blamed for
        // this knockback.
        LivingEntity chi = victim.getLastHurtByMob();
        return chi == null || victim.getLastHurtByMobTimestamp() != victim.tickCount
                || chi instanceof Player || !MobShape.is(chi) ? null : chi;
    }

    private static boolean consentito(final DamageSource source, final LivingEntity victim) {
        LivingEntity attacker = trasfigurato(source);
        // Damage a creature does to itself is never blocked.
        if (attacker == null || attacker == victim) {
            // Non è di una creatura con un corpo, oppure se l'è fatto da sola.
            return true;
        }
        final Corpo corpo = corpoDi(attacker);
        if (corpo == null) {
            return true;
        }
        if (corpoAttacca(source)) {
            // Colpo a mano: solo se il corpo sa colpire a mano.
            return corpo.melee() > 0;
        }
        // The attacker itself dealt this damage directly, and it is neither a hand blow nor a
        // projectile.
        if (!source.is(DamageTypeTags.IS_PROJECTILE) && source.getDirectEntity() == attacker) {
            // Colpo diretto che non è né a mano né un proiettile: negato.
            return false;
        }
        // Il resto passa solo se il corpo sa colpire da lontano.
        return corpo.ranged();
    }

    /** Il colpo dato a mano, da una creatura o da un giocatore. */
    private static boolean corpoAttacca(final DamageSource source) {
        return source.is(DamageTypes.MOB_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)
                || source.is(DamageTypes.PLAYER_ATTACK);
    }

    /** Chi ci sta dietro al colpo, se è una creatura con un corpo addosso,
     *  lato server. */
    private static LivingEntity trasfigurato(final DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity living) || living instanceof Player) {
            return null;
        }
        return living.level().isClientSide() || !MobShape.is(living) ? null : living;
    }

    /** Cosa sa fare il corpo, chiesto una volta per razza e poi tenuto a parte. */
    private static Corpo corpoDi(final LivingEntity mob) {
        EntityType<?> type = MobShape.typeOf(mob);
        if (type == null) {
            return null;
        }
        // The lookup uses containsKey because a null value is also a stored answer.
        if (CORPI.containsKey(type)) {
            return CORPI.get(type);
        }
        try {
            // Un esemplare della razza, buono solo da interrogare.
            Entity sample = type.create(mob.level());
            if (!(sample instanceof LivingEntity living)) {
                return null;
            }
            AttributeInstance attacco = living.getAttribute(Attributes.ATTACK_DAMAGE);
            Corpo corpo = new Corpo(
                    attacco == null ? 0 : attacco.getValue(),
                    // È l'interfaccia a dire se colpisce da lontano.
                    living instanceof RangedAttackMob);
            CORPI.put(type, corpo);
            return corpo;
        } catch (Throwable rotto) {
            LOGGER.warn("MobShapePowers: non si riesce a chiedere a {} cosa sa fare", type, rotto);
            CORPI.put(type, null);
            return null;
        }
    }
}
