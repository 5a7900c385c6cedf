package com.alvevo.lust.client;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.ChosenParts;
import com.alvevo.lust.ChosenShape;
import com.alvevo.lust.Coda;
import com.alvevo.lust.LustNetwork;
import com.alvevo.lust.Mutation;
import com.alvevo.lust.example.Host;
import com.alvevo.remagic.Element;
import com.alvevo.remagic.mana.GateState;
import com.alvevo.remagic.state.MagicBody;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le regole dietro gli schermi: limiti, rifiuti, l'archivio delle skin. */
class ScreenRulesTest {

    static String misura(Host h) {
        return h.mc.screen.widgets().stream().map(w -> w.getMessage().getString())
                .filter(m -> m.startsWith("Size")).findFirst().orElseThrow();
    }

    @Test
    void loSliderDellaMisuraVaDa025A3ESiRiproponeAllaRiapertura() throws Exception {
        Host h = ScreensTest.conCompositore();
        h.run("click 845 458");             // oltre il fondo della corsa
        h.run("tick");
        assertEquals(3f, ChosenShape.scaleOf(h.dev), 1e-4);
        h.mc.setScreen(null);
        h.run("press transfiguration");
        h.run("tick 5");
        assertEquals("Size: 3.00x", misura(h));
        h.run("click 746 458");             // prima dell'inizio
        h.run("tick");
        assertEquals(0.25f, ChosenShape.scaleOf(h.dev), 1e-4);
        // il server tiene la misura nei limiti da se'
        LustNetwork.sendChooseScale(40f);
        h.run("tick");
        assertEquals(3f, ChosenShape.scaleOf(h.dev), 1e-4);
        LustNetwork.sendChooseScale(Float.NaN);
        h.run("tick");
        assertEquals(1f, ChosenShape.scaleOf(h.dev), 1e-4);
    }

    @Test
    void scelteRifiutate() throws Exception {
        Host h = new Host();
        // senza Lust la coda non si accende
        LustNetwork.sendCodaScelta(true);
        h.run("tick");
        assertFalse(Coda.attiva(h.dev));
        assertFalse(ClientCoda.attiva(h.local.getUUID()));
        // un pezzo da cio' che non e' un vivente
        LustNetwork.sendChoosePick(VoxelBodyPart.HEAD, "minecraft:player", "", "");
        LustNetwork.sendChoosePick(VoxelBodyPart.HEAD, "minecraft:nope", "", "");
        h.run("tick");
        assertFalse(ChosenParts.hasPicks(h.dev, Set.of(VoxelBodyPart.HEAD)));
        // nomi di giocatore: non valido, nessuno, uno senza skin
        assertTrue(h.run("").isEmpty());
        LustNetwork.sendChoosePlayer("a!");
        assertTrue(h.run("tick").contains("\"a!\" is not a valid player name."));
        LustNetwork.sendChoosePlayer("Nessuno");
        assertTrue(h.run("tick").contains("No player Nessuno with a skin was found."));
        h.ada.getGameProfile().getProperties().remove("textures");
        LustNetwork.sendChoosePlayer("Ada");
        assertTrue(h.run("tick").contains("No player Ada with a skin was found."));
        assertNull(ChosenShape.get(h.dev));
        // mentre una zona aspetta il suo pezzo, la cella "nessuna" non sceglie niente
        h.run("lust affinity Dev 90");
        h.run("press transfiguration");
        h.run("tick 5");
        // "No" al giocatore: si torna alla scelta con la ricerca ancora scritta
        ScreensTest.scrivi(h, "Ada");
        h.mc.screen.keyPressed(257, 0, 0);
        h.run("click 500 180");
        assertInstanceOf(ShapeChooserScreen.class, h.mc.screen);
        assertEquals("Ada", ((EditBox) h.mc.screen.widgets().get(0)).getValue());
        h.mc.screen.mouseClicked(790, 100, 1);
        assertFalse(h.run("click 60 100").contains("screen closed"));
        assertInstanceOf(ShapeChooserScreen.class, h.mc.screen);
    }

    @Test
    void gateRifiutatoEValoriNeiLimiti() throws Exception {
        Host h = new Host();
        MagicBody corpo = MagicBody.of(h.dev);
        // chi non porta Lust non ha i comandi e non scrive
        h.mc.setScreen(new GateScreen(null));
        h.run("tick");
        assertTrue(h.mc.screen.widgets().stream().noneMatch(w -> w.getMessage().getString().equals("Apply")));
        LustNetwork.sendGateImposta(h.dev.getId(), "OPEN", 10f, 0f, "", "");
        h.run("tick");
        assertEquals(GateState.CLOSED, corpo.soul.gate());
        h.run("lust affinity Dev 90");
        // uno stato sconosciuto, il gate di un altro (spento di default)
        LustNetwork.sendGateImposta(h.dev.getId(), "WIDE", 10f, 0f, "", "");
        LustNetwork.sendGateImposta(h.ada.getId(), "OPEN", 10f, 0f, "", "");
        h.run("tick");
        assertEquals(GateState.CLOSED, corpo.soul.gate());
        assertEquals(GateState.CLOSED, MagicBody.of(h.ada).soul.gate());
        // oltre i limiti: flusso 100, assorbimento 3, affinita' 100; solo i tratti noti e scambiabili
        LustNetwork.sendGateImposta(h.dev.getId(), "OPEN", 500f, 9f, "150,x,20", "focus,overflow,ghost");
        h.run("tick");
        assertEquals(GateState.OPEN, corpo.soul.gate());
        assertEquals(100f, corpo.soul.throughput());
        assertEquals(3f, corpo.soul.transmutedAbsorb());
        assertEquals(100, corpo.affinity.raw(Element.FIRE));
        assertEquals(0, corpo.affinity.raw(Element.WATER));
        assertEquals(20, corpo.affinity.raw(Element.WIND));
        assertEquals(Set.of("trait:focus"), corpo.ownFacts());
    }

    @Test
    void mutazioneRifiutataOStrettaNeiLimiti() throws Exception {
        ClientMutation.forget();            // nessun tavolo lasciato aperto da prima
        Host h = new Host();
        float[] scale = {2f, Float.NaN, 0.1f, 1.2f};
        LustNetwork.sendApplicaMutation(new byte[0], scale, 0);
        h.run("tick");
        assertFalse(Mutation.ha(h.dev));        // senza Lust
        h.run("lust affinity Dev 90");
        Mutation.applica(h.dev, new byte[Mutation.MASSIMO_PNG + 1], scale, 0);
        assertFalse(Mutation.ha(h.dev));        // troppo grande
        // nessuna parte da spellare: salvata e rimandata subito
        LustNetwork.sendApplicaMutation(new byte[0], scale, 0);
        h.run("tick");
        assertArrayEquals(new float[] {1.6f, 1f, 0.6f, 1.2f}, Mutation.scale(h.dev));
        assertArrayEquals(new float[] {1.6f, 1f, 0.6f, 1.2f}, ClientMutation.scaleDi(h.local.getUUID()));
        assertNull(ClientMutation.skinDi(h.local.getUUID()));
    }

    @Test
    void archivioDelleSkinTieneDieciRecentiPiuLeStelle(@TempDir Path gioco) throws Exception {
        FMLPaths.loadAbsolutePaths(gioco);
        SkinRecenti.aggiungi(new byte[] {0});
        SkinRecenti.stella(SkinRecenti.tutte().get(0), true);
        for (int i = 1; i <= 11; i++) {
            Thread.sleep(2);
            SkinRecenti.aggiungi(new byte[] {(byte) i});
        }
        List<SkinRecenti.Voce> voci = SkinRecenti.tutte();
        assertEquals(11, voci.size());                      // la stella e le dieci piu' recenti
        assertArrayEquals(new byte[] {11}, SkinRecenti.leggi(voci.get(0)));
        assertTrue(voci.stream().anyMatch(v -> v.stella && SkinRecenti.leggi(v)[0] == 0));
        assertTrue(voci.stream().noneMatch(v -> SkinRecenti.leggi(v)[0] == 1));
        try (var file = Files.list(SkinRecenti.cartella())) {
            assertEquals(12, file.count());                 // 11 png e l'indice
        }
        // la stessa skin non si ripete: torna in testa
        Thread.sleep(2);
        SkinRecenti.aggiungi(new byte[] {5});
        voci = SkinRecenti.tutte();
        assertEquals(11, voci.size());
        assertArrayEquals(new byte[] {5}, SkinRecenti.leggi(voci.get(0)));
        // i colori recenti: otto, senza doppioni, l'ultimo in testa
        for (int c = 0; c < 9; c++) SkinRecenti.usaColore(0xFF000000 | c);
        SkinRecenti.usaColore(0xFF000004);
        assertEquals(8, SkinRecenti.colori().size());
        assertEquals(0xFF000004, SkinRecenti.colori().get(0));
        assertEquals(1, SkinRecenti.colori().stream().filter(c -> c == 0xFF000004).count());
    }
}
