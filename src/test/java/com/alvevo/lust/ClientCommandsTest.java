/*
 * Checks the client-side wings beat and chimera dump commands by comparing the exact text Host.run
 * returns. The beat is kept between calls, so the first test restores 1.5 in a finally block. The
 * last test reads the value before its out-of-range tries and checks afterwards that it did not
 * change.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.example.Host;

import org.junit.jupiter.api.Test;

/** I comandi del client: il battito delle ali e il rig delle chimere. */
class ClientCommandsTest {

    @Test
    void wingsBeatRegolaIlBattito() throws Exception {
        Host host = new Host();
        try {
            assertEquals("Wing beat in flight: 2.0x\n", host.run("wings beat 2"));
            // senza valore si legge quello tenuto
            assertEquals("Wing beat in flight: 2.0x\n", host.run("wings beat"));
        } finally {
            host.run("wings beat 1.5");
        }
    }

    @Test
    void chimeraDumpElencaIlRig() throws Exception {
        Host host = new Host();
        // For a zombie, the dump maps each of the six body zones to a bone found by name and lists
        // no extra bone.
        assertEquals("""
                Chimera minecraft:zombie (6 bones)
                 head: head [name]
                 body: body [name]
                 right_arm: rightarm [name]
                 left_arm: leftarm [name]
                 right_leg: rightleg [name]
                 left_leg: leftleg [name]
                 extra: -
                """, host.run("chimera dump minecraft:zombie"));
    }

    @Test
    void rifiutiEVieSecondarie() throws Exception {
        Host host = new Host();
        assertEquals("Unknown mob: minecraft:nessuno\n", host.run("chimera dump minecraft:nessuno"));
        assertEquals("reauthlust:detrito is not a living mob\n", host.run("chimera dump reauthlust:detrito"));
        // un modello senza ossa lette: restano le zone universali
        assertEquals("Chimera reauthlust:black_dragon: no bones, universal zones [HEAD, BODY, RIGHT_LEG, LEFT_LEG]\n",
                host.run("chimera dump reauthlust:black_dragon"));
        // fuori da 0.1..6 il battito resta quello che era
        String battito = host.run("wings beat");
        // Out-of-range values fail at the Brigadier float bounds with the parser's message, before
        // the command body runs.
        assertTrue(host.run("wings beat 6.5").startsWith("Float must not be more than 6.0"));
        assertTrue(host.run("wings beat 0").startsWith("Float must not be less than 0.1"));
        assertEquals(battito, host.run("wings beat"));
    }
}
