/*
 * Tests the sonar sense that the warden form gives a player, on a fixture where Ada stands two
 * blocks off Dev on each axis. Every test builds that fixture through host(), which also empties
 * the client's echoes, and then counts echoes with echi(), which reads the static ECHOES
 * collection of SonarView by reflection. Game events from Ada, raised by adaSiMuove, are what the
 * sonar hears, and host.run with "tick" advances time between the checks.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.client.fx.CoreFx;
import com.alvevo.lust.client.SonarView;
import com.alvevo.lust.example.Host;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;

import org.junit.jupiter.api.Test;

/** Il sonar: chi porta la forma del Warden sente gli eventi vicini e ne vede gli echi. */
class SonarTest {

    /** Gli echi che il client tiene adesso. */
    private static int echi() throws Exception {
        // SonarView offers no count of its echoes, so the private field is opened; being static,
        // it is read with get(null).
        var campo = SonarView.class.getDeclaredField("ECHOES");
        campo.setAccessible(true);
        return ((Collection<?>) campo.get(null)).size();
    }

    /** Ada, vicina a Dev, fa qualcosa che si sente. */
    private static void adaSiMuove(Host h) {
        h.ada.gameEvent(GameEvent.ENTITY_ACTION);
    }

    private static Host host() throws Exception {
        Host h = new Host();
        // Echoes live in static client state that outlasts a test, so they are cleared before
        // anything runs.
        SonarView.forget();
        h.ada.moveTo(h.dev.getX() + 2, h.dev.getY(), h.dev.getZ() + 2, 0, 0);
        // Flag 3 is the usual combination of block update and client notification.
        h.level.setBlock(h.ada.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        return h;
    }

    @Test
    void ilWardenSenteEVedeLEco() throws Exception {
        Host h = host();
        assertEquals("Dev wears minecraft:warden\n", h.run("lust shape minecraft:warden"));
        h.run("tick");
        assertTrue(SonarView.blind());
        // The clear colour is a private static array in RenderSystem, read here to prove the blind
        // view paints black with full alpha.
        var fondo = RenderSystem.class.getDeclaredField("clear");
        fondo.setAccessible(true);
        assertArrayEquals(new float[] {0F, 0F, 0F, 1F}, (float[]) fondo.get(null));   // la nebbia nera
        LivingEntity topo = AbilitiesTest.spawn(h, "reauthlust:topo");
        h.run("tick 6");
        // Echoes heard during the six ticks are dropped so that only the hurt topo's count.
        SonarView.forget();
        topo.hurt(h.level.damageSources().generic(), 1F);
        h.run("tick");
        assertEquals(2, echi());           // la stanza e il corpo del topo
    }

    @Test
    void ilSonarDelCoreSentePureIlPipistrello() throws Exception {
        Host h = host();
        var anello = CoreFx.class.getDeclaredField("ringAt");
        anello.setAccessible(true);
        // Emptying ringAt first means the later equality can only hold if the bat's hearing set it
        // to Ada's position.
        anello.set(null, null);
        h.run("lust shape minecraft:bat");
        adaSiMuove(h);
        assertEquals(h.ada.position(), anello.get(null));
    }

    @Test
    void chiNonEWardenNonSente() throws Exception {
        Host h = host();
        assertFalse(SonarView.blind());
        adaSiMuove(h);
        assertEquals(0, echi());
        h.run("lust shape minecraft:zombie");
        h.run("tick");
        adaSiMuove(h);
        assertEquals(0, echi());
    }

    @Test
    void unPingOgniSeiTickEFinoATrentadueBlocchi() throws Exception {
        Host h = host();
        h.run("lust shape minecraft:warden");
        h.run("tick");
        adaSiMuove(h);
        adaSiMuove(h);
        h.run("tick 5");
        adaSiMuove(h);
        // Two events and five ticks after the first ping, a third event makes no echo because
        // pings come at most once every six ticks.
        assertEquals(1, echi());           // troppo presto: niente di nuovo
        h.run("tick");
        adaSiMuove(h);
        h.run("tick");
        assertEquals(2, echi());
        h.run("tick 5");
        // Thirty-three blocks lies just past the thirty-two-block range.
        h.ada.moveTo(h.dev.getX() + 33, h.dev.getY(), h.dev.getZ(), 0, 0);
        adaSiMuove(h);
        h.run("tick");
        assertEquals(2, echi());           // troppo lontana
        // gli echi svaniscono da soli
        h.run("tick 140");
        assertEquals(0, echi());
    }
}
