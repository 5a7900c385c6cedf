/*
 * Defines the Lust authority: its id, five abilities wired to handlers in other classes, and one
 * variant that bundles them. Each ability takes a press handler and a hold handler; three of them
 * branch on Drago.e(player) to route to Drago methods or to the non-dragon handlers. register()
 * declares each ability's damage text, then builds and registers the authority with
 * AuthorityRegistry. carries() is the check other classes use to see whether a player has Lust
 * awake.
 */
package com.alvevo.lust;

import com.alvevo.authcore.AuthData;
import com.alvevo.authcore.api.Ability;
import com.alvevo.authcore.api.Authority;
import com.alvevo.authcore.api.AuthorityRegistry;
import com.alvevo.authcore.api.Variant;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class LustAuthority {
   public static final ResourceLocation LUST = id("lust");
   /**
    * Same value as the literal given to threshold in register; the two are separate, so changing
    * one leaves the other as is.
    */
   public static final int THRESHOLD = 80;
   /**
    * Only the wings are built with Ability.held; every other ability uses selfCharged.
    */
   private static final Ability WINGS = Ability.held(
      id("wings"),
      "ability.reauthlust.wings",
      0,
      1,
      (player, variant) -> Wings.open(player),
      (player, variant) -> Wings.fly(player)
   );
   private static final Ability TRANSFIGURATION = Ability.selfCharged(
      id("transfiguration"),
      "ability.reauthlust.transfiguration",
      24,
      1,
      (player, variant) -> Transfiguration.press(player),
      (player, variant) -> Transfiguration.holding(player)
   );
   private static final Ability MUTATION = Ability.selfCharged(
      id("mutation"),
      "ability.reauthlust.mutation",
      0,
      0,
      (player, variant) -> {
         // Press goes to Drago.coda when Drago.e is true, otherwise to Topi.premi.
         if (Drago.e(player)) {
            Drago.coda(player);
         } else {
            Topi.premi(player);
         }
      },
      (player, variant) -> {
         // The hold handler does nothing while Drago.e is true.
         if (!Drago.e(player)) {
            Topi.tenuto(player);
         }
      }
   );
   private static final Ability PAWS = Ability.selfCharged(
      id("paws"),
      "ability.reauthlust.paws",
      200,
      0,
      (player, variant) -> {
         if (Drago.e(player)) {
            Drago.artiglio(player);
         } else {
            Zampate.premi(player);
         }
      },
      null
   );
   private static final Ability BEAST_MAW = Ability.selfCharged(
      id("beast_maw"),
      "ability.reauthlust.beast_maw",
      140,
      1,
      (player, variant) -> {
         if (Drago.e(player)) {
            Drago.soffioPremi(player);
         } else {
            LionHead.premi(player);
         }
      },
      (player, variant) -> {
         if (Drago.e(player)) {
            Drago.soffioTieni(player);
         } else {
            LionHead.tieni(player);
         }
      }
   );

   public static Ability beastMaw() {
      return BEAST_MAW;
   }

   public static Ability transfiguration() {
      return TRANSFIGURATION;
   }

   private LustAuthority() {
   }

   /**
    * All ids share the "reauthlust" namespace, the same modid the event subscribers use.
    */
   private static ResourceLocation id(String path) {
      return ResourceLocation.fromNamespaceAndPath("reauthlust", path);
   }

   public static Ability paws() {
      return PAWS;
   }

   public static Ability mutation() {
      return MUTATION;
   }

   public static Ability wings() {
      return WINGS;
   }

   /**
    * True only when AuthData reports the LUST authority awake for this player.
    */
   public static boolean carries(Player player) {
      return AuthData.awake(player, LUST);
   }

   private static void declareDamage() {
      // Suppliers read LustTuning each time they are called, so tuning changes reach the damage
      // text without re-registering.
      WINGS.damage(() -> LustTuning.f(LustTuning.CHARGE_CRASH), "ability.reauthlust.wings.damage");
      // Transfiguration gets a damage key but no value supplier; mutation declares none.
      TRANSFIGURATION.damage((Supplier)null, "ability.reauthlust.transfiguration.damage");
      MUTATION.noDamage();
      PAWS.damage(() -> LustTuning.f(LustTuning.PAW), "ability.reauthlust.paws.damage");
      BEAST_MAW.damage(() -> LustTuning.f(LustTuning.BEAST_MAW_BITE), "ability.reauthlust.beast_maw.damage");
   }

   public static void register() {
      // Damage is declared before the variant and authority are built from these ability objects.
      declareDamage();
      // List order sets the order the five abilities are handed to the variant.
      Variant capella = Variant.of(
         id("capella"),
         "variant.reauthlust.capella",
         1,
         List.of(TRANSFIGURATION, BEAST_MAW, WINGS, PAWS, MUTATION)
      );
      AuthorityRegistry.register(
         Authority.builder(LUST, "authority.reauthlust.lust")
            .colour(ChatFormatting.LIGHT_PURPLE)
            .hudColour(-1033058)
            .threshold(80)
            .madnessPerUse(0)
            .refusal("authority.reauthlust.lust.refusal")
            .confirm("authority.reauthlust.lust.fits", "authority.reauthlust.lust.again")
            .voices(
               new List[]{
                  List.of(
                     "reauthlust.voice.1.a", "reauthlust.voice.1.b", "reauthlust.voice.1.c", "reauthlust.voice.1.d"
                  ),
                  List.of(
                     "reauthlust.voice.2.a", "reauthlust.voice.2.b", "reauthlust.voice.2.c", "reauthlust.voice.2.d"
                  ),
                  List.of(
                     "reauthlust.voice.3.a", "reauthlust.voice.3.b", "reauthlust.voice.3.c", "reauthlust.voice.3.d"
                  )
               }
            )
            .variants(new Variant[]{capella})
            .build()
      );
   }
}
