package com.alvevo.lust.client;

import com.alvevo.authcore.api.AuthorityKeys;
import com.alvevo.lust.LustNetwork;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Power key hooks. Without a worn shape, the key does nothing here.
 */
public final class MobKey {
	private MobKey() {}

	@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static final class Registra {
		private Registra() {}

		/** Tasto del potere: con una forma addosso chiede al server di usarne il potere. */
		@SubscribeEvent
		public static void onSetup(FMLClientSetupEvent event) {
			// enqueueWork runs the registration on the main thread, not during the parallel setup.
			event.enqueueWork(() -> AuthorityKeys.register(
					AuthorityKeys.Key.POWER, "reauthlust", () -> {
				var mc = Minecraft.getInstance();
				if (mc.player != null && ClientShapes.of(mc.player.getUUID()) != null)
					LustNetwork.sendUsePower();
			}));
			// Anche come gestore generico: il tasto è consumato solo con una forma.
			event.enqueueWork(() -> AuthorityKeys.registerAny(
					AuthorityKeys.Key.POWER, () -> {
				var mc = Minecraft.getInstance();
				if (mc.player != null && ClientShapes.of(mc.player.getUUID()) != null) {
					LustNetwork.sendUsePower();
					return true;
				}
				return false;
			}));
		}
	}
}
