package com.alvevo.lust.client;

import com.alvevo.authcore.api.Plough;
import com.alvevo.authcore.client.EyeDamage;
import com.alvevo.authcore.sonar.SonarView;
import com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustEntities;
import com.alvevo.lust.Shape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registrazioni lato client: renderer, layer del giocatore e agganci ad Authority Core. */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LustClientSetup {
	private LustClientSetup() {}

	@SubscribeEvent
	public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(LustEntities.LION_HEAD.get(), LionHeadRenderer::new);
		event.registerEntityRenderer(LustEntities.DETRITO.get(), DetritoRenderer::new);
		event.registerEntityRenderer(LustEntities.TOPO.get(), ClientTopi.Renderer::new);
		event.registerEntityRenderer(LustEntities.DRAGO.get(), ClientDrago.Renderer::new);
	}

	@SubscribeEvent
	public static void onLayers(EntityRenderersEvent.AddLayers event) {
		// Every player skin model gets both layers.
		for (var skin : event.getSkins()) {
			if (event.getSkin(skin) instanceof PlayerRenderer r) {
				r.addLayer(new ZampeLayer(r, event.getContext().getItemInHandRenderer()));
				r.addLayer(new ClientCoda.Layer(r));   // la coda
			}
		}
	}

	@SubscribeEvent
	public static void onSetup(FMLClientSetupEvent event) {
		// Il sonar rende ciechi se si porta la forma di un warden o di un
		// pipistrello.
		SonarView.blindWhen(() -> {
			var mc = Minecraft.getInstance();
			var forma = mc.player == null ? null : ClientShapes.of(mc.player.getUUID());
			return forma != null
					&& (forma.type() == EntityType.WARDEN
					|| forma.type() == EntityType.BAT);
		});
		// A ogni ping del sonar, la cinematica.
		SonarView.onPing(LustCinematic::ping);
		// Fuori dalla produzione si controlla l'anatomia.
		if (!FMLEnvironment.production)
			Anatomia.check();
		ZampeAnim.register();

		// Il boost delle ali, acceso sul client.
		Plough.gate("lust_boost", true, player -> ClientWings.boost(player.getUUID()));
		// These are plain static hooks: assigning replaces whatever was set before.
		VoxelPlayerRenderer.armorGrowth = ClientArmatura::crescita;
		VoxelPlayerRenderer.forceVoxel = ClientArmatura::inCorso;
		// Il tipo della forma portata, visto dal client.
		Shape.tipoClient = id -> {
			ClientShapes.Shape forma = ClientShapes.of(id);
			return forma == null ? null : forma.type();
		};

		// La faccia non è sua se la testa è una parte indossata.
		EyeDamage.facciaNonSua = player -> {
			var worn = ClientShapeParts.of(player.getUUID());
			return worn != null
					&& worn.parts().contains(VoxelBodyPart.HEAD);
		};
		// Le gambe sono altrui se almeno una è una parte indossata.
		VoxelPlayerRenderer.gambeAltrui = player -> {
			var worn = ClientShapeParts.of(player.getUUID());
			return worn != null
					&& (worn.parts().contains(VoxelBodyPart.RIGHT_LEG)
					|| worn.parts().contains(VoxelBodyPart.LEFT_LEG));
		};
	}
}
