package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.world.phys.Vec3;

/**
 * Disegna le zampe sulle braccia del giocatore mentre sono fuori.
 * A riposo non disegna niente.
 */
public final class ZampeLayer extends PlayerItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
  public ZampeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, ItemInHandRenderer mani) {
    super(parent, mani);
  }

  /**
   * super.render is not called, so this layer draws nothing held in the hands.
   */
  @Override
  public void render(PoseStack pose, MultiBufferSource buffers, int luce, AbstractClientPlayer player,
      float passo, float quanto, float partialTick, float eta, float testaYaw, float testaPitch) {
    // Per un sosia lo stato è quello del giocatore vero.
    player = SosiaPlayer.vero(player) instanceof AbstractClientPlayer lei ? lei : player;
    float fuori = ZampeAnim.fuori(player, partialTick);
    // At rest, or when the player is invisible, nothing is drawn.
    if (fuori <= 0f || player.isInvisible()) return;
    String anim = ZampeAnim.nome(player);
    float tempo = ZampeAnim.tempo(player, partialTick);
    int overlay = LivingEntityRenderer.getOverlayCoords(player, 0f);
    // Prima con la texture delle zampe; mentre escono o rientrano, sopra una passata bianca.
    passata(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ZampeModello.TEXTURE)),
        luce, overlay, anim, tempo, fuori, 0, player, partialTick);
    // The white pass gets a null player, so it never marks the trail.
    if (fuori < 1f)
      passata(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ZampeModello.BIANCO)),
          luce, overlay, anim, tempo, fuori, 1, null, partialTick);
  }

  private void passata(PoseStack pose, VertexConsumer buffer, int luce, int overlay,
      String anim, float tempo, float fuori, int passo, AbstractClientPlayer chi, float partialTick) {
    PlayerModel<AbstractClientPlayer> model = getParentModel();
    // Points given to the callback are relative to the camera; adding the camera position turns
    // them into world coordinates.
    Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
    double adesso = chi == null ? 0 : chi.level().getGameTime() + (double) partialTick;
    for (boolean destra : new boolean[]{true, false}) {
      // Each arm gets its own pose push, and the matrix is popped again after that arm.
      pose.pushPose();
      (destra ? model.rightArm : model.leftArm).translateAndRotate(pose);
      if (chi != null && fuori >= 1f) {
        // Le punte delle dita vicine al giocatore segnano la scia del graffio.
        ModelloBB.punte = (dito, p) -> {
          Vec3 mondo = cam.add(p.x, p.y, p.z);
          // A squared distance of 16 means within 4 blocks.
          if (mondo.distanceToSqr(chi.position()) < 16.0)
            GraffioParticle.Scia.segna(chi.getId(), destra, dito, mondo, adesso);
        };
      }
      try {
        ZampeModello.disegna(pose, buffer, luce, overlay, destra, anim, tempo, fuori, passo);
      } finally {
        // Cleared in finally so the callback never outlives this draw, even if drawing throws.
        ModelloBB.punte = null;
      }
      pose.popPose();
    }
  }
}
