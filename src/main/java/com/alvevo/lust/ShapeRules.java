/*
 * Applies the traits of the mob body a player has taken, looked up through Shape, on the game
 * event bus. Tick, damage, effect and spawn handlers each check the body type and then slow falls,
 * refill air, cancel fire or projectile damage, add on-hit effects, block poison or wither, or
 * make creepers flee. passive is not an event handler: a caller passes the body type, and its
 * counters move one step per call, so its thresholds count calls. Three UUID-keyed maps hold that
 * counter state; passive drops a player's entry once the body no longer matches, and forget drops
 * all three.
 */
package com.alvevo.lust;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Regole e tratti dei corpi assunti dai giocatori. */
@EventBusSubscriber(modid = "reauthlust")
public final class ShapeRules {

    private ShapeRules() {}

    /**
     * Spider and cave spider; onEffetto uses this to refuse Poison.
     */
    public static boolean ragno(EntityType<?> t) {
        return t == EntityType.SPIDER || t == EntityType.CAVE_SPIDER;
    }

    /**
     * Cats and ocelots; this feeds both senzaCaduta and the creeper avoidance filter in onEntra.
     */
    static boolean gatto(EntityType<?> t) {
        return t == EntityType.CAT || t == EntityType.OCELOT;
    }

    /** Creature che respirano solo in acqua. */
    static boolean pesce(EntityType<?> t) {
        return t == EntityType.COD || t == EntityType.SALMON
                || t == EntityType.PUFFERFISH || t == EntityType.TROPICAL_FISH
                || t == EntityType.SQUID || t == EntityType.GLOW_SQUID
                || t == EntityType.TADPOLE;
    }

    /** Cadono lentamente. */
    static boolean cadePiano(EntityType<?> t) {
        // Each matching type has its downward speed damped by onTick.
        return t == EntityType.CHICKEN || t == EntityType.BLAZE;
    }

    /** Non subiscono danni da caduta. */
    static boolean senzaCaduta(EntityType<?> t) {
        // Includes gatto, so cats and ocelots also take no fall damage.
        return gatto(t) || t == EntityType.CHICKEN || t == EntityType.BAT
                || t == EntityType.ALLAY || t == EntityType.PARROT
                || t == EntityType.BEE || t == EntityType.VEX
                || t == EntityType.BLAZE || t == EntityType.GHAST
                || t == EntityType.PHANTOM || t == EntityType.MAGMA_CUBE
                || t == EntityType.IRON_GOLEM || t == EntityType.SHULKER
                || t == EntityType.WITHER || t == EntityType.ENDER_DRAGON;
    }

    /** L'acqua e la pioggia li feriscono. */
    static boolean temeAcqua(EntityType<?> t) {
        return t == EntityType.ENDERMAN || t == EntityType.BLAZE
                || t == EntityType.SNOW_GOLEM || t == EntityType.STRIDER;
    }

    /** Bruciano al sole. */
    static boolean bruciaAlSole(EntityType<?> t) {
        return t == EntityType.ZOMBIE || t == EntityType.ZOMBIE_VILLAGER
                || t == EntityType.DROWNED || t == EntityType.SKELETON
                || t == EntityType.STRAY || t == EntityType.PHANTOM;
    }

    /** Il tipo del corpo, o null se non c'è o è quello del giocatore. */
    public static EntityType<?> corpoVivo(Player p) {
        // Collapses the player's own type to null, so callers only need one check for "no real mob
        // body".
        EntityType<?> t = Shape.corpo(p);
        return t == null || t == EntityType.PLAYER ? null : t;
    }

    /** Rallenta la caduta e azzera i danni da caduta secondo il corpo. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        EntityType<?> t = Shape.corpo(p);
        if (t == null) return;
        Vec3 v = p.getDeltaMovement();

        // Runs only while airborne, descending and not in ability flight. Each tick the vertical
        // speed is multiplied by 0.6, so -0.5 becomes -0.3 before gravity adds to it again, which
        // keeps the fall slow.
        if (cadePiano(t) && !p.onGround() && v.y < 0
                && !p.getAbilities().flying) {
            p.setDeltaMovement(v.multiply(1, 0.6, 1)); // rallentano la caduta
        }

        // niente danni da caduta
        if (senzaCaduta(t)) p.resetFallDistance();

        // Chi ha le branchie non resta mai senz'aria sott'acqua.
        if (Shape.gilled(p) && p.isUnderWater()) p.setAirSupply(p.getMaxAirSupply());
    }

    // contatori per giocatore: aria fuori dall'acqua e umidità della pelle
    private static final java.util.Map<java.util.UUID, Integer> ARIA =
            new java.util.HashMap<>();
    /**
     * Entries exist only while the matching body is worn, since passive removes them for any other
     * body.
     */
    private static final java.util.Map<java.util.UUID, Integer> UMIDITA =
            new java.util.HashMap<>();
    // tic passati fuori dal Nether
    private static final java.util.Map<java.util.UUID, Integer> FUORI_CASA =
            new java.util.HashMap<>();
    /** Tic fuori dal Nether prima della zombificazione. */
    private static final int ZOMBIFICA = 300;

    /** Tratti passivi del corpo t sul giocatore p. */
    static void passive(ServerPlayer p, EntityType<?> t) {
        // Each block below checks its own body types, so one body can trigger several of them in a
        // single call.
        java.util.UUID id = p.getUUID();
        net.minecraft.server.level.ServerLevel level = p.serverLevel();

        // 🐟 respirano solo in acqua: fuori l'aria cala e poi ferisce
        if (pesce(t)) {
            // Any water or bubble column refills the counter to full air.
            if (p.isInWaterOrBubble()) {
                ARIA.put(id, p.getMaxAirSupply());
            } else {
                // The counter starts at max air and loses one per dry call, then runs on below
                // zero. With 300 max air it reaches 0 after 300 calls; at -20 it deals 2 drowning
                // damage and goes back to 0, so a hit follows every 20 calls after that.
                int a = ARIA.getOrDefault(id, p.getMaxAirSupply()) - 1;
                if (a <= -20) { // un secondo senz'aria
                    a = 0;
                    p.hurt(p.damageSources().drown(), 2.0F);
                }
                ARIA.put(id, a);
            }
            // The map was written just above in both branches, so get is never null here.
            p.setAirSupply(Math.max(0, ARIA.get(id))); // la barra non scende sotto zero
        } else {
            ARIA.remove(id);
        }

        // 🐬🦎 fuori dall'acqua e dalla pioggia la pelle si secca
        if (t == EntityType.DOLPHIN || t == EntityType.AXOLOTL) {
            // Dolphins dry out after 2400 dry calls and axolotls after 6000; water, rain or a
            // bubble column resets the count.
            int piena = t == EntityType.DOLPHIN ? 2400 : 6000;
            int u = p.isInWaterRainOrBubble() ? piena
                    : UMIDITA.getOrDefault(id, piena) - 1;
            UMIDITA.put(id, Math.max(0, u));
            // The unclamped u is tested. Once the stored value hits 0, each later dry call yields
            // -1 and hurts again, so damage repeats every call until the skin is wet.
            if (u <= 0) p.hurt(p.damageSources().dryOut(), 1.0F);
        } else {
            UMIDITA.remove(id);
        }

        // l'acqua e la pioggia li feriscono; l'Enderman ferito di solito
        // si teletrasporta
        if (temeAcqua(t) && p.isInWaterRainOrBubble()
                && p.hurt(p.damageSources().drown(), 1.0F)
                && t == EntityType.ENDERMAN
                && p.getRandom().nextInt(10) != 0) {
            teletrasporta(p);
        }
        // al sole bruciano, a meno di un elmo, che si consuma
        if (bruciaAlSole(t) && alSole(p)) {
            // A helmet of any kind prevents ignition. A damageable one gains 0 or 1 damage per
            // exposed call; one that can't be damaged shields the wearer without wearing out.
            net.minecraft.world.item.ItemStack elmo = p.getItemBySlot(
                    net.minecraft.world.entity.EquipmentSlot.HEAD);
            if (!elmo.isEmpty()) {
                if (elmo.isDamageableItem()) {
                    elmo.setDamageValue(
                            elmo.getDamageValue() + p.getRandom().nextInt(2));
                    // When damage reaches the maximum, the break callback runs and the head slot
                    // is emptied.
                    if (elmo.getDamageValue() >= elmo.getMaxDamage()) {
                        p.onEquippedItemBroken(elmo.getItem(),
                                net.minecraft.world.entity.EquipmentSlot.HEAD);
                        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                                net.minecraft.world.item.ItemStack.EMPTY);
                    }
                }
            } else {
                p.igniteForSeconds(8.0F);
            }
        }

        // ⛄ si sciolgono nei biomi caldi e lasciano neve dove passano
        if (t == EntityType.SNOW_GOLEM) {
            BlockPos qui = p.blockPosition();
            // Melting costs 1 damage per call while standing in a biome with that tag.
            if (level.getBiome(qui).is(BiomeTags.SNOW_GOLEM_MELTS)) {
                p.hurt(p.damageSources().onFire(), 1.0F);
            }
            if (level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
                net.minecraft.world.level.block.state.BlockState neve =
                        Blocks.SNOW.defaultBlockState();
                // The four samples sit at x and z offsets of ±0.25 from the feet: i=0 gives (-,-),
                // 1 gives (+,-), 2 gives (-,+), 3 gives (+,+). Near a block edge they can land in
                // neighbouring blocks. Snow goes only into empty blocks where it can stand.
                for (int i = 0; i < 4; i++) {
                    BlockPos b = BlockPos.containing(
                            p.getX() + ((i % 2) * 2 - 1) * 0.25,
                            p.getY(),
                            p.getZ() + ((i / 2 % 2) * 2 - 1) * 0.25);
                    if (level.isEmptyBlock(b)
                            && neve.canSurvive(level, b)) {
                        level.setBlockAndUpdate(b, neve);
                    }
                }
            }
        }

        // 🐗 fuori dal Nether, dopo ZOMBIFICA tic, diventano zombificati
        if (t == EntityType.PIGLIN || t == EntityType.PIGLIN_BRUTE
                || t == EntityType.HOGLIN) {
            // Dimensions whose type is piglinSafe stop and reset the count.
            if (!level.dimensionType().piglinSafe()) {
                int dentro = FUORI_CASA.getOrDefault(id, 0) + 1;
                FUORI_CASA.put(id, dentro);
                // Conversion happens on the 301st call, so after 300 calls outside. Removing the
                // entry first makes the next count start from zero. The new body keeps the current
                // scale, and nausea lasts 200 ticks.
                if (dentro > ZOMBIFICA) {
                    FUORI_CASA.remove(id);
                    boolean hoglin = t == EntityType.HOGLIN;
                    Shape.become(p,
                            hoglin ? EntityType.ZOGLIN : EntityType.ZOMBIFIED_PIGLIN,
                            Shape.scaleOf(p));
                    p.addEffect(new MobEffectInstance(MobEffects.CONFUSION,
                            10 * 20, 0));
                    level.playSound(null, p.blockPosition(),
                            hoglin ? SoundEvents.HOGLIN_CONVERTED_TO_ZOMBIFIED
                                    : SoundEvents.PIGLIN_CONVERTED_TO_ZOMBIFIED,
                            SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            } else {
                FUORI_CASA.remove(id);
            }
        } else {
            FUORI_CASA.remove(id);
        }

        // l'Anziano, di tanto in tanto, rallenta lo scavare dei giocatori vicini
        if (t == EntityType.ELDER_GUARDIAN
                && (p.tickCount + id.hashCode()) % 1200 == 0) {
            // Targets are other players within 50 blocks (squared distance 2500) who aren't in
            // creative mode.
            for (ServerPlayer altro : level.getPlayers(other ->
                    other != p && other.distanceToSqr(p) < 50 * 50
                            && !other.isCreative())) {
                // Players already at Mining Fatigue III or stronger are skipped, so they are not
                // hit again with the screen effect.
                if (altro.hasEffect(MobEffects.DIG_SLOWDOWN)
                        && altro.getEffect(MobEffects.DIG_SLOWDOWN)
                                .getAmplifier() >= 2) continue;
                altro.connection.send(new net.minecraft.network.protocol
                        .game.ClientboundGameEventPacket(
                        net.minecraft.network.protocol.game.ClientboundGameEventPacket
                                .GUARDIAN_ELDER_EFFECT, 1.0F));
                // Amplifier 2 for 6000 ticks, which is five minutes.
                altro.addEffect(new MobEffectInstance(
                        MobEffects.DIG_SLOWDOWN, 5 * 60 * 20, 2));
            }
        }
    }

    /**
     * Returns false at night. Brightness must exceed 0.5, and then a roll decides. At brightness
     * 1.0 the bound is (1.0-0.4)*2 = 1.2, so nextFloat*30 < 1.2 passes about 4% of calls; at 0.6
     * it is about 1.3%. Water, rain or powder snow give shelter, and so does lacking sky access at
     * eye height.
     */
    private static boolean alSole(ServerPlayer p) {
        if (!p.level().isDay()) return false;
        float luce = p.getLightLevelDependentMagicValue();
        boolean riparato = p.isInWaterRainOrBubble()
                || p.isInPowderSnow || p.wasInPowderSnow;
        return luce > 0.5F
                && p.getRandom().nextFloat() * 30.0F < (luce - 0.4F) * 2.0F
                && !riparato
                && p.level().canSeeSky(BlockPos.containing(
                        p.getX(), p.getEyeY(), p.getZ()));
    }

    /** Un salto a caso come l'Enderman: true se riesce. */
    static boolean teletrasporta(ServerPlayer p) {
        // Up to 64 tries, each within ±32 blocks on x and z and from -32 to +31 on y.
        // randomTeleport rejects spots it can't use, so some or all tries may fail.
        for (int i = 0; i < 64; i++) {
            double x = p.getX() + (p.getRandom().nextDouble() - 0.5D) * 64.0D;
            double y = p.getY() + (p.getRandom().nextInt(64) - 32);
            double z = p.getZ() + (p.getRandom().nextDouble() - 0.5D) * 64.0D;
            // The origin is saved before the move so that the first sound plays where the player
            // left.
            Vec3 da = p.position();
            if (p.randomTeleport(x, y, z, true)) {
                p.level().playSound(null, da.x, da.y, da.z,
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                p.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0F, 1.0F);
                p.resetFallDistance();
                return true;
            }
        }
        return false;
    }

    /** Dimentica i contatori del giocatore. */
    public static void forget(ServerPlayer p) {
        // Clears all three counters for the player at once.
        ARIA.remove(p.getUUID());
        UMIDITA.remove(p.getUUID());
        FUORI_CASA.remove(p.getUUID());
    }

    /** 🦜 il biscotto che avvelena. */
    @SubscribeEvent
    public static void onMangia(LivingEntityUseItemEvent.Finish event) {
        // Checks Shape.typeOf, not corpo. A parrot body gets Poison for 900 ticks, then generic
        // damage equal to its maximum health.
        if (event.getEntity() instanceof ServerPlayer p
                && event.getItem().is(Items.COOKIE)
                && Shape.typeOf(p) == EntityType.PARROT) {
            p.addEffect(new MobEffectInstance(MobEffects.POISON, 45 * 20));
            p.hurt(p.damageSources().generic(), p.getMaxHealth()); // game over
        }
    }

    /** Chi non brucia ignora i danni da fuoco, e solo quelli. */
    @SubscribeEvent
    public static void onFuoco(LivingIncomingDamageEvent event) {
        // Cancels only damage sources tagged as fire; every other kind of damage still goes
        // through.
        if (event.getEntity() instanceof Player p && Shape.fireproof(p)
                && event.getSource().is(DamageTypeTags.IS_FIRE)) {
            event.setCanceled(true);
        }
    }

    /** 🎭 i proiettili fanno teletrasportare l'Enderman invece di colpirlo. */
    @SubscribeEvent
    public static void onColpito(LivingIncomingDamageEvent event) {
        // teletrasporta is evaluated last, only once the other checks pass. If all 64 tries fail,
        // the event is not cancelled and the projectile hits.
        if (event.getEntity() instanceof ServerPlayer p
                && Shape.typeOf(p) == EntityType.ENDERMAN
                && event.getSource().is(DamageTypeTags.IS_PROJECTILE)
                && teletrasporta(p)) {
            event.setCanceled(true);
        }
    }

    /**
     * Adds on-hit effects based on the attacker's body. Only hits whose direct entity is the
     * player count, so a projectile the player fires doesn't trigger them. The else-if chain
     * applies at most one branch.
     */
    @SubscribeEvent
    public static void onColpisce(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getDirectEntity() instanceof ServerPlayer p)) return;
        EntityType<?> t = Shape.typeOf(p);
        if (t == null) return;
        LivingEntity lui = event.getEntity();
        net.minecraft.world.Difficulty d = p.level().getDifficulty();

        if (t == EntityType.CAVE_SPIDER
                && d != net.minecraft.world.Difficulty.EASY
                && d != net.minecraft.world.Difficulty.PEACEFUL) {
            // Normal difficulty gives 7 seconds of Poison and Hard gives 15.
            lui.addEffect(new MobEffectInstance(
                    MobEffects.POISON, (d == net.minecraft.world.Difficulty.HARD ? 15 : 7) * 20, 0), p);
        } else if (t == EntityType.WITHER_SKELETON) {
            lui.addEffect(new MobEffectInstance(MobEffects.WITHER, 200), p);
        } else if (t == EntityType.HUSK) {               // fame ad ogni colpo
            // Duration scales with the difficulty id: Peaceful 0 gives 0 ticks, Easy 140, Normal
            // 280, Hard 420.
            lui.addEffect(new MobEffectInstance(MobEffects.HUNGER, 140 * d.getId()), p);
        } else if (t == EntityType.IRON_GOLEM) {          // lancia in aria
            lui.setDeltaMovement(lui.getDeltaMovement().add(0, 0.4, 0));
            // Setting hurtMarked sends the changed velocity to clients.
            lui.hurtMarked = true;
        } else if (t == EntityType.HOGLIN || t == EntityType.ZOGLIN || t == EntityType.RAVAGER) {
            // Horizontal unit vector from attacker to target. If both stand at the same spot,
            // normalize gives zero and only the 0.5 upward push remains.
            Vec3 via = lui.position().subtract(p.position()).multiply(1, 0, 1).normalize();
            lui.setDeltaMovement(lui.getDeltaMovement().add(via.x * 0.6, 0.5, via.z * 0.6));
            lui.hurtMarked = true;
        }
    }

    /** 💚🖤 i ragni non si avvelenano, i wither non appassiscono. */
    @SubscribeEvent
    public static void onEffetto(MobEffectEvent.Applicable event) {
        // Uses corpo rather than typeOf, and applies only to players.
        if (!(event.getEntity() instanceof Player p)) return;
        EntityType<?> t = Shape.corpo(p);
        if (t == null) return;
        var effetto = event.getEffectInstance().getEffect();
        if ((ragno(t) && effetto == MobEffects.POISON)
                || ((t == EntityType.WITHER_SKELETON || t == EntityType.WITHER)
                        && effetto == MobEffects.WITHER)) {
            // DO_NOT_APPLY refuses the effect before it lands.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** 😿 i Creeper scappano dai giocatori in forma di gatto. */
    @SubscribeEvent
    public static void onEntra(EntityJoinLevelEvent event) {
        // Goals are added only on the server-side level.
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof Creeper creeper) {
            // Priority 3. Creepers flee from players in cat or ocelot form within 6 blocks, at
            // speed 1.0 or 1.2 when close; creative and spectator players are ignored.
            creeper.goalSelector.addGoal(3, new net.minecraft.world.entity.ai.goal
                    .AvoidEntityGoal<>(creeper, Player.class,
                            e -> e instanceof Player pl && gatto(Shape.typeOf(pl)),
                            6.0F, 1.0, 1.2,
                            net.minecraft.world.entity.EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
        }
    }
}
