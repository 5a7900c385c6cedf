/*
 * Pins the order Blame.blame uses to pick a culprit: the causing player wins, otherwise the
 * nearest fresh trap owner in reach, otherwise the nearest witness that sees and is in range. A
 * recent touch from the lookup turns the result into null.
 */
package com.alvevo.lust.rules;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BlameTest {

    private static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);
    private static final long NOW = 50_000L;

    private static UUID blame(UUID causing, List<Blame.Trap> traps, List<Blame.Witness> wit) {
        // Giving Long.MIN_VALUE as every last touch means no recent contact ever cancels the blame
        // here.
        return Blame.blame(causing, traps, wit, NOW, u -> Long.MIN_VALUE);
    }

    @Test
    void chiCausaVinceSuTrappoleETestimoni() {
        assertEquals(A, blame(A, List.of(new Blame.Trap(B, 1, NOW)), List.of(new Blame.Witness(C, 1, true))));
    }

    @Test
    void laTrappolaPiuVicinaEntroRaggioEMemoria() {
        List<Blame.Trap> traps = List.of(
                new Blame.Trap(A, 3.0, NOW),
                new Blame.Trap(B, 1.0, NOW - Blame.TRAP_MEMORY - 1),   // troppo vecchia
                new Blame.Trap(C, 4.5, NOW));                           // troppo lontana
        // B's trap is one tick past TRAP_MEMORY and C's at 4.5 is out of reach, so A wins. A trap
        // exactly TRAP_MEMORY old at 4.0 still counts.
        assertEquals(A, blame(null, traps, List.of()));
        assertEquals(B, blame(null, List.of(new Blame.Trap(B, 4.0, NOW - Blame.TRAP_MEMORY)), List.of()));
    }

    @Test
    void senzaTrappoleIlTestimonePiuVicinoCheVede() {
        List<Blame.Witness> wit = List.of(
                new Blame.Witness(A, 2.0, false),
                new Blame.Witness(B, 7.0, true),
                new Blame.Witness(C, 9.0, true));
        // A is nearer but does not see, so B wins; C at 9.0 on its own is out of range.
        assertEquals(B, blame(null, List.of(), wit));
        assertNull(blame(null, List.of(), List.of(new Blame.Witness(C, 9.0, true))));
    }

    @Test
    void unContattoRecenteAnnullaLaColpa() {
        // A touch one tick inside TOUCH_WINDOW clears the blame, while one exactly at the window
        // keeps it. The Long.MAX_VALUE case checks that a gap overflowing a long still blames.
        assertNull(Blame.blame(A, List.of(), List.of(), NOW, u -> NOW - Blame.TOUCH_WINDOW + 1));
        assertEquals(A, Blame.blame(A, List.of(), List.of(), NOW, u -> NOW - Blame.TOUCH_WINDOW));
        assertEquals(A, Blame.blame(A, List.of(), List.of(), Long.MAX_VALUE, u -> Long.MIN_VALUE));
    }
}
