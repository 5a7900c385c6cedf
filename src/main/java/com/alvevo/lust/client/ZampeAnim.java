package com.alvevo.lust.client;

import com.alvevo.lust.LustMod;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Le animazioni delle zampate sul corpo del giocatore, su un proprio strato di playerAnimator,
 * e per ogni giocatore lo stato di quanto le zampe sono fuori.
 */
public final class ZampeAnim {
  private static final ResourceLocation STRATO = ResourceLocation.fromNamespaceAndPath("reauthlust", "zampe");
  private static final int PRIORITA = 1300;

  /** Tick di tenuta a clip finito prima di rientrare, e quanto ci mette a uscire/rientrare. */
  private static final int TENUTA = 50;

  private static final float USCITA = 5f;
  private static final float RIENTRO = 5f;

  /** Una finta avviata: nome del clip, tick d'inizio, tick da cui le zampe escono e durata del clip. */
  private record Stato(String nome, long inizio, long fuoriDa, int durata) {}

  /**
   * An entry stays until dimentica(). Clips that do not bring the paws out never touch it.
   */
  private static final Map<UUID, Stato> STATI = new HashMap<>();

  private ZampeAnim() {}

  public static void register() {
    PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(STRATO, PRIORITA, player -> new ModifierLayer());
  }

  public static void play(int entityId, String nome) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null) return;
    Entity e = mc.level.getEntity(entityId);
    if (!(e instanceof AbstractClientPlayer player)) return;
    long adesso = mc.level.getGameTime();
    // I clip "follia" e "topi" non tirano fuori le zampe: suonano solo l'animazione.
    boolean zampe = !nome.startsWith("follia") && !nome.startsWith("topi");
    // Se le zampe della finta prima sono ancora fuori, si continua da quando erano uscite.
    Stato prima = STATI.get(player.getUUID());
    // Evaluated with partialTick 0 at the current tick. If the paws are already fully in, the exit
    // restarts from now.
    long fuoriDa = prima != null && fuori(prima, adesso, 0f) > 0f ? prima.fuoriDa() : adesso;
    // Stored before the clip is looked up, so the paws still come out when the animation is
    // missing.
    if (zampe) STATI.put(player.getUUID(), new Stato(nome, adesso, fuoriDa, ZampeModello.ticks(nome)));
    IAnimation strato = PlayerAnimationAccess.getPlayerAssociatedData(player).get(STRATO);
    IPlayable suonabile = PlayerAnimationRegistry.getAnimation(
        ResourceLocation.fromNamespaceAndPath("reauthlust", nome));
    KeyframeAnimation anim = suonabile instanceof KeyframeAnimation k ? k : null;
    if (strato instanceof ModifierLayer playable && anim != null) {
      // Fades in over 3 ticks, replacing whatever this layer was playing.
      playable.replaceAnimationWithFade(
          AbstractFadeModifier.standardFadeIn(3, Ease.INOUTSINE),
          new KeyframeAnimationPlayer(anim)
              .setFirstPersonMode(ModList.get().isLoaded("firstperson")
                  ? FirstPersonMode.DISABLED : FirstPersonMode.THIRD_PERSON_MODEL)
              .setFirstPersonConfiguration(new FirstPersonConfiguration().setShowRightArm(true).setShowLeftArm(true)),
          true);
    } else {
      LustMod.LOGGER.warn("Zampate: niente animazione {} per il corpo", nome);
    }
  }

  /**
   * Quanto le zampe sono fuori, da 0 a 1: escono in {@link #USCITA} tick, e rientrano in
   * {@link #RIENTRO} tick dopo la durata del clip più {@link #TENUTA}.
   */
  public static float fuori(Player player, float partialTick) {
    // The state is read under the UUID of SosiaPlayer.vero(player), the same key the layer uses.
    Stato s = STATI.get(SosiaPlayer.vero(player).getUUID());
    return s == null ? 0f : fuori(s, player.level().getGameTime(), partialTick);
  }

  private static float fuori(Stato s, long adesso, float partialTick) {
    // Example: 2.5 ticks after fuoriDa, esce = 2.5 / 5 = 0.5.
    float dall = adesso - s.fuoriDa() + partialTick;
    float esce = Mth.clamp(dall / USCITA, 0f, 1f);
    // Tick passati dalla fine del clip e della tenuta.
    float dopo = adesso - s.inizio() + partialTick - s.durata() - TENUTA;
    float rientra = dopo <= 0f ? 1f : Mth.clamp(1f - dopo / RIENTRO, 0f, 1f);
    return Math.min(esce, rientra);
  }

  /** La finta avviata per ultima (null se nessuna). */
  public static String nome(Player player) {
    Stato s = STATI.get(SosiaPlayer.vero(player).getUUID());
    return s == null ? null : s.nome();
  }

  /** Tick dall'inizio del clip. */
  public static float tempo(Player player, float partialTick) {
    Stato s = STATI.get(SosiaPlayer.vero(player).getUUID());
    return s == null ? 0f : player.level().getGameTime() - s.inizio() + partialTick;
  }

  /** Dimentica lo stato di tutti i giocatori. */
  public static void dimentica() {
    STATI.clear();
  }
}
