/*
 * Runs the Lust life pool on the server: per-tick refill, healing and body regrowth, pool-absorbed
 * damage, fire and cold scaling, client sync, and cleanup on logout, respawn and clone. Damage
 * passes through two listeners in order: onTemperature scales the incoming amount and stores the
 * multiplier in WEIGHT, then onDamage removes that weight and hands it to LifePool.hitWeighed.
 * LAST_HURT and COLD_HIT timestamps, written by those damage paths, gate healing and regrowth in
 * onTick. SENT remembers the last values sent to the client so sync can throttle packets.
 */
package com.alvevo.lust;

import com.alvevo.authcore.AuthData;
import com.alvevo.authcore.api.Clash;
import com.alvevo.authcore.api.MagicElement;
import com.alvevo.authcore.api.TouchEvent;
import com.alvevo.authcore.api.WrathfulFlames;
import com.alvevo.authcore.sonar.Sonar;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import com.alvevo.lust.rules.LifePool;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "reauthlust")
public final class LifeEvents {
   /**
    * Colour values as packed RGB ints; LUST_BLOOD is the body tint paint sets and checks.
    */
   public static final int LUST_PINK = 15744158;
   public static final int LUST_BLOOD = 9315528;
   /**
    * Game time of the last hit the pool absorbed, read by onTick to delay healing and regrowth.
    */
   private static final Map<UUID, Long> LAST_HURT = new ConcurrentHashMap<>();
   /**
    * Last values sent per player, compared by sync to decide whether to send again.
    */
   private static final Map<UUID, LifeEvents.Sent> SENT = new ConcurrentHashMap<>();
   private static final int REGROW_DELAY_TICKS = 60;

   private LifeEvents() {
   }

   /**
    * Highest priority so the pool settles the hit before other Pre listeners see the amount.
    */
   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onDamage(LivingDamageEvent.Pre event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         if (LustAuthority.carries(player) && LifeData.has(player)) {
            float pool = LifeData.points(player);
            // Removed before the empty-pool return so a stored weight never carries over to a
            // later hit.
            Float weight = WEIGHT.remove(player.getUUID());
            // With an empty pool the damage passes through unchanged and no hurt time is recorded.
            if (pool <= 0.0F) {
               return;
            }
            LifePool.Hit hit = LifePool.hitWeighed(pool, player.getHealth(), event.getNewDamage(), weight == null ? 1.0F : weight.floatValue());
            LifeData.setPoints(player, hit.pool());
            markHurt(player);
            if (hit.survived()) {
               // Leaves a sliver of health instead of killing: with 10 health the damage becomes
               // 9.999, leaving 0.001; the max guards against a negative amount.
               event.setNewDamage(Math.max(0.0F, player.getHealth() - 0.001F));
               LifeData.setReviving(player, true);
            }
         }
      }
   }

   @SubscribeEvent
   public static void onRespawnWings(PlayerEvent.PlayerRespawnEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         // Returning from the End only resets wing timers; any other respawn drops wing state
         // entirely.
         if (event.isEndConquered()) {
            Wings.resetTimers(player);
         } else {
            Wings.forget(player);
         }
      }
   }

   @SubscribeEvent
   public static void onClone(PlayerEvent.Clone event) {
      LifeData.copy(event.getOriginal(), event.getEntity());
   }

   /**
    * Drops every per-player entry held here and asks each helper to forget the player.
    */
   @SubscribeEvent
   public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      LAST_HURT.remove(event.getEntity().getUUID());
      SENT.remove(event.getEntity().getUUID());
      TO_MEND.remove(event.getEntity().getUUID());
      if (event.getEntity() instanceof ServerPlayer player) {
         Transfiguration.forget(player);
         Wings.forget(player);
         Drago.forget(player);
         Sonar.forget(player);
         Carica.forget(player);
         Zampate.forget(player);
         Topi.forget(player);
         Follia.forget(player);
         Mutation.forget(player);
         Decapitazione.forget(player);
         ShapePowers.forget(player);
         ShulkerSalto.dimentica(player);
         Pungiglione.forget(player.getUUID());
      }
   }

   /**
    * Any running Regeneration is cancelled so a hit interrupts regrowth at once.
    */
   private static void markHurt(ServerPlayer player) {
      LAST_HURT.put(player.getUUID(), player.level().getGameTime());
      if (Regeneration.isRunning(player.getUUID())) {
         Regeneration.cancel(player.getUUID());
      }
   }

   /**
    * Writes and syncs only when the tint actually changes, so calling this every tick sends no
    * packets.
    */
   private static void paint(ServerPlayer player, boolean lust) {
      VoxelDamageState body = VoxelDamageManager.serverState(player.getUUID());
      if (lust && body.bloodTint() != LUST_BLOOD) {
         body.setBloodTint(LUST_BLOOD);
         VoxelDamageManager.syncTrackingAndSelf(player, player.getUUID());
      }
      else if (!lust && body.bloodTint() == LUST_BLOOD) {
         // Only clears a tint this code set; any other non-zero tint is left alone.
         body.setBloodTint(0);
         VoxelDamageManager.syncTrackingAndSelf(player, player.getUUID());
      }
   }

   /**
    * Sends on the first call, when points move by at least 0.25, when max or reviving change, or
    * after 40 ticks. Example: last sent 10.0 at tick 100; 10.2 at tick 120 is skipped, the same
    * value at tick 140 is sent.
    */
   private static void sync(ServerPlayer player, float pool, float max, boolean reviving, long now) {
      LifeEvents.Sent last = SENT.get(player.getUUID());
      if (last == null
         || Math.abs(last.points() - pool) >= 0.25F
         || last.max() != max
         || last.reviving() != reviving
         || now - last.at() >= 40L) {
         SENT.put(player.getUUID(), new LifeEvents.Sent(pool, max, reviving, now));
         LustNetwork.sendLife(player, pool, max, reviving);
      }
   }

   /**
    * Maps a player to the UUID of the entity credited when their flesh returns; consumed once in
    * onTick.
    */
   private static final Map<UUID, UUID> TO_MEND = new ConcurrentHashMap<>();
   /**
    * Game time of the last hit taken while reviving, which blocks healing for
    * COLD_NO_REGEN_SECONDS.
    */
   private static final Map<UUID, Long> COLD_HIT = new ConcurrentHashMap<>();

   /**
    * Clears WEIGHT first, so a hit that is not scaled reaches onDamage with weight 1.
    */
   @SubscribeEvent
   public static void onTemperature(LivingIncomingDamageEvent event) {
      if (event.getEntity() instanceof ServerPlayer player && LustAuthority.carries(player)) {
         WEIGHT.remove(player.getUUID());
         DamageSource source = event.getSource();
         boolean wrathful = WrathfulFlames.is(source, player);
         boolean fire = wrathful || MagicElement.of(source).contains(MagicElement.FIRE);
         boolean below = LifeData.reviving(player);
         if (fire || below) {
            double times;
            // While reviving, every hit is scaled: wrathful flames, other fire, or anything else
            // by the cold flesh multiplier. Outside reviving only fire hits are scaled.
            if (below) {
               times = wrathful
                  ? LustTuning.WRATHFUL_BELOW_ZERO_MULTIPLIER.get()
                  : (fire ? LustTuning.FIRE_BELOW_ZERO_MULTIPLIER.get() : LustTuning.COLD_FLESH_MULTIPLIER.get());
               COLD_HIT.put(player.getUUID(), player.level().getGameTime());
               Regeneration.cancel(player.getUUID());
            } else {
               times = wrathful ? LustTuning.WRATHFUL_FLESH_MULTIPLIER.get() : LustTuning.FIRE_FLESH_MULTIPLIER.get();
            }

            // Divided by the burn scale. Example: multiplier 2 and scale 1 turn an amount of 4
            // into 8, and 2 is stored as the weight.
            times /= WrathfulFlames.burnScale(source, player);
            WEIGHT.put(player.getUUID(), (float)times);
            event.setAmount(event.getAmount() * (float)times);
         }
      }
   }

   /**
    * Multiplier chosen for the hit in progress, put by onTemperature and taken by onDamage.
    */
   private static final Map<UUID, Float> WEIGHT = new ConcurrentHashMap<>();

   @SubscribeEvent
   public static void onTick(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         // Helper ticks run for every server player, even dead or suppressed ones, before the life
         // logic.
         Transfiguration.tick(player);
         Drago.tick(player);
         Wings.tick(player);
         WingsWounds.tick(player);
         Carica.tick(player);
         Zampate.tick(player);
         Topi.tick(player);
         Follia.tick(player);
         Mutation.tick(player);
         LionHead.tickGiocatore(player);
         Decapitazione.tick(player);
         ShapePowers.tick(player);
         ShapePowers.fade(player.serverLevel());
         if (!player.isDeadOrDying()) {
            // Returns before any cleanup, so a suppressed carrier keeps pool and tint.
            if (AuthData.suppressed(player)) {
               return;
            }
            if (!LustAuthority.carries(player)) {
               if (Wings.out(player) || Wings.inVolo(player)) {
                  Wings.forget(player);
               }

               WingsWounds.forget(player);
               // The has check makes the clear and the zero send happen once, not every tick.
               if (LifeData.has(player)) {
                  LifeData.clear(player);
                  paint(player, false);
                  SENT.remove(player.getUUID());
                  LustNetwork.sendLife(player, 0.0F, 0.0F, false);
               }
            } else {
               float max = LifeData.maxPoints(player);
               // A carrier with no stored pool starts full.
               if (!LifeData.has(player)) {
                  LifeData.setPoints(player, max);
               }

               paint(player, true);
               // Refill per tick from MINUTES_PER_LIFE, capped at max.
               float pool = LifePool.add(LifeData.points(player), LifePool.timeRefillPerTick(LustTuning.MINUTES_PER_LIFE.get()), max);
               LifeData.setPoints(player, pool);
               long now = player.level().getGameTime();
               // Far-past default that still leaves room to subtract without overflowing.
               long lastHurt = LAST_HURT.getOrDefault(player.getUUID(), -4611686018427387904L);
               long coldHit = COLD_HIT.getOrDefault(player.getUUID(), -4611686018427387904L);
               // Seconds become ticks at 20 per second. Example: 5 seconds is 100 ticks; a cold
               // hit at tick 950 blocks mending until after tick 1050.
               boolean mending = now - coldHit > LustTuning.COLD_NO_REGEN_SECONDS.get() * 20.0;
               if (mending && LifePool.shouldRegenerate(pool, now, lastHurt)) {
                  if (player.getHealth() < player.getMaxHealth()) {
                     // At 20 ticks a second this heals about 8.33 health per second while
                     // regenerating.
                     player.heal(0.41666666F);
                  }

                  VoxelDamageState body = VoxelDamageManager.serverState(player.getUUID());
                  // Regrowth and mending wait 60 ticks after the last absorbed hit, longer than
                  // the healing check may need.
                  boolean regrow = now - lastHurt >= 60L;
                  // Starts only with damage to mend and none of the three regrowth processes
                  // running.
                  if (regrow
                     && body.hasDamage()
                     && !Regeneration.isRunning(player.getUUID())
                     && !Carne.isRunning(player.getUUID())
                     && !Decapitazione.rinasce(player.getUUID())) {
                     Regeneration.start(player.getUUID(), 1.0F, ShapeParts.partsOf(player));
                  }

                  // Only removed when regrow holds, so the credit waits until flesh can return.
                  final UUID by = regrow ? TO_MEND.remove(player.getUUID()) : null;
                  if (by != null) {
                     TouchEvent.post(player, LustAuthority.LUST, null, "mend", player, player.position());
                     Entity who = player.serverLevel().getEntity(by);
                     // The credited entity can be null if unloaded or not living.
                     Clash.show(who instanceof LivingEntity l ? l : null, player, "reauthlust.clash.flesh_returns", SoundEvents.SLIME_BLOCK_PLACE);
                  }
               }

               // Reviving ends once health is back to full.
               if (LifeData.reviving(player) && player.getHealth() >= player.getMaxHealth()) {
                  LifeData.setReviving(player, false);
               }

               sync(player, pool, max, LifeData.reviving(player), now);
            }
         }
      }
   }

   /**
    * Snapshot of one send, with the game time it happened.
    */
   private static record Sent(float points, float max, boolean reviving, long at) {
   }
}
