package com.alvevo.lust;

import com.alvevo.authcore.voxel.common.BloodEffects;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * I poteri della FORMA INDOSSATA: passivi a ogni tick e attivi sul tasto, con cooldown.
 */
public final class ShapePowers {

    /** Codici delle animazioni mandate al client con {@link LustNetwork#sendMobAzione}. */
    public static final byte AZ_GONFIA = 1;
    public static final byte AZ_CARICA = 2;
    public static final byte AZ_BOATO = 3;
    public static final byte AZ_INCANTO = 4;
    public static final byte AZ_RAGGIO = 5;
    public static final byte AZ_CORNATA = 6;
    public static final byte AZ_GONFIO = 7;
    public static final byte AZ_EVOCA = 8;
    public static final byte AZ_LINGUA = 9;

    private ShapePowers() {}

    /** Cooldown delle abilità attive, per giocatore: tick di gioco oltre il quale lo sono di nuovo. */
    private static final java.util.Map<java.util.UUID, Long> READY = new java.util.HashMap<>();

    /** Mossa in corso: specie, tick d'inizio e id del bersaglio (-1 se nessuno). */
    private record Mossa(net.minecraft.world.entity.EntityType<?> tipo, long da, int bersaglio) {}
    /** Mossa in corso, per giocatore. */
    private static final java.util.Map<java.util.UUID, Mossa> IN_CORSO = new java.util.HashMap<>();

    /** I Vex evocati, per giocatore. */
    private static final java.util.Map<java.util.UUID, java.util.List<java.util.UUID>> VEX =
        new java.util.HashMap<>();

    /** Portata del teletrasporto. */
    private static final double BLINK = 24.0;
    /** Raggio dell'ascolto del Warden. */
    private static final double SONAR = 24.0;
    /** Per quanti tick resta illuminato chi è stato sentito. */
    private static final int SONAR_HOLDS = 60;

    /** Lascia il corpo: cooldown, mossa in corso, i Vex si scrollano, e le regole della forma. */
    public static void forget(ServerPlayer player) {
        READY.remove(player.getUUID());
        IN_CORSO.remove(player.getUUID());
        sfaldaVex(player);
        ShapeRules.forget(player);
    }

    // -----------------------------------------------------------------------
    // I passivi, ogni tick
    // -----------------------------------------------------------------------

    public static void tick(ServerPlayer player) {
        // Prima la mossa in corso: esce da sola se non porti più quella forma.
        Mossa m = IN_CORSO.get(player.getUUID());
        if (m != null) {
            avanti(player, m);
        }
        guidaVex(player);
        // The move and the Vex are stepped before the shape check. Avanti ends a move whose shape
        // is gone, and summoned Vex keep following even when no shape is worn.
        if (!Shape.is(player)) return;
        net.minecraft.world.entity.EntityType<?> worn = Shape.typeOf(player);
        if (worn == null) return;

        passives(player, worn);
        ShapeRules.passive(player, worn);
    }

    private static void passives(ServerPlayer player, net.minecraft.world.entity.EntityType<?> worn) {
        // VOLA. Il permesso di volo della forma.
        if (Shape.flies(player) && !player.getAbilities().mayfly) {
            // Set only when missing, so the abilities are not resent every tick.
            player.getAbilities().mayfly = true;
            player.onUpdateAbilities();
        }

        // I ragni vedono nel buio.
        if (ShapeRules.ragno(worn)) {
            // 220 ticks is reapplied every tick, so night vision never runs low while the shape is
            // worn.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false));
        }

        // IN ACQUA. Delfino, Guardiani e Axolotl nuotano veloci.
        if ((worn == EntityType.DOLPHIN || worn == EntityType.GUARDIAN
                || worn == EntityType.ELDER_GUARDIAN || worn == EntityType.AXOLOTL)
                && player.isInWater()) {
            // The short effects are reapplied each tick while the condition holds, so they wear
            // off within 2 seconds after it stops.
            player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 40, 0, false, false));
        }

        // FUORI DALL'ACQUA, la Tartaruga rallenta; lo Strider fuori dalla lava e dai blocchi caldi.
        if (worn == EntityType.TURTLE && !player.isInWater()) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false));
        }
        if (worn == EntityType.STRIDER && !player.isInLava()
                && !player.level().getBlockState(player.blockPosition().below()).is(BlockTags.STRIDER_WARM_BLOCKS)) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false));
        }

        // RANA, CONIGLIO E CAPRA saltano meglio di come camminano.
        if (worn == EntityType.RABBIT || worn == EntityType.FROG || worn == EntityType.GOAT) {
            player.addEffect(new MobEffectInstance(MobEffects.JUMP, 40, 2, false, false));
        }

        // PESCE PALLA gonfio: punge e avvelena chi lo tocca.
        Mossa m = IN_CORSO.get(player.getUUID());
        // Stings only while the Pufferfish move is running, and every tick. A hit that deals no
        // damage, for example while the target is still invulnerable from the last one, adds no
        // poison and plays no sound.
        if (worn == EntityType.PUFFERFISH && m != null && m.tipo() == EntityType.PUFFERFISH) {
            for (LivingEntity lui : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(0.3), e -> e != player && e.isAlive())) {
                if (lui.hurt(player.damageSources().mobAttack(player), 3.0f)) {
                    lui.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 0), player);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.PUFFER_FISH_STING, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Il tasto
    // -----------------------------------------------------------------------

    /** È una creatura volante: specie elencate a mano, più ogni {@code FlyingMob} o {@code FlyingAnimal}. */
    public static boolean volante(net.minecraft.world.entity.EntityType<?> worn, LivingEntity corpo) {
        return worn == EntityType.BAT || worn == EntityType.GHAST || worn == EntityType.PHANTOM
                || worn == EntityType.ALLAY
                || worn == EntityType.VEX || worn == EntityType.BEE || worn == EntityType.BLAZE
                || worn == EntityType.PARROT
                || worn == EntityType.ENDER_DRAGON || worn == EntityType.WITHER
                || corpo instanceof FlyingMob || corpo instanceof FlyingAnimal;
    }

    /** Ti sei tolto la forma: via la mossa in corso, i Vex e il permesso di volo. */
    public static void unwear(ServerPlayer player) {
        IN_CORSO.remove(player.getUUID());
        sfaldaVex(player);
        // Creative and spectator players keep their own flight.
        if (player.isCreative() || player.isSpectator()) return;
        // While Wings.inVolo is true, the mayfly flag is handed to Wings.prendiIlPermesso instead
        // of being cleared.
        if (Wings.inVolo(player)) {
            player.getAbilities().flying = false;
            Wings.prendiIlPermesso(player);
            player.onUpdateAbilities();
            return;
        }
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        player.onUpdateAbilities();
    }

    /**
     * L'attacco della forma sul tasto. TRUE se è partito; niente se c'è già una mossa in corso
     * o il cooldown non è finito.
     */
    public static boolean use(ServerPlayer player) {
        if (!Shape.is(player)) return false;
        net.minecraft.world.entity.EntityType<?> worn = Shape.typeOf(player);
        // A move in progress blocks a new one even after its cooldown has run out. A Guardian beam
        // has a 20-tick cooldown but charges for 60 or 80 ticks.
        if (worn == null || IN_CORSO.containsKey(player.getUUID())) return false;
        long now = player.level().getGameTime();
        Long ready = READY.get(player.getUUID());
        if (ready != null && now < ready) return false;

        // The cooldown is set only when fire returns 0 or more. A -1 (no target, nobody heard, or
        // in water or rain) spends nothing. The value is an absolute game tick. For example, a
        // Warden boom at tick 1000 is ready again at 1074, 40 ticks after the boom lands at 1034.
        int attesa = fire(player, worn, player.isShiftKeyDown());
        if (attesa < 0) return false; // colpo a vuoto: niente consumato
        READY.put(player.getUUID(), now + attesa);
        return true;
    }

    /**
     * Spara. @return i tick di attesa del cooldown, o -1 se non è partito nulla.
     */
    private static int fire(ServerPlayer player, EntityType<?> worn, boolean seconda) {
        Level level = player.level();
        level.getGameTime();

        // BLAZE — la raffica di tre palle di fuoco.
        if (worn == EntityType.BLAZE) {
            inizia(player, worn, -1, (byte) 0, 12);
            return 100;
        }

        // GHAST — una palla di fuoco grossa, dopo il grido.
        if (worn == EntityType.GHAST) {
            level.levelEvent(null, 1015, player.blockPosition(), 0); // grido del Ghast
            inizia(player, worn, -1, AZ_CARICA, 10);
            return 60;
        }

        // DRAGO — con Shift: teletrasporto. Senza: la palla di fuoco del Drago.
        if (worn == EntityType.ENDER_DRAGON) {
            if (seconda) {
                // The blink cooldown is spent only when the blink actually happens.
                return blink(player) ? 40 : -1;
            }
            net.minecraft.world.phys.Vec3 look = player.getLookAngle();
            net.minecraft.world.entity.projectile.DragonFireball palla =
                    new net.minecraft.world.entity.projectile.DragonFireball(level, player,
                            new net.minecraft.world.phys.Vec3(look.x, look.y, look.z));
            palla.moveTo(player.getX() + look.x * 3, player.getEyeY() + look.y * 3,
                    player.getZ() + look.z * 3, 0, 0);
            level.addFreshEntity(palla);
            level.levelEvent(null, 1017, player.blockPosition(), 0); // sparo del Drago
            return 100;
        }

        // CREEPER — la miccia, poi il botto.
        if (worn == EntityType.CREEPER) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.CREEPER_PRIMED,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.5f);
            level.gameEvent(player, net.minecraft.world.level.gameevent.GameEvent.PRIME_FUSE, player.position());
            inizia(player, worn, -1, AZ_GONFIA, 30);
            return 100;
        }
        // WARDEN — con Shift: ascolta. Senza: carica il boato sonico.
        if (worn == EntityType.WARDEN) {
            if (seconda) {
                return listen(player) ? 60 : -1;
            }
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.WARDEN_SONIC_CHARGE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 1.0f);
            inizia(player, worn, -1, AZ_BOATO, 34);
            return 74;
        }
        // EVOKER — con Shift: evoca i Vex.
        if (worn == EntityType.EVOKER && seconda) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.EVOKER_PREPARE_SUMMON,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            // The summon is recorded as VEX rather than EVOKER so that avanti can tell it apart
            // from the fangs. Avanti maps VEX back to EVOKER when it checks the worn shape. This
            // Shift branch has to stay ahead of the plain Evoker branch, or Shift would cast
            // fangs.
            inizia(player, EntityType.VEX, -1, AZ_EVOCA, 20);
            return 340;
        }

        // RANA — la lingua: afferra chi è a portata.
        if (worn == EntityType.FROG) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.FROG_TONGUE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.0f);
            LivingEntity lui = Mira.di(player, 4.0);
            inizia(player, worn, lui == null ? -1 : lui.getId(), AZ_LINGUA, 10);
            return 20;
        }
        // EVOKER — una fila di zanne.
        if (worn == EntityType.EVOKER) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.EVOKER_PREPARE_ATTACK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            inizia(player, worn, -1, AZ_INCANTO, 20);
            return 100;
        }
        // GUARDIANO — il laser sul bersaglio mirato; il danno arriva a fine carica.
        if (worn == EntityType.GUARDIAN || worn == EntityType.ELDER_GUARDIAN) {
            LivingEntity lui = Mira.di(player, 16.0);
            // No target means no beam and no cooldown.
            if (lui == null) return -1;
            // These beam durations must match the ones avanti reads back (60 Elder, 80 plain). The
            // cooldown starts now, not when the beam ends.
            inizia(player, worn, lui.getId(), AZ_RAGGIO,
                    worn == EntityType.ELDER_GUARDIAN ? 60 : 80);
            return 20;
        }
        // CAPRA — carica nella direzione in cui guardi.
        if (worn == EntityType.GOAT) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.GOAT_PREPARE_RAM,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            inizia(player, worn, -1, AZ_CORNATA, 16);
            return 60;
        }
        // PESCE PALLA — si gonfia per cinque secondi.
        if (worn == EntityType.PUFFERFISH) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PUFFER_FISH_BLOW_UP, SoundSource.PLAYERS, 1.0f, 1.0f);
            inizia(player, worn, -1, AZ_GONFIO, 100);
            return 140;
        }
        // RAVAGER — il ruggito.
        if (worn == EntityType.RAVAGER) {
            return ruggito(player) ? 100 : -1;
        }

        // SHULKER — con Shift: teletrasporto. Senza: il proiettile a ricerca sul bersaglio mirato.
        if (worn == EntityType.SHULKER) {
            if (seconda) {
                return blink(player) ? 40 : -1;
            }
            LivingEntity lui = Mira.di(player, 16.0);
            if (lui == null) return -1;
            level.addFreshEntity(new net.minecraft.world.entity.projectile.ShulkerBullet(
                    level, player, lui, net.minecraft.core.Direction.Axis.Y));
            // The pitch varies between 0.8 and 1.2.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.SHULKER_SHOOT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 2.0f,
                    (player.getRandom().nextFloat() - player.getRandom().nextFloat()) * 0.2f + 1.0f);
            return 30;
        }
        // ENDERMAN — teletrasporto nel punto guardato.
        if (worn == EntityType.ENDERMAN) {
            return blink(player) ? 40 : -1;
        }
        // APE e RAGNO DELLE CAVERNE — il pungiglione.
        if (worn == EntityType.BEE || worn == EntityType.CAVE_SPIDER) {
            return sting(player) ? 40 : -1;
        }
        // CALAMARI — l'inchiostro.
        if (worn == EntityType.SQUID || worn == EntityType.GLOW_SQUID) {
            inchiostro(player, worn);
            return 60;
        }

        // Tutti gli altri: l'attacco a distanza della specie.
        return MobShapeAttacks.sparaCome(player, worn, bersaglioOPunto(player)) ? 30 : -1;
    }

    /** Registra la mossa e, se ha un'animazione, la annuncia al client.
     *  @param bersaglio id del bersaglio legato alla mossa, -1 se nessuno. */
    private static void inizia(ServerPlayer p, net.minecraft.world.entity.EntityType<?> tipo,
                               int bersaglio, byte azione, int durata) {
        IN_CORSO.put(p.getUUID(), new Mossa(tipo, p.level().getGameTime(), bersaglio));
        // Azione 0 means no client animation; the Blaze uses it. The AZ_ codes must therefore stay
        // nonzero and distinct.
        if (azione != 0) {
            LustNetwork.sendMobAzione(p, azione, durata, bersaglio);
        }
    }

    /** La mossa in corso, ogni tick finché dura. */
    private static void avanti(ServerPlayer p, Mossa m) {
        long t = p.level().getGameTime() - m.da();
        var level = p.level();
        var tipo = m.tipo();
        // L'evocazione dei Vex appartiene alla forma dell'Evoker.
        var corpo = tipo == EntityType.VEX ? EntityType.EVOKER : tipo;
        // Any move whose shape is no longer worn is dropped here, before its effect fires.
        // Unwearing the shape therefore cancels a charging boom, beam or fuse.
        if (!Shape.is(p) || Shape.typeOf(p) != corpo) {
            IN_CORSO.remove(p.getUUID());
            return;
        }
        if (tipo == EntityType.BLAZE) {
            // The move starts between ticks, so the first step sees t == 1: shots go out on the
            // ticks 1, 7 and 13. A tick that is not stepped loses that shot.
            if (t == 1 || t == 7 || t == 13) {
                net.minecraft.world.phys.Vec3 look = p.getLookAngle();
                // The spread is fixed at about 0.084 (0.5 times the fourth root of 8, times 0.1).
                // It applies to x and z only, so the vertical aim is kept.
                double spargi = 0.5 * java.lang.Math.sqrt(java.lang.Math.sqrt(8.0f));
                var palla = new net.minecraft.world.entity.projectile.SmallFireball(level, p,
                        new net.minecraft.world.phys.Vec3(
                                p.getRandom().triangle(look.x, 0.1 * spargi), look.y,
                                p.getRandom().triangle(look.z, 0.1 * spargi)));
                palla.setPos(p.getX() + look.x, p.getEyeY() - 0.1, p.getZ() + look.z);
                level.addFreshEntity(palla);
                level.levelEvent(null, 1018, p.blockPosition(), 0); // sparo del Blaze
            }
            if (t >= 13) IN_CORSO.remove(p.getUUID());
        } else if (tipo == EntityType.GHAST) {
            if (t >= 10) {
                net.minecraft.world.phys.Vec3 look = p.getLookAngle();
                var palla = new net.minecraft.world.entity.projectile.LargeFireball(level, p,
                        new net.minecraft.world.phys.Vec3(look.x, look.y, look.z), 1);
                palla.setPos(p.getX() + look.x * 2, p.getEyeY() - 0.2 + look.y * 2, p.getZ() + look.z * 2);
                level.addFreshEntity(palla);
                level.levelEvent(null, 1016, p.blockPosition(), 0); // sparo del Ghast
                IN_CORSO.remove(p.getUUID());
            }
        } else if (tipo == EntityType.CREEPER) {
            // Un secondo e mezzo dopo la miccia arriva il botto.
            if (t >= 30) {
                // The move is removed before the explosion, since botto ends the shape.
                IN_CORSO.remove(p.getUUID());
                botto(p);
            }
        } else if (tipo == EntityType.WARDEN) {
            if (t >= 34) {
                IN_CORSO.remove(p.getUUID());
                boato(p);
            }
        } else if (tipo == EntityType.EVOKER) {
            if (t >= 20) {
                IN_CORSO.remove(p.getUUID());
                zanne(p);
            }
        } else if (tipo == EntityType.GUARDIAN || tipo == EntityType.ELDER_GUARDIAN) {
            // Il bersaglio va tenuto vivo, vicino e in vista per tutta la carica.
            int durata = tipo == EntityType.ELDER_GUARDIAN ? 60 : 80;
            Entity e = level.getEntity(m.bersaglio());
            // The beam is cancelled if the target dies, unloads, moves past 16 blocks (256
            // squared) or leaves line of sight. Any check failing on any tick ends it.
            if (!(e instanceof LivingEntity lui) || !lui.isAlive()
                    || lui.distanceToSqr(p) > 16 * 16 || !p.hasLineOfSight(lui)) {
                IN_CORSO.remove(p.getUUID());
                // Duration 0 tells the client to stop the beam animation early.
                LustNetwork.sendMobAzione(p, AZ_RAGGIO, 0, -1);
                return;
            }
            if (t >= durata) {
                IN_CORSO.remove(p.getUUID());
                float danno = tipo == EntityType.ELDER_GUARDIAN ? 8f : 6f;
                if (level.getDifficulty() == net.minecraft.world.Difficulty.HARD) danno += 2f;
                // The 1-point magic hit comes before the main hit. Base damage is 6, or 8 for the
                // Elder, plus 2 on Hard, so 8 or 10.
                lui.hurt(p.damageSources().indirectMagic(p, p), 1f);
                lui.hurt(p.damageSources().mobAttack(p), danno);
            }
        } else if (tipo == EntityType.GOAT) {
            // Carica in avanti; il primo che tocca viene sbalzato e la carica finisce.
            var avanti = new net.minecraft.world.phys.Vec3(p.getLookAngle().x, 0, p.getLookAngle().z).normalize();
            // The dash starts 4 ticks in. Its speed of 0.9 is horizontal only, and vertical speed
            // is kept.
            if (t >= 4) {
                p.setDeltaMovement(avanti.x * 0.9, p.getDeltaMovement().y, avanti.z * 0.9);
                // Marks the motion to be sent to the client, since a player's own velocity is
                // otherwise client side.
                p.hurtMarked = true;
                for (LivingEntity lui : level.getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(0.4), e -> e != p && e.isAlive())) {
                    lui.hurt(p.damageSources().mobAttack(p), 2f);
                    // knockback pushes away from the direction given, so the negated heading sends
                    // the target along the charge.
                    lui.knockback(2.5, -avanti.x, -avanti.z);
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            net.minecraft.sounds.SoundEvents.GOAT_RAM_IMPACT,
                            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                    // The first entity touched ends the charge, and the client animation is
                    // stopped with duration 0.
                    IN_CORSO.remove(p.getUUID());
                    LustNetwork.sendMobAzione(p, AZ_CORNATA, 0, -1);
                    return;
                }
            }
            if (t >= 16) IN_CORSO.remove(p.getUUID());
        } else if (tipo == EntityType.VEX) {
            if (t >= 20) {
                IN_CORSO.remove(p.getUUID());
                evoca(p);
            }
        } else if (tipo == EntityType.FROG) {
            // A metà lingua: uno Slime piccolo viene mangiato.
            if (t == 5) {
                Entity e = level.getEntity(m.bersaglio());
                // Only size-1 Slimes and Magma Cubes are eaten, and only at tick 5, halfway
                // through the 10-tick tongue. A -1 target finds no entity.
                if (e instanceof Slime slime && slime.isAlive() && slime.getSize() == 1) {
                    boolean magma = slime instanceof MagmaCube;
                    slime.spawnAtLocation(magma
                            ? net.minecraft.world.item.Items.OCHRE_FROGLIGHT
                            : net.minecraft.world.item.Items.SLIME_BALL);
                    slime.discard();
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            net.minecraft.sounds.SoundEvents.FROG_EAT,
                            net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.0f);
                }
            }
            if (t >= 10) IN_CORSO.remove(p.getUUID());
        } else if (tipo == EntityType.PUFFERFISH) {
            if (t >= 100) {
                IN_CORSO.remove(p.getUUID());
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        net.minecraft.sounds.SoundEvents.PUFFER_FISH_BLOW_OUT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        } else {
            // Any other recorded type ends on its first step.
            IN_CORSO.remove(p.getUUID());
        }
    }

    // -----------------------------------------------------------------------
    // EVOCA VEX
    // -----------------------------------------------------------------------

    /** Tre Vex a vita limitata, legati al giocatore, senza bersagli propri. */
    private static void evoca(ServerPlayer p) {
        var level = p.serverLevel();
        var suoi = VEX.computeIfAbsent(p.getUUID(), k -> new java.util.ArrayList<>());
        for (int i = 0; i < 3; ++i) {
            // Each Vex appears within two blocks on x and z and one block up.
            BlockPos dove = p.blockPosition().offset(-2 + p.getRandom().nextInt(5), 1,
                    -2 + p.getRandom().nextInt(5));
            net.minecraft.world.entity.monster.Vex vex =
                    net.minecraft.world.entity.EntityType.VEX.create(level);
            if (vex == null) continue;
            vex.moveTo(dove, 0, 0);
            vex.finalizeSpawn(level, level.getCurrentDifficultyAt(dove),
                    net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
            vex.setBoundOrigin(dove);
            // 20 times 30..119 gives 600..2380 ticks.
            vex.setLimitedLife(20 * (30 + p.getRandom().nextInt(90))); // 30–119 secondi
            // Niente bersagli da soli: li sceglie guidaVex.
            vex.targetSelector.removeAllGoals(g -> true);
            level.addFreshEntity(vex);
            suoi.add(vex.getUUID());
        }
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Ogni tick: i Vex restano vicino al padrone e attaccano chi ha colpito o chi lo ha colpito. */
    private static void guidaVex(ServerPlayer p) {
        java.util.List<java.util.UUID> suoi = VEX.get(p.getUUID());
        if (suoi == null) return;
        var level = p.serverLevel();
        // Prefers the mob the player hit within the last 200 ticks, otherwise whoever last hurt
        // the player. When neither is alive, the target becomes null and the Vex are cleared of
        // targets.
        LivingEntity bersaglio = p.getLastHurtMob() != null && p.getLastHurtMob().isAlive()
                && p.tickCount - p.getLastHurtMobTimestamp() < 200 // 10 s
                ? p.getLastHurtMob()
                : (p.getLastHurtByMob() != null && p.getLastHurtByMob().isAlive()
                        ? p.getLastHurtByMob() : null);
        // Dead or unloaded Vex leave the list, and an empty list drops the map entry.
        suoi.removeIf(id -> {
            Entity e = level.getEntity(id);
            if (!(e instanceof net.minecraft.world.entity.monster.Vex vex) || !vex.isAlive()) return true;
            // The Vex are pulled to one block above the player every tick.
            vex.setBoundOrigin(p.blockPosition().above());
            // A Vex is never set on another Vex, including the player's own.
            if (bersaglio != vex.getTarget() && !(bersaglio instanceof net.minecraft.world.entity.monster.Vex)) {
                vex.setTarget(bersaglio);
            }
            return false;
        });
        if (suoi.isEmpty()) VEX.remove(p.getUUID());
    }

    /** Fa sparire i Vex evocati ancora vivi, avvisando il client. */
    private static void sfaldaVex(ServerPlayer p) {
        // The entry is removed first, so a later guidaVex finds nothing even if no Vex is still
        // alive.
        java.util.List<java.util.UUID> suoi = VEX.remove(p.getUUID());
        if (suoi == null) return;
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        java.util.List<Entity> via = new java.util.ArrayList<>();
        for (java.util.UUID id : suoi) {
            Entity e = p.serverLevel().getEntity(id);
            if (e == null || !e.isAlive()) continue;
            ids.add(e.getId());
            via.add(e);
        }
        // The client is told only about Vex that were still alive, and no packet is sent when
        // there are none.
        if (ids.isEmpty()) return;
        LustNetwork.sendVexSfatti(p, ids);
        for (Entity e : via) {
            p.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                    LustSounds.CARNE_COLPO.get(), net.minecraft.sounds.SoundSource.HOSTILE,
                    0.6f, 1.4f);
            e.discard();
        }
    }

    // -----------------------------------------------------------------------
    // Creeper: il BOTTO. Esplode e la forma se ne va.
    // -----------------------------------------------------------------------

    private static void botto(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        level.explode(p, p.getX(), p.getY(), p.getZ(), 3.0f, Level.ExplosionInteraction.MOB);
        BloodEffects.spawnExplosionBlood(
                level, p.position().add(0.0D, 0.5D, 0.0D), new net.minecraft.world.phys.Vec3(0.0D, 1.0D, 0.0D), 18.0F,
                LifeEvents.LUST_BLOOD);
        // The Creeper form is spent by its own blast.
        Shape.clear(p);
    }

    // -----------------------------------------------------------------------
    // Warden: il BOATO. Colpisce il primo vivo lungo quindici blocchi davanti.
    // -----------------------------------------------------------------------

    private static void boato(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        Vec3 da = p.getEyePosition().add(0, -0.3, 0);
        Vec3 dir = p.getLookAngle();
        LivingEntity colpito = null;
        // Sampled 15 times, one block apart. The first point whose 0.8 box holds a living entity
        // stops the scan, so particles show only up to the hit.
        for (int i = 1; i <= 15 && colpito == null; i++) {
            Vec3 punto = da.add(dir.scale(i));
            level.sendParticles(ParticleTypes.SONIC_BOOM, punto.x, punto.y, punto.z, 1, 0, 0, 0, 0);
            for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(punto, punto).inflate(0.8),
                    e -> e != p && e.isAlive())) {
                colpito = t;
                break;
            }
        }
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 3.0f, 1.0f);
        if (colpito != null && colpito.hurt(level.damageSources().sonicBoom(p), 10.0f)) {
            // Knockback scales down with resistance. At 0.5, horizontal becomes 1.25 and vertical
            // 0.25. At 1, there is no push.
            double oriz = 2.5 * (1.0 - colpito.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            double vert = 0.5 * (1.0 - colpito.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            colpito.push(dir.x * oriz, dir.y * vert, dir.z * oriz);
            colpito.hurtMarked = true;
        }
    }

    // -----------------------------------------------------------------------
    // Evoker: le ZANNE. Sedici zanne in fila nella direzione guardata.
    // -----------------------------------------------------------------------

    private static void zanne(ServerPlayer p) {
        // Yaw is in radians here, from the look direction on x and z.
        float yaw = (float) net.minecraft.util.Mth.atan2(
                p.getLookAngle().z, p.getLookAngle().x);
        for (int i = 0; i < 16; i++) {
            // Fangs are 1.25 blocks apart, from 1.25 out to 20 blocks at i = 15.
            double d = 1.25 * (i + 1);
            double x = p.getX() + net.minecraft.util.Mth.cos(yaw) * d;
            double z = p.getZ() + net.minecraft.util.Mth.sin(yaw) * d;
            // scende fino al primo suolo (fino a 5 blocchi)
            BlockPos giu = BlockPos.containing(x, p.getY() + 1, z);
            int k = 0;
            // Starts one block above the feet and drops at most 5 blocks. Over a deeper gap, the
            // fang stays in the air at the last level checked.
            while (k < 5 && p.level().isEmptyBlock(giu.below())) { giu = giu.below(); k++; }
            // il ritardo cresce lungo la fila
            p.level().addFreshEntity(
                    new net.minecraft.world.entity.projectile.EvokerFangs(
                            p.level(), x, giu.getY(), z, yaw, i, p));
        }
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    // -----------------------------------------------------------------------
    // Ravager: il RUGGITO. Colpisce e spinge via chi è vicino, tranne gli illager.
    // -----------------------------------------------------------------------

    private static boolean ruggito(ServerPlayer p) {
        for (LivingEntity lui : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(4.0),
                e -> e != p && e.isAlive() && !(e instanceof net.minecraft.world.entity.monster.AbstractIllager))) {
            lui.hurt(p.damageSources().mobAttack(p), 6.0f);
            double dx = lui.getX() - p.getX(), dz = lui.getZ() - p.getZ();
            // d is the squared distance, so the push falls off with distance: 4 at 1 block, 2 at 2
            // blocks. The 0.001 floor avoids dividing by zero when standing on top.
            double d = Math.max(dx * dx + dz * dz, 0.001);
            lui.push(dx / d * 4.0, 0.2, dz / d * 4.0);
            lui.hurtMarked = true;
        }
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                net.minecraft.sounds.SoundEvents.RAVAGER_ROAR,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        p.gameEvent(GameEvent.ENTITY_ACTION);
        if (p.level() instanceof ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                    p.getX(), p.getY() + 1, p.getZ(), 40, 1.5, 0.5, 1.5, 0.05);
        }
        // Always counts as fired, so the cooldown applies even when nobody was near.
        return true;
    }

    // -----------------------------------------------------------------------
    // Calamaro: l'INCHIOSTRO. Acceca chi è intorno per 5 secondi.
    // -----------------------------------------------------------------------

    private static void inchiostro(ServerPlayer p, EntityType<?> worn) {
        for (LivingEntity near : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(6))) {
            if (near == p) continue;
            near.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
        }
        if (p.level() instanceof ServerLevel sl) {
            sl.sendParticles(worn == EntityType.GLOW_SQUID
                            ? ParticleTypes.GLOW_SQUID_INK : ParticleTypes.SQUID_INK,
                    p.getX(), p.getY() + 0.5, p.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
        }
        p.level().playSound(null, p.blockPosition(),
                worn == EntityType.GLOW_SQUID ? SoundEvents.GLOW_SQUID_SQUIRT : SoundEvents.SQUID_SQUIRT,
                SoundSource.PLAYERS, 1, 1);
    }

    // -----------------------------------------------------------------------
    // Mirino e arma
    // -----------------------------------------------------------------------

    /** Ciò che miri o, se non miri nessuno, un supporto fittizio venti blocchi davanti. */
    private static LivingEntity bersaglioOPunto(ServerPlayer p) {
        // The placeholder is made only when nothing living is aimed at within 32 blocks.
        LivingEntity lui = Mira.di(p, 32.0);
        if (lui != null) return lui;
        net.minecraft.world.entity.EntityType<?> t = net.minecraft.world.entity.EntityType.ARMOR_STAND;
        // The stand is not added to the level here; it only carries a position. If creation fails,
        // the method returns null.
        Entity finto = t.create(p.level());
        if (finto instanceof LivingEntity punto) {
            net.minecraft.world.phys.Vec3 la = p.getEyePosition().add(p.getLookAngle().scale(20));
            // Lowered by a third of its height so that a shot aimed at its body lands on the point
            // 20 blocks ahead.
            punto.setPos(la.x, la.y - punto.getBbHeight() / 3.0, la.z);
            return punto;
        }
        return null;
    }

    static void arma(LivingEntity esemplare) {
        var t = esemplare.getType();
        ItemStack arma = t == EntityType.SKELETON || t == EntityType.STRAY || t == EntityType.ILLUSIONER
                ? new ItemStack(Items.BOW)
                : (t == EntityType.PILLAGER || t == EntityType.PIGLIN
                ? new ItemStack(Items.CROSSBOW)
                : (t == EntityType.DROWNED ? new ItemStack(Items.TRIDENT) : ItemStack.EMPTY));
        // Other types keep their main hand as it is.
        if (!arma.isEmpty()) esemplare.setItemSlot(EquipmentSlot.MAINHAND, arma);
    }

    // -----------------------------------------------------------------------
    // BLINK
    // -----------------------------------------------------------------------

    /** Teletrasporto nel punto guardato. Restituisce se ha saltato. */
    private static boolean blink(ServerPlayer player) {
        // Fails in water or rain, and then no cooldown is spent.
        if (player.isInWaterOrRain()) return false;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Only block colliders stop the ray, and fluids are ignored.
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, eye.add(look.scale(BLINK)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Arrivo davanti al blocco colpito, non dentro.
        Vec3 there = hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().subtract(look)
                : eye.add(look.scale(BLINK));

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
        // Sale a mezzi blocchi finché il corpo non entra libero.
        double fy = there.y - player.getEyeHeight();
        // Up to 12 half-block steps, 6 blocks in all. If no space is found, the player still lands
        // at the last height tried.
        for (int i = 0; i < 12; i++) {
            if (player.level().noCollision(player, player.getBoundingBox()
                    .move(there.x - player.getX(), fy - player.getY(), there.z - player.getZ()))) break;
            fy += 0.5;
        }
        player.teleportTo(there.x, fy, there.z);
        // The fall distance is cleared so that a blink does not carry it over.
        player.resetFallDistance();
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
        return true;
    }

    /** Il Warden ascolta: illumina per un po' chi si muove intorno. TRUE se ha sentito qualcuno. */
    private static boolean listen(ServerPlayer player) {
        int heard = 0;
        for (Entity near : player.level().getEntities(player, player.getBoundingBox().inflate(SONAR))) {
            // Anything moving slower than 0.01 blocks per tick counts as still and is not heard.
            // Any entity counts, not only living ones.
            if (near.getDeltaMovement().lengthSqr() < 0.0001) continue;
            near.setGlowingTag(true);
            LIT.put(near.getId(), near);
            // A later listen replaces the earlier expiry rather than adding to it.
            remember(near.getId(), player.level().getGameTime() + SONAR_HOLDS);
            heard++;
        }
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.WARDEN_SNIFF, SoundSource.PLAYERS, 1f, 1f);
        // Returns false when nobody moved, so the sniff spends no cooldown.
        return heard > 0;
    }

    /** Punge e avvelena il primo vicino davanti. TRUE se ha punto qualcuno. */
    private static boolean sting(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        for (LivingEntity near : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(3.0))) {
            if (near == player) continue;
            // solo chi sta davanti allo sguardo
            if (near.position().add(0.0, near.getBbHeight() * 0.5, 0.0).subtract(eye)
                    .dot(player.getLookAngle()) <= 0.0) continue;
            // The first entity the search returns in front of the look, not necessarily the
            // nearest. Only one is stung.
            near.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
            near.hurt(player.damageSources().playerAttack(player), 2.0f);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.BEE_STING, SoundSource.PLAYERS, 1f, 1f);
            return true;
        }
        return false;
    }

    /** Entità illuminate dall'ascolto: id → tick di gioco in cui si spengono. */
    private static final Map<Integer, Long> GLOWING = new HashMap<>();
    /** Le entità illuminate dall'ascolto, per id. */
    private static final Map<Integer, Entity> LIT = new HashMap<>();

    public static void remember(int entityId, long until) {
        GLOWING.put(entityId, until);
    }

    /** Spegne le entità il cui tempo di luce è scaduto. */
    public static void fade(ServerLevel level) {
        long now = level.getGameTime();
        GLOWING.entrySet().removeIf(entry -> {
            // Entries stay until their tick arrives. Entities unloaded or moved to another level
            // stay until they are found again, and are unlit then.
            if (now < entry.getValue()) return false;
            Entity was = LIT.get(entry.getKey());
            if (was.isRemoved() && !was.getRemovalReason().shouldDestroy()) {
                was = cerca(level, was.getUUID());
                if (was == null) return false;
            }
            if (was != null) was.setGlowingTag(false);
            LIT.remove(entry.getKey());
            return true;
        });
    }

    /** L'entità con questo UUID in uno qualunque dei mondi caricati, o null. */
    private static Entity cerca(ServerLevel level, java.util.UUID id) {
        for (ServerLevel sl : level.getServer().getAllLevels()) {
            Entity e = sl.getEntity(id);
            if (e != null) return e;
        }
        return null;
    }

}
