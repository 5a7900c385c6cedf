package com.alvevo.lust;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.slf4j.Logger;

/**
 * La FORMA-MOB USA L'ATTACCO A DISTANZA DEL SUO MOB: un mob trasfigurato che vede il suo bersaglio
 * spara col {@code RangedAttackMob} del tipo di cui ha preso la forma. L'arma è un'istanza del tipo,
 * creata una volta e tenuta; i proiettili che nascono durante il tiro passano al tiratore.
 * Un tipo il cui tiro fallisce viene disattivato. {@link #forget} si chiama alla MORTE.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class MobShapeAttacks {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Un colpo ogni 40 Tick (2s). */
    private static final int ATTACK_INTERVAL = 40;

    /** Distanza massima di tiro, in blocchi. */
    private static final double MAX_RANGE = 32.0;

    /**
     * All three maps are keyed by UUID and are cleared together by forget.
     */
    private static final Map<UUID, Long> NEXT_SHOT = new HashMap<>();
    private static final Map<UUID, LivingEntity> WEAPONS = new HashMap<>();
    /** Il tipo per cui {@link #WEAPONS} tiene l'arma: quando cambia la forma, l'arma segue. */
    private static final Map<UUID, EntityType<?>> WEAPON_TYPES = new HashMap<>();

    /** Tipi il cui tiro CRASHA: disattivati per quel tipo, gli altri continuano. */
    private static final Set<EntityType<?>> DISABLED = new HashSet<>();

    private MobShapeAttacks() {}

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.level().isClientSide) return;
        if (!MobShape.is(mob)) return;
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return;
        // This compares squared distances, so the limit is 32² = 1024.
        if (mob.distanceToSqr(target) > MAX_RANGE * MAX_RANGE) return;
        if (!mob.getSensing().hasLineOfSight(target)) return;

        EntityType<?> type = MobShape.typeOf(mob);
        if (type == null || DISABLED.contains(type)) return;

        long now = mob.level().getGameTime();
        // There is no entry until the first shot, so the first shot can fire at once.
        if (now < NEXT_SHOT.getOrDefault(mob.getUUID(), 0L)) return;

        LivingEntity weapon = weaponFor(mob, type);
        // With no weapon, or a weapon that cannot shoot, no cooldown is set and this check repeats
        // every tick.
        if (!(weapon instanceof RangedAttackMob ranged)) return;

        // The cooldown is set before firing, so a shot that throws still waits 40 ticks.
        NEXT_SHOT.put(mob.getUUID(), now + ATTACK_INTERVAL);
        fire(mob, target, weapon, ranged, type);
    }

    /**
     * Spara come {@code mob} contro {@code target}, con l'arma messa al suo posto e rivolta al bersaglio.
     */
    private static void fire(Mob mob, LivingEntity target, LivingEntity weapon,
            RangedAttackMob ranged, EntityType<?> type) {
        weapon.moveTo(mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot());
        weapon.lookAt(EntityAnchorArgument.Anchor.EYES, target.position());
        // Il proiettile diventa di chi spara, non dell'arma (vedi onJoin).
        borrowing = mob;
        try {
            ranged.performRangedAttack(target, 1.0F);
        } catch (Throwable t) {
            disable(type, "spara", t);
        } finally {
            borrowing = null;
        }
    }

    /** L'arma da PRESTARE: un'istanza del tipo, fatta UNA volta e tenuta. */
    private static LivingEntity weaponFor(Mob mob, EntityType<?> type) {
        // Types are compared by identity. A cached null weapon is returned too, so a failed create
        // is not retried for the same type.
        LivingEntity cached = WEAPONS.get(mob.getUUID());
        if (WEAPON_TYPES.get(mob.getUUID()) == type
                && (cached == null || cached.level() == mob.level())) return cached;
        LivingEntity weapon = null;
        try {
            Entity created = type.create(mob.level());
            if (created instanceof LivingEntity living) weapon = living;
        } catch (Throwable t) {
            disable(type, "crea un'arma per", t);
        }
        WEAPON_TYPES.put(mob.getUUID(), type);
        WEAPONS.put(mob.getUUID(), weapon); // anche «non spara»: si crea UNA volta sola
        return weapon;
    }

    private static void disable(EntityType<?> type, String verbo, Throwable t) {
        // Only the first failure for each type is logged. After that the type stays in DISABLED.
        if (DISABLED.add(type))
            LOGGER.error("MobShapeAttacks: {} non {} - disattivato per questo tipo", type, verbo, t);
    }

    /**
     * Fa sparare {@code lei} col tiro del tipo {@code type} contro {@code bersaglio}; il proiettile
     * è suo. Vero se il tiro è partito; se l'arma non sa sparare, falso.
     */
    static boolean sparaCome(ServerPlayer lei, EntityType<?> type, LivingEntity bersaglio) {
        if (bersaglio == null || DISABLED.contains(type)) return false;
        LivingEntity weapon;
        // This uses the same maps as the mob path, keyed here by the player's UUID.
        if (WEAPON_TYPES.get(lei.getUUID()) == type && (WEAPONS.get(lei.getUUID()) == null
                || WEAPONS.get(lei.getUUID()).level() == lei.level())) {
            weapon = WEAPONS.get(lei.getUUID());
        } else {
            weapon = null;
            try {
                Entity created = type.create(lei.level());
                if (created instanceof LivingEntity living) { weapon = living; ShapePowers.arma(living); }
            } catch (Throwable t) {
                disable(type, "crea un'arma per", t);
            }
            WEAPON_TYPES.put(lei.getUUID(), type);
            WEAPONS.put(lei.getUUID(), weapon);
        }
        if (!(weapon instanceof RangedAttackMob ranged)) return false;
        weapon.moveTo(lei.getX(), lei.getY(), lei.getZ(), lei.getYRot(), lei.getXRot());
        weapon.lookAt(EntityAnchorArgument.Anchor.EYES, bersaglio.getEyePosition());
        borrowing = lei;
        try {
            ranged.performRangedAttack(bersaglio, 1.0F);
            return true;
        } catch (Throwable t) {
            disable(type, "spara", t);
            return false;
        } finally {
            borrowing = null;
        }
    }

    /**
     * Chi sta sparando in questo momento: i proiettili che entrano nel mondo durante il tiro gli
     * vengono dati come proprietario.
     */
    private static LivingEntity borrowing;

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (borrowing == null) return;
        // Every projectile that joins while borrowing is set gets this owner, not only ones made
        // by the weapon.
        if (event.getEntity() instanceof Projectile projectile) projectile.setOwner(borrowing);
    }

    /** Alla morte si svuotano le mappe di quell'entità. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        forget(event.getEntity().getUUID());
    }

    /** Dimentica cooldown e arma dell'entità. */
    public static void forget(UUID mobId) {
        // Clearing all three maps means the next shot rebuilds the weapon and starts without a
        // cooldown.
        NEXT_SHOT.remove(mobId);
        WEAPONS.remove(mobId);
        WEAPON_TYPES.remove(mobId);
    }
}
