package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.client.ClientLife;
import com.alvevo.lust.example.Host;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;

/** La riserva di vite di chi porta Lust: i colpi mortali, la rianimazione, la pace. */
class LifeTest {

    /** Il layer dei cuori vanilla, come lo chiede il client: true se RevivingHearts lo sostituisce. */
    private static boolean cuoriSostituiti(Host host) {
        return host.gameBus.post(new RenderGuiLayerEvent.Pre(new GuiGraphics(), d -> 1F,
                VanillaGuiLayers.PLAYER_HEALTH)).isCanceled();
    }

    @Test
    void laRiservaPagaIlColpoMortale() throws Exception {
        Host host = new Host();
        host.run("lust affinity Dev 90");
        host.run("tick");
        assertTrue(host.run("lust info").contains("lives 18.00 / 18.00, affinity 90, reviving=false"));
        assertEquals(360F, ClientLife.max());
        assertEquals(360F, ClientLife.points(), 0.01F);
        assertFalse(cuoriSostituiti(host));

        String colpo = host.run("hurt 25");
        assertTrue(colpo.startsWith("Dev hurt: true"), colpo);
        assertTrue(host.dev.isAlive());
        assertTrue(host.dev.getHealth() < 0.01F);
        assertEquals(340F, LifeData.points(host.dev), 0.01F);
        assertTrue(LifeData.reviving(host.dev));

        host.run("tick");
        assertTrue(ClientLife.reviving());
        assertEquals(340F, ClientLife.points(), 0.1F);
        assertTrue(cuoriSostituiti(host));
    }

    @Test
    void rianimandoIlFreddoPesaPoiLaPaceRicuce() throws Exception {
        Host host = new Host();
        host.run("lust affinity Dev 90");
        host.run("tick");
        host.run("hurt 25");
        host.run("tick 11");
        // colpo non mortale se non fosse per il peso della carne fredda: 4 x 2.5
        assertTrue(host.run("hurt 4").startsWith("Dev hurt: true"));
        assertTrue(host.dev.isAlive());
        float dopo = LifeData.points(host.dev);
        assertEquals(330F, dopo, 0.1F);

        // per tre secondi dopo il colpo freddo la carne non si ricuce
        host.run("tick 50");
        assertTrue(host.dev.getHealth() < 0.01F);
        assertTrue(host.run("lust info").contains("reviving=true"));

        // poi la salute torna, la rianimazione finisce e la riserva è risalita col tempo
        host.run("tick 70");
        assertEquals(host.dev.getMaxHealth(), host.dev.getHealth(), 0.01F);
        assertFalse(LifeData.reviving(host.dev));
        assertTrue(LifeData.points(host.dev) > dopo + 0.4F);
        assertFalse(ClientLife.reviving());
        assertFalse(cuoriSostituiti(host));
    }

    @Test
    void senzaRiservaSiMuore() throws Exception {
        Host host = new Host();
        // chi non porta Lust non ha riserva
        host.run("tick");
        assertFalse(LifeData.has(host.dev));

        host.run("lust affinity Dev 90");
        host.run("tick");
        assertTrue(host.run("lust lives Dev 0").contains("reserve at 0.00 lives"));
        assertTrue(host.run("hurt 25").startsWith("Dev hurt: true, health 0.0"));
        assertTrue(host.dev.isDeadOrDying());
        assertFalse(LifeData.reviving(host.dev));
    }

    @Test
    void chiPerdeLustPerdeLaRiserva() throws Exception {
        Host host = new Host();
        host.run("lust affinity Dev 90");
        host.run("tick");
        assertTrue(ClientLife.active());
        host.run("lust affinity Dev 10");
        host.run("tick");
        assertFalse(LifeData.has(host.dev));
        assertFalse(ClientLife.active());
        assertTrue(host.run("hurt 25").startsWith("Dev hurt: true, health 0.0"));
    }
}
