/*
 * Checks LifePool's arithmetic for a pool of spare points: what a hit takes and whether the pool
 * covers a lethal one, the revive cost and its caps, the pool size, refill and the heart display.
 */
package com.alvevo.lust.rules;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LifePoolTest {

    /**
     * Hit holds the points left, whether the hit was lethal and whether the pool covered it; a
     * pool short of the cost is emptied.
     */
    @Test
    void unColpoMortaleECopertoSoloSeIlPortafoglioBasta() {
        // pieno: paga una vita e si sopravvive
        assertEquals(new LifePool.Hit(20f, true, true), LifePool.hit(40f, 10f, 25f));
        // esattamente il costo: si sopravvive a zero
        assertEquals(new LifePool.Hit(0f, true, true), LifePool.hit(20f, 10f, 20f));
        // troppo poco: si muore e il portafoglio si azzera
        assertEquals(new LifePool.Hit(0f, true, false), LifePool.hit(10f, 5f, 20f));
        // vuoto: nessuna copertura, ma il colpo resta mortale
        assertEquals(new LifePool.Hit(0f, true, false), LifePool.hit(0f, 5f, 8f));
        // non mortale: il portafoglio paga lo stesso
        assertEquals(new LifePool.Hit(34f, false, false), LifePool.hit(40f, 10f, 6f));
    }

    @Test
    void rianimareCostaDiPiuConUnTettoAlzato() {
        // A cost of 45 is held to 20, and negative input gives 0. With the flag, 10 costs 15 and
        // 30 costs 30, so the flagged hit of 20 takes 30 of 40.
        assertEquals(20f, LifePool.cost(45f));
        assertEquals(15f, LifePool.cost(10f, true));
        assertEquals(30f, LifePool.cost(30f, true));
        assertEquals(0f, LifePool.cost(-3f));
        assertEquals(new LifePool.Hit(10f, true, true), LifePool.hit(40f, 5f, 20f, true));
    }

    @Test
    void ilPesoAlzaSoloIlTettoDelCosto() {
        // Weight 2.5 lets the 50 hit cost all 50, and 0.5 leaves the cost at 20, so 40 of 60
        // remain. At weight 3 the 50 cost exceeds the 30 held.
        assertEquals(new LifePool.Hit(10f, true, true), LifePool.hitWeighed(60f, 5f, 50f, 2.5f));
        assertEquals(new LifePool.Hit(40f, true, true), LifePool.hitWeighed(60f, 5f, 50f, 0.5f));
        assertEquals(new LifePool.Hit(0f, true, false), LifePool.hitWeighed(30f, 5f, 50f, 3f));
    }

    @Test
    void viteRicaricaEPace() {
        // The pool grows in steps of 20, from 20 to 60, as the first argument rises.
        assertEquals(20f, LifePool.maxPoints(10, 1, 3));
        assertEquals(40f, LifePool.maxPoints(90, 1, 3));
        assertEquals(60f, LifePool.maxPoints(150, 1, 3));
        assertEquals(20f / 6000f, LifePool.timeRefillPerTick(5), 1e-7);
        assertEquals(40f, LifePool.add(35f, 10f, 40f));
        assertEquals(0f, LifePool.add(5f, -10f, 40f));
        // 120 against 100 regenerates while 119 does not, and an empty pool never does. Half
        // hearts truncate 7.9 to 7.
        assertTrue(LifePool.shouldRegenerate(5f, 120, 100));
        assertFalse(LifePool.shouldRegenerate(5f, 119, 100));
        assertFalse(LifePool.shouldRegenerate(0f, 500, 100));
        assertEquals(7, LifePool.displayedHalfHearts(7.9f));
    }
}
