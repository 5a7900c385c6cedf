package com.alvevo.lust;

import com.mojang.logging.LogUtils;
import com.alvevo.authcore.api.Plough;
import com.alvevo.authcore.sonar.Sonar;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.VoxelGate;
import com.alvevo.authcore.voxel.common.ServerDamageEvents;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(LustMod.MOD_ID)
public class LustMod {

    /**
     * Namespace of every registered id and the config; changing it renames them all.
     */
    public static final String MOD_ID = "reauthlust";

    public static final Logger LOGGER = LogUtils.getLogger();

    public LustMod(IEventBus bus, ModContainer container) {
        bus.addListener(this::setup);

        // Deferred registers must be attached in the constructor, before the registry events fire.
        LustEntities.register(bus);
        LustParticles.register(bus);
        LustSounds.register(bus);

        container.registerConfig(ModConfig.Type.COMMON, LustTuning.SPEC);
        // Handlers live on the game bus as @EventBusSubscriber.
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Common setup runs in parallel across mods; enqueueWork moves these static hook
        // assignments onto the main thread.
        event.enqueueWork(() -> {
            LustAuthority.register();

            // Sonar treats players shaped as a warden or a bat as deaf.
            Sonar.deafWhen(p ->
                    Shape.is(p) && (Shape.typeOf(p) == EntityType.WARDEN
                                 || Shape.typeOf(p) == EntityType.BAT));

            // Plough gate for players in a wing boost.
            Plough.gate("lust_boost", false,
                    e -> e instanceof Player p
                            && Wings.inBoost(p));
            // Any shape other than the player's own counts as having no body.
            VoxelGate.senzaCorpo = p -> {
                // No shape type means the player's own body.
                EntityType<?> tipo = Shape.typeOf(p);
                return tipo != null && tipo != EntityType.PLAYER;
            };

            // Keep the held item on arm loss when configured and Lust is carried.
            LimbLoss.tieniInMano = p ->
                    LustTuning.KEEP_ITEM_ON_ARM_LOSS.get()
                            && LustAuthority.carries(p);
            // A part belonging to the current shape counts as holding nothing.
            ServerDamageEvents.tenutaVuota =
                    (p, parte) -> ShapeParts.partsOf(p).contains(parte);

            // Network registration runs after the authority and hooks are set, inside the same
            // queued work.
            LustNetwork.register();
        });

        LOGGER.info("Lust is available. She was always going to be.");
    }
}
