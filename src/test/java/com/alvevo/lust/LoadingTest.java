/*
 * Checks in one test that the mod loads the way NeoForge loads it. A single Host is built first,
 * and the parts are then checked in order: the registries; the common config, which comes from
 * building LustMod on a fresh bus and container; the Lust authority; the authcore hooks on server
 * and client; the handler of every payload; and the client renderers, particles and HUD layer. The
 * hook checks change the player's shape and affinity and a static config value, so their order
 * matters.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.api.Ability;
import com.alvevo.authcore.api.Authority;
import com.alvevo.authcore.api.AuthorityRegistry;
import com.alvevo.authcore.voxel.VoxelGate;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.lust.client.ClientDrago;
import com.alvevo.lust.client.LionHeadRenderer;
import com.alvevo.lust.example.Host;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** La mod si carica come la carica NeoForge: registri, config, autorità, agganci, pacchetti, client. */
class LoadingTest {

    /**
     * Every registry, authority and layer lookup below builds its id here, so all of them compare
     * against the mod's own namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(LustMod.MOD_ID, path);
    }

    @Test
    void laModSiCarica() throws Exception {
        Host host = new Host();

        // i registri
        for (String e : List.of("lion_head", "detrito", "topo", "black_dragon"))
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id(e)), e);
        // Of the four entity types, only TOPO and DRAGO are required to have a default attribute
        // supplier.
        assertTrue(DefaultAttributes.hasSupplier(LustEntities.TOPO.get()));
        assertTrue(DefaultAttributes.hasSupplier(LustEntities.DRAGO.get()));
        for (String p : List.of("piuma", "piuma_striata"))
            assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id(p)), p);
        for (String s : List.of("carne.transform", "carne.mutation", "carne.colpo", "topi.rinascita", "carne.strappo"))
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id(s)), s);

        // la config comune
        ModContainer container = new ModContainer(LustMod.MOD_ID);
        // The constructor gets a freshly built bus and a new container, so the configs it
        // registers land in this container and can be read back; get(0) expects the common config
        // to be the first one registered.
        new LustMod(BusBuilder.builder().build(), container);
        ModConfig config = container.getConfigs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertSame(LustTuning.SPEC, config.getSpec());
        assertEquals("reauthlust-common.toml", config.getFileName());

        // l'autorità: soglia 80, cinque abilità, la variante capella
        Authority lust = AuthorityRegistry.get(LustAuthority.LUST);
        // The threshold of 80 is the affinity that later commands cross to give the player Lust.
        assertEquals(80, lust.threshold());
        assertEquals(id("capella"), lust.variants().get(0).id());
        assertEquals(List.of(id("transfiguration"), id("beast_maw"), id("wings"), id("paws"), id("mutation")),
                lust.variants().get(0).abilities().stream().map(Ability::id).toList());

        // gli agganci all'authcore, lato server e lato client
        assertFalse(VoxelGate.senzaCorpo.test(host.dev));
        // senzaCorpo turns true on the server as soon as the bat shape is worn.
        host.run("lust shape minecraft:bat");
        assertTrue(VoxelGate.senzaCorpo.test(host.dev));
        // The client lookup only sees the shape after this tick has delivered it.
        host.run("tick");
        assertEquals(EntityType.BAT, Shape.tipoClient.apply(host.dev.getUUID()));
        // The affinity is raised above the threshold of 80 before tieniInMano is asked.
        host.run("lust affinity Dev 90");
        LustTuning.KEEP_ITEM_ON_ARM_LOSS.set(true);
        // The config value is static and shared by later tests, so it is reset to false in finally
        // even if the assertion fails.
        try {
            assertTrue(LimbLoss.tieniInMano.test(host.dev));
        } finally {
            LustTuning.KEEP_ITEM_ON_ARM_LOSS.set(false);
        }

        // ogni pacchetto ha il suo gestore dall'altra parte
        for (Class<?> c : LustNetwork.class.getDeclaredClasses()) {
            // Nested classes of LustNetwork that are not payloads are skipped.
            if (!CustomPacketPayload.class.isAssignableFrom(c)) continue;
            var field = c.getDeclaredField("TYPE");
            // The static TYPE field is read reflectively, so it is made accessible before
            // get(null).
            field.setAccessible(true);
            var type = (CustomPacketPayload.Type<?>) field.get(null);
            // A payload passes if a handler is registered in either direction.
            assertTrue(PayloadRegistrar.toClient(type) != null || PayloadRegistrar.toServer(type) != null, c.getSimpleName());
        }

        // il client: renderer, particelle, strati della HUD
        var renderers = host.mc.getEntityRenderDispatcher();
        // A real entity is created in the client level because the dispatcher picks a renderer
        // from an entity instance.
        assertInstanceOf(LionHeadRenderer.class, renderers.getRenderer(LustEntities.LION_HEAD.get().create(host.clientLevel)));
        assertInstanceOf(ClientDrago.Renderer.class, renderers.getRenderer(LustEntities.DRAGO.get().create(host.clientLevel)));
        assertNotNull(host.mc.particleEngine.getProvider(LustParticles.PIUMA.get()));
        assertNotNull(host.mc.particleEngine.getProvider(LustParticles.PIUMA_STRIATA.get()));
        // Posting the registration event on the mod bus collects the layers, and the life layer
        // must be among them.
        assertTrue(host.modBus.post(new RegisterGuiLayersEvent()).getLayers().containsKey(id("life")));
    }
}
