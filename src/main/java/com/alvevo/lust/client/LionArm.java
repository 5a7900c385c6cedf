package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvevo.authcore.client.AnimationPass;
import com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.Drago;
import com.alvevo.lust.LionHead;
import com.alvevo.lust.LustNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Il braccio da cui parte la testa di leone: niente mano in prima persona,
 * manica colorata in terza.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
final class LionArm {
	/**
	 * Plain white texture, so the sleeve takes its whole color and alpha from the vertex color
	 * passed to render.
	 */
	private static final ResourceLocation BIANCO =
			ResourceLocation.fromNamespaceAndPath("reauthcore", "textures/misc/voxel_white.png");
	private LionArm() {}

	/**
	 * La mano non si disegna se una testa occupa quella mano o se si è
	 * il drago.
	 */
	@SubscribeEvent
	public static void onMano(RenderHandEvent event) {
		Minecraft mc = Minecraft.getInstance();
		// No player means no hand to hide.
		if (mc.player == null) return;
		if (LionHead.occupa(mc.player, event.getHand())
				|| Drago.e(mc.player))
			event.setCanceled(true);
	}

	/**
	 * Rotella mentre una testa tiene qualcuno: il verso va al server e la
	 * rotella non fa altro.
	 */
	@SubscribeEvent
	public static void onRotella(InputEvent.MouseScrollingEvent event) {
		Minecraft mc = Minecraft.getInstance();
		// While a screen is open, the wheel belongs to the screen.
		if (mc.player == null || mc.screen != null) return;
		// A zero delta must stop here, because the sign test below would turn 0 into -1.
		if (event.getScrollDeltaY() == 0) return;
		if (!LionHead.tieneQualcuno(mc.player)) return;
		// Cancelling keeps the wheel from changing the hotbar slot. Only the direction goes to the
		// server, never the size of the step.
		event.setCanceled(true);
		LustNetwork.sendRotella(event.getScrollDeltaY() > 0 ? 1 : -1);
	}

	/**
	 * LOWEST priority with receiveCanceled: runs after every other handler, and even when one of
	 * them has cancelled the player render.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void onRender(RenderPlayerEvent.Pre event) {
		// Nel passaggio in prima persona non si disegna la manica.
		if (AnimationPass.firstPerson()) return;
		// Il giocatore è già stato ridisegnato dalla posa di volo.
		if (FlightPose.rifatto(event)) return;
		if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
		// Con una forma addosso la manica non si disegna.
		if (ClientShapes.of(player.getUUID()) != null) return;
		List<LionHead> teste = LionHead.di(player);
		if (teste.isEmpty()) return;
		ClientShapeParts.Worn worn = ClientShapeParts.of(player.getUUID());

		var model = event.getRenderer().getModel();
		PoseStack pose = event.getPoseStack();
		for (LionHead testa : teste) {
			VoxelBodyPart slot = testa.braccioDestro()
					? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM;
			// Fades in over the first 10 ticks: tickCount 5, partial 0.5 gives 0.55.
			float colore = net.minecraft.util.Mth.clamp(
					(testa.tickCount + event.getPartialTick()) / 10f, 0f, 1f);
			boolean pezzo = worn != null && worn.parts().contains(slot);
			// A worn part is fully opaque. Otherwise the alpha peaks at 0.92, or 0.55 while the
			// head returns: colore 0.5 gives 0.46, which is alpha 117.
			float alfa = pezzo ? 1f : colore * (testa.torna() ? 0.55f : 0.92f);

			net.minecraft.client.model.geom.ModelPart manica = testa.braccioDestro()
					? model.rightSleeve : model.leftSleeve;
			// Posing on the bone changes the stack, and popPose undoes it.
			pose.pushPose();
			VoxelPlayerRenderer.poseOnBone(player, event.getRenderer(),
					event.getPartialTick(), pose, slot);
			// La manica si disegna in posa zero sull'osso del braccio, poi si
			// rimette com'era.
			net.minecraft.client.model.geom.PartPose prima = manica.storePose();
			// Visibility and pose are saved so the normal model render still sees the sleeve as it
			// was.
			boolean visibile = manica.visible;
			manica.loadPose(net.minecraft.client.model.geom.PartPose.ZERO);
			manica.visible = true;
			// The color 70, 74, 158 is the same as CRINIERA in LionHeadRenderer, so the sleeve
			// matches the neck.
			manica.render(pose, event.getMultiBufferSource()
							.getBuffer(net.minecraft.client.renderer.RenderType
									.entityTranslucent(BIANCO)),
					event.getPackedLight(), net.minecraft.client.renderer
							.texture.OverlayTexture.NO_OVERLAY,
					net.minecraft.util.FastColor.ARGB32.color(
							Math.round(alfa * 255), 70, 74, 158));
			manica.loadPose(prima);
			manica.visible = visibile;
			pose.popPose();
		}
	}
}
