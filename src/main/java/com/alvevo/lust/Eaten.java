/*
 * Moves a recorded form from one player to another on a "take" touch and keeps a two-sided ledger
 * in persistent data. The victim's TAKEN compound maps an entity type's registry id to the taker's
 * UUID, and the taker's EATEN list holds one From/Type entry per form gained. taken() checks that
 * ledger and prunes entries the online taker no longer backs. onClone carries TAKEN through every
 * clone, carries EATEN only when the clone is not from a death, and on death releases the dead
 * taker's claims on online victims.
 */
package com.alvevo.lust;

import com.alvevo.authcore.api.Clash;
import com.alvevo.authcore.api.TouchEvent;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "reauthlust")
public final class Eaten {
   private static final String TAKEN = "ReAuthLustTaken";
   private static final String EATEN = "ReAuthLustEaten";

   private Eaten() {
   }

   @SubscribeEvent
   public static void onTouched(TouchEvent event) {
      if (!event.is("take")) {
         return;
      }
      // Only a Lust carrier for whom Shape.is is true can be taken from.
      if (event.target() instanceof ServerPlayer her && LustAuthority.carries(her)) {
         if (!Shape.is(her)) {
            return;
         }
         // The toucher must be a different server player, so touching oneself does nothing.
         if (event.by() instanceof ServerPlayer him && him != her) {
            EntityType<?> type = Shape.typeOf(her);
            // A null type or the plain player type leaves both players untouched.
            if (type != null && type != EntityType.PLAYER) {
               ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
               // getCompound yields a detached empty compound when the key is absent, so the put
               // below is what stores the first entry.
               CompoundTag taken = her.getPersistentData().getCompound(TAKEN);
               // Keyed by type id, so a second take of the same type overwrites the earlier
               // taker's UUID.
               taken.putUUID(id.toString(), him.getUUID());
               her.getPersistentData().put(TAKEN, taken);
               Shape.clear(her);
               CompoundTag entry = new CompoundTag();
               entry.putUUID("From", her.getUUID());
               entry.putString("Type", id.toString());
               // Entries stored under another tag type than the compound read as an empty list.
               ListTag eaten = him.getPersistentData().getList(EATEN, Tag.TAG_COMPOUND);
               // Appended with no duplicate check.
               eaten.add(entry);
               him.getPersistentData().put(EATEN, eaten);
               Shape.become(him, type);
               Clash.show(him, her, "reauthlust.clash.form_eaten", SoundEvents.GENERIC_EAT);
            }
         }
      }
   }

   /**
    * False with no entry for the type; otherwise true if the recorded taker is offline or still
    * lists a matching eaten entry. Example: he is online but has no From=her, Type=id entry, so
    * the entry is removed and false returned.
    */
   public static boolean taken(ServerPlayer her, EntityType<?> type) {
      CompoundTag taken = her.getPersistentData().getCompound(TAKEN);
      String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
      if (!taken.hasUUID(id)) {
         return false;
      }
      ServerPlayer him = her.server.getPlayerList().getPlayer(taken.getUUID(id));
      if (him != null && !holds(him, her.getUUID(), id)) {
         taken.remove(id);
         her.getPersistentData().put(TAKEN, taken);
         return false;
      }
      return true;
   }

   /**
    * Linear scan; entries lacking a From UUID never match.
    */
   private static boolean holds(Player him, UUID from, String id) {
      ListTag eaten = him.getPersistentData().getList(EATEN, Tag.TAG_COMPOUND);
      for (int i = 0; i < eaten.size(); i++) {
         CompoundTag e = eaten.getCompound(i);
         if (e.hasUUID("From") && e.getUUID("From").equals(from) && id.equals(e.getString("Type"))) {
            return true;
         }
      }
      return false;
   }

   @SubscribeEvent
   public static void onClone(PlayerEvent.Clone event) {
      // Copied whether or not the clone follows a death.
      CompoundTag ledger = event.getOriginal().getPersistentData().getCompound(TAKEN);
      if (!ledger.isEmpty()) {
         event.getEntity().getPersistentData().put(TAKEN, ledger);
      }

      if (!event.isWasDeath()) {
         ListTag kept = event.getOriginal().getPersistentData().getList(EATEN, Tag.TAG_COMPOUND);
         if (!kept.isEmpty()) {
            event.getEntity().getPersistentData().put(EATEN, kept);
         }
      } else if (event.getOriginal() instanceof ServerPlayer him) {
         ListTag eaten = him.getPersistentData().getList(EATEN, Tag.TAG_COMPOUND);

         for (int i = 0; i < eaten.size(); i++) {
            CompoundTag e = eaten.getCompound(i);
            if (e.hasUUID("From")) {
               ServerPlayer her = him.server.getPlayerList().getPlayer(e.getUUID("From"));
               if (her != null) {
                  CompoundTag taken = her.getPersistentData().getCompound(TAKEN);
                  String type = e.getString("Type");
                  // Removed only while it still names the dead player, so a claim another taker
                  // now holds stays. Offline victims keep theirs until taken() sees this player
                  // online without the entry.
                  if (taken.hasUUID(type) && taken.getUUID(type).equals(him.getUUID())) {
                     taken.remove(type);
                     her.getPersistentData().put(TAKEN, taken);
                     her.displayClientMessage(Component.translatable("reauthlust.form_back"), true);
                  }
               }
            }
         }

         // Shape.clear runs on the reborn player only if the dead one had eaten entries.
         if (event.getEntity() instanceof ServerPlayer reborn && !eaten.isEmpty() && Shape.is(reborn)) {
            Shape.clear(reborn);
         }
      }
   }
}
