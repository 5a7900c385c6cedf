package com.alvevo.lust.client;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.AbilityKeys;
import com.alvevo.lust.LionHead;
import com.alvevo.lust.LustEntities;
import com.alvevo.lust.LustParticles;
import com.alvevo.lust.example.Host;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.junit.jupiter.api.Test;

/** La presentazione sul client: registrata dalla mod, e raggiunta frame dopo frame senza errori. */
class PresentationTest {

    /** A fresh session: what an earlier one left on the client goes, as on leaving a world. */
    private static Host nuovo() throws Exception {
        Host host = new Host();
        host.gameBus.post(new ClientPlayerNetworkEvent.LoggingOut(host.local));
        return host;
    }

    /** Runs the lines and fails on the first one that ends in an error. */
    private static void gioca(Host host, String... righe) {
        for (String riga : righe) {
            String out = host.run(riga);
            assertFalse(out.contains("error:"), riga + " -> " + out);
        }
    }

    /** The entities the frame leaves out (not living) go through their renderer here. */
    private static void disegnaIRestanti(Host host) {
        var dispatcher = host.mc.getEntityRenderDispatcher();
        for (Entity e : host.clientLevel.getEntities())
            if (!(e instanceof LivingEntity))
                dispatcher.render(e, e.getX(), e.getY(), e.getZ(), e.getYRot(), 1F, new PoseStack(),
                        host.mc.renderBuffers().bufferSource(), 0xF000F0);
    }

    /** The synced data of the server's entities reaches their client copies, as tracking does. */
    private static void traccia(Host host) {
        for (Entity e : host.level.getEntities()) {
            Entity copia = host.clientLevel.getEntity(e.getId());
            var valori = e.getEntityData().getNonDefaultValues();
            if (copia != null && copia != host.local && valori != null) copia.getEntityData().assignValues(valori);
        }
    }

    /** The player drawn as the game's renderer draws her: the model it posed for her. */
    private static PlayerModel<?> modello(Host host, Entity chi) {
        var renderer = (PlayerRenderer) (Object) host.mc.getEntityRenderDispatcher().getRenderer(chi);
        renderer.render((AbstractClientPlayer) chi, 0F, 1F, new PoseStack(), host.mc.renderBuffers().bufferSource(), 0xF000F0);
        return renderer.getModel();
    }

    @Test
    void registrazioni() throws Exception {
        Host host = nuovo();
        var dispatcher = host.mc.getEntityRenderDispatcher();
        assertInstanceOf(LionHeadRenderer.class, dispatcher.getRenderer(LustEntities.LION_HEAD.get().create(host.clientLevel)));
        assertInstanceOf(DetritoRenderer.class, dispatcher.getRenderer(LustEntities.DETRITO.get().create(host.clientLevel)));
        assertInstanceOf(ClientTopi.Renderer.class, dispatcher.getRenderer(LustEntities.TOPO.get().create(host.clientLevel)));
        assertInstanceOf(ClientDrago.Renderer.class, dispatcher.getRenderer(LustEntities.DRAGO.get().create(host.clientLevel)));

        Field strati = LivingEntityRenderer.class.getDeclaredField("layers");
        strati.setAccessible(true);
        for (var renderer : dispatcher.getSkinMap().values()) {
            List<?> l = (List<?>) strati.get(renderer);
            assertTrue(l.stream().anyMatch(s -> s instanceof ZampeLayer), "paws on " + renderer);
            assertTrue(l.stream().anyMatch(s -> s instanceof ClientCoda.Layer), "tail on " + renderer);
        }

        assertInstanceOf(FeatherParticle.Provider.class, host.mc.particleEngine.getProvider(LustParticles.PIUMA.get()));
        assertInstanceOf(FeatherParticle.Provider.class, host.mc.particleEngine.getProvider(LustParticles.PIUMA_STRIATA.get()));
        var hud = host.modBus.post(new RegisterGuiLayersEvent()).getLayers();
        assertTrue(hud.containsKey(ResourceLocation.fromNamespaceAndPath("reauthlust", "life")), hud.keySet().toString());
    }

    @Test
    void voloEIlMouse() throws Exception {
        Host host = nuovo();
        gioca(host, "lust affinity Dev 90", "wings beat 2", "press wings 30");
        // In flight the mouse is taken by the flight attitude: the view does not turn by itself.
        assertTrue(FlightControl.attivo());
        PlayerModel<?> corpo = modello(host, host.local);
        assertTrue(corpo.rightLeg.xRot > 0F && corpo.leftLeg.zRot < 0F);   // gambe ferme in volo
        float yaw = host.local.getYRot(), pitch = host.local.getXRot();
        host.local.turn(300, 120);
        assertEquals(yaw, host.local.getYRot());
        assertEquals(pitch, host.local.getXRot());
        // Frames follow the queued movement; landed, the mouse turns the view again.
        gioca(host, "tick 4", "lust scratch", "tick 2");
        assertFalse(FlightControl.attivo());
        assertTrue(host.mc.particleEngine.particles().stream().anyMatch(p -> p instanceof GraffioParticle));
        yaw = host.local.getYRot();
        host.local.turn(100, 0);
        assertEquals(yaw + 15F, host.local.getYRot(), 1e-3);
    }

    @Test
    void formeECreature() throws Exception {
        Host host = nuovo();
        gioca(host, "lust affinity Dev 90", "lust shape minecraft:shulker");
        // The shulker does not walk: the keys are taken and turned into hops.
        host.mc.options.keyUp.setDown(true);
        try { gioca(host, "tick 31"); } finally { host.mc.options.keyUp.setDown(false); }
        assertEquals(0F, host.local.input.forwardImpulse);
        gioca(host, "lust shape minecraft:warden", "spawn minecraft:zombie", "tick 5",
                "spawn minecraft:vex", "spawn reauthlust:topo", "spawn reauthlust:detrito", "tick 3",
                "press transfiguration 30", "lust limb left_arm", "tick 3", "lust shape clear",
                "press beast_maw", "tick 6");
        assertTrue(host.clientLevel.getEntities().stream().anyMatch(e -> e instanceof LionHead));
        assertTrue(host.clientLevel.getEntities().stream().anyMatch(e -> e.getType() == LustEntities.DETRITO.get()));
        traccia(host);
        disegnaIRestanti(host);
        gioca(host, "lust shape reauthlust:black_dragon", "tick 3", "press paws", "press beast_maw 50",
                "press mutation 20", "tick 3");
        disegnaIRestanti(host);
    }

    @Test
    void laTestaDiLeone() throws Exception {
        Host host = nuovo();
        gioca(host, "lust affinity Dev 90", "lust affinity Ada 90", "spawn minecraft:zombie", "press beast_maw", "tick 6");
        traccia(host);
        gioca(host, "tick");
        traccia(host);
        // Dev's head holds the zombie: the wheel belongs to the leash, not to the hotbar.
        assertTrue(LionHead.tieneQualcuno(host.local));
        assertTrue(host.gameBus.post(new InputEvent.MouseScrollingEvent(0, 1, 0, 0)).isCanceled());
        disegnaIRestanti(host);

        // Ada's head flies out; Dev, sword in hand, strikes at its neck.
        var maw = ResourceLocation.fromNamespaceAndPath("reauthlust", "beast_maw");
        assertTrue(AbilityKeys.press(host.ada, maw));
        AbilityKeys.release(host.ada, maw);
        gioca(host, "tick 4");
        traccia(host);
        LionHead sua = (LionHead) host.clientLevel.getEntities().stream()
                .filter(e -> e instanceof LionHead t && t.chi() != host.local).findFirst().orElseThrow();
        PlayerModel<?> suo = modello(host, sua.chi());   // il suo braccio segue la testa
        assertEquals(-Math.PI / 2 + suo.head.xRot, (sua.braccioDestro() ? suo.rightArm : suo.leftArm).xRot, 1e-4);
        host.dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        for (Entity lei : List.of(host.local, host.dev))
            lei.moveTo(sua.getX(), sua.getY() - lei.getEyeHeight(), sua.getZ() - 3, 0, 0);
        host.gameBus.post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND));
        gioca(host, "tick 2");
        assertEquals(LionHead.MOZZATA, ((LionHead) host.level.getEntity(sua.getId())).stato());
        traccia(host);
        disegnaIRestanti(host);
    }
}
