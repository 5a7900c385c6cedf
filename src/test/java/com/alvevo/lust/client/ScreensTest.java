package com.alvevo.lust.client;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.ChosenParts;
import com.alvevo.lust.ChosenShape;
import com.alvevo.lust.Coda;
import com.alvevo.lust.Mutation;
import com.alvevo.lust.example.Host;
import com.alvevo.remagic.mana.GateState;
import com.alvevo.remagic.state.MagicBody;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Gli schermi del client, aperti dai poteri e usati coi clic come farebbe il giocatore. */
class ScreensTest {

    @TempDir
    Path gioco;

    @BeforeEach
    void cartellaDiGioco() {
        FMLPaths.loadAbsolutePaths(gioco);
    }

    /** Dev porta Lust e ha il compositore della trasfigurazione aperto. */
    static Host conCompositore() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("press transfiguration");
        assertTrue(h.run("tick 5").contains("screen open: ShapeChooserScreen"));
        return h;
    }

    static void scrivi(Host h, String testo) {
        for (char c : testo.toCharArray()) h.mc.screen.charTyped(c, 0);
    }

    @Test
    void compositoreSceglieFormaNessunoGiocatoreMisuraPezziECoda() throws Exception {
        Host h = conCompositore();
        // lo slider a meta' corsa: 0.25 + 0.5 * 2.75
        h.run("click 796 458");
        h.run("tick");
        assertEquals(1.625f, ChosenShape.scaleOf(h.dev), 1e-3);
        // la coda: accesa sul server e tornata al client
        h.run("click 790 430");
        h.run("tick");
        assertTrue(Coda.attiva(h.dev));
        assertTrue(ClientCoda.attiva(h.local.getUUID()));
        // clic destro sulla testa, poi una forma: il pezzo della testa
        h.mc.screen.mouseClicked(790, 100, 1);
        h.run("click 340 30");
        scrivi(h, "minecraft:bat");
        h.run("click 97 80");
        h.run("tick");
        assertTrue(ChosenParts.hasPicks(h.dev, Set.of(VoxelBodyPart.HEAD)));
        // clic sinistro sulla testa: la zona si spegne
        h.run("click 790 100");
        h.run("tick");
        assertFalse(ChosenParts.get(h.dev).contains(VoxelBodyPart.HEAD));
        // la forma: la cella dopo "nessuna"
        String scelta = h.run("click 97 80");
        assertTrue(scelta.contains("screen closed"), scelta);
        h.run("tick");
        assertEquals(EntityType.BAT, ChosenShape.get(h.dev));

        // nessuna forma
        h.run("press transfiguration");
        h.run("tick 5");
        h.run("click 60 100");
        assertTrue(h.run("tick").contains("its own shape"));
        assertNull(ChosenShape.get(h.dev));

        // un giocatore per nome, con la conferma
        h.ada.getGameProfile().getProperties().put("textures", "pelle");
        h.run("press transfiguration");
        h.run("tick 5");
        scrivi(h, "Ada");
        h.mc.screen.keyPressed(257, 0, 0);
        assertInstanceOf(ConfirmScreen.class, h.mc.screen);
        h.run("click 300 180");
        assertTrue(h.run("tick").contains("Ada"));
        assertEquals(EntityType.PLAYER, ChosenShape.get(h.dev));
        assertEquals("Ada", ChosenShape.profiloScelto(h.dev).getString("name"));
    }

    @Test
    void gateLettoEScrittoDalloSchermo() throws Exception {
        Host h = conCompositore();
        String aperto = h.run("click 790 400") + h.run("tick");
        assertTrue(aperto.contains("screen open: GateScreen") && aperto.contains("State: CLOSED"), aperto);
        h.run("click 300 44");              // CLOSED -> PARTIAL
        h.run("click 315 66");              // flusso a meta': 50
        h.run("click 470 58");              // il tratto "focus"
        h.run("click 300 255");             // applica
        h.run("tick");
        MagicBody corpo = MagicBody.of(h.dev);
        assertEquals(GateState.PARTIAL, corpo.soul.gate());
        assertEquals(50f, corpo.soul.throughput(), 1e-3);
        assertTrue(corpo.ownFacts().contains("trait:focus"));
    }

    @Test
    void mutazioneDipintaApplicataERimandata() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("press mutation");
        assertTrue(h.run("tick 5").contains("screen open: MutationScreen"));
        h.run("click 52 66");               // un pixel della faccia
        h.run("click 674 30");              // testa al massimo: 1.6
        assertTrue(h.run("click 640 150").contains("screen closed"));
        assertFalse(Mutation.ha(h.dev));    // prima la pelle cade dalla testa
        h.run("tick 30");
        assertTrue(Mutation.skin(h.dev).length > 0);
        assertEquals(1.6f, Mutation.scale(h.dev)[Mutation.TESTA], 1e-4);
        assertNotNull(ClientMutation.skinDi(h.local.getUUID()));
        assertEquals(ClientMutation.skinDi(h.local.getUUID()), h.local.getSkin().texture());
        assertEquals(1.6f, ClientMutation.scaleDi(h.local.getUUID())[0], 1e-4);
    }

    @Test
    void archivioDelleSkinEPelleDiUnGiocatore() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("press mutation");
        h.run("tick 5");
        h.run("click 52 66");
        h.run("click 640 150");
        assertEquals(1, SkinRecenti.tutte().size());
        h.run("tick 30");
        // di nuovo al tavolo: la tela riparte dalla skin applicata
        h.run("press mutation");
        h.run("tick 5");
        int dipinto = ClientMutation.tela().getPixelRGBA(8, 8);
        assertTrue(h.run("click 640 110").contains("screen open: SkinsScreen"));
        // la skin di Ada per nome: arriva il suo profilo e si torna al tavolo
        h.ada.getGameProfile().getProperties().put("textures", "pelle");
        h.run("click 400 438");
        scrivi(h, "Ada");
        h.mc.screen.keyPressed(257, 0, 0);
        h.run("tick");
        assertInstanceOf(MutationScreen.class, h.mc.screen);
        assertNotEquals(dipinto, ClientMutation.tela().getPixelRGBA(8, 8));
        // dall'archivio: la faccia della skin salvata la rimette sulla tela
        h.run("click 640 110");
        assertTrue(h.run("click 300 50").contains("screen open: MutationScreen"));
        assertEquals(dipinto, ClientMutation.tela().getPixelRGBA(8, 8));
        h.mc.setScreen(null);
    }
}
