/*
 * Tests the rules under the commands and the LustTuning config. The first test reads the built
 * ModConfigSpec to check paths, defaults and ranges. The second changes static config values and
 * shows that command output follows them. The others check that out-of-range arguments are
 * rejected by the command parser and leave state unchanged, and that refused commands answer with
 * a message. Config changes are undone in finally blocks because the values are static and would
 * carry into later tests.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.Compatibility;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.example.Host;

import java.lang.reflect.Modifier;
import java.util.Arrays;

import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

/** Le regole sotto i comandi: i limiti degli argomenti, i rifiuti, la config di LustTuning. */
class LustTuningTest {

    @Test
    void laConfigHaOgniValoreNellaSuaSezione() {
        // The map is keyed by dotted path, section then key.
        var values = LustTuning.SPEC.getValues();
        // ogni campo definito prima di build, nessuna sezione lasciata aperta
        long campi = Arrays.stream(LustTuning.class.getFields())
                .filter(f -> Modifier.isStatic(f.getModifiers()) && ModConfigSpec.ConfigValue.class.isAssignableFrom(f.getType()))
                .count();
        // If a public ConfigValue field were missing from the spec, or two fields shared one path,
        // the count of fields and the count of entries would differ.
        assertEquals(campi, values.size());
        assertSame(LustTuning.LIVES_AT_THRESHOLD, values.get("life.livesAtThreshold"));
        assertSame(LustTuning.KEEP_ITEM_ON_ARM_LOSS, values.get("wounds.keepItemOnArmLoss"));
        assertSame(LustTuning.SCRATCH_SIZE, values.get("client.scratchSize"));
        // la stessa chiave in due sezioni resta due valori
        assertSame(LustTuning.BREAK_BLOCKS, values.get("combo.breakBlocks"));
        // breakBlocks under combo and under dragon stay two distinct values because the section is
        // part of the path.
        assertSame(LustTuning.DRAGON_BREAKS_BLOCKS, values.get("dragon.breakBlocks"));

        // The defaults fix the base case: 6 lives at the threshold, 30 at maximum affinity, a 0.25
        // head rebirth chance, no dragon breath cooldown.
        assertEquals(6, LustTuning.LIVES_AT_THRESHOLD.getDefault());
        assertEquals(30, LustTuning.LIVES_AT_MAX.getDefault());
        assertEquals(0.25, LustTuning.HEAD_REBIRTH_CHANCE.getDefault());
        assertEquals(0, LustTuning.DRAGON_BREATH_COOLDOWN.getDefault());
        assertFalse(LustTuning.KEEP_ITEM_ON_ARM_LOSS.getDefault());

        // i limiti: vite 1..1000, moltiplicatori da 1 in su, probabilità 0..1, attese fino a un'ora
        assertThrows(IllegalArgumentException.class, () -> LustTuning.LIVES_AT_THRESHOLD.set(0));
        assertThrows(IllegalArgumentException.class, () -> LustTuning.FIRE_FLESH_MULTIPLIER.set(0.9));
        assertThrows(IllegalArgumentException.class, () -> LustTuning.HEAD_REBIRTH_CHANCE.set(1.01));
        // 72001 is one tick past an hour at 20 ticks per second, since 3600 × 20 = 72000.
        assertThrows(IllegalArgumentException.class, () -> LustTuning.CHARGE.set(72001));
        assertThrows(IllegalArgumentException.class, () -> LustTuning.PAW.set(200.5));
    }

    @Test
    void laConfigArrivaAlleMosseEAlleVite() throws Exception {
        Host host = new Host();
        host.run("lust affinity Dev 80");
        // Disabling the wings move makes its key answer that it does nothing.
        LustTuning.MOVE_WINGS.set(false);
        LustTuning.LIVES_AT_THRESHOLD.set(10);
        try {
            assertEquals("the key of reauthlust:wings does nothing now\n", host.run("press wings"));
            // At affinity 80, exactly the threshold, the maximum becomes the configured 10 lives;
            // the reserve still reads 0 because no tick has run since the affinity was set.
            assertEquals("Dev: Lust=true, lives 0.00 / 10.00, affinity 80, reviving=false\n", host.run("lust info"));
            // The request for 999 lives is clamped to the maximum of 10.
            assertEquals("reserve at 10.00 lives\n", host.run("lust lives Dev 999"));
            // 200 points are 10 lives at 20 points each, the same ratio as 18 lives giving 360
            // points.
            assertEquals(200f, LifeData.points(host.dev));
        } finally {
            LustTuning.MOVE_WINGS.set(true);
            LustTuning.LIVES_AT_THRESHOLD.set(6);
        }
        // With the wings move enabled again, pressing its key prints nothing.
        assertEquals("", host.run("press wings"));
    }

    @Test
    void argomentiFuoriMisura() throws Exception {
        Host host = new Host();
        host.run("lust affinity Dev 90");
        // The particle count is taken here so the rejected scratch can be shown to spawn none.
        long particelle = host.mc.particleEngine.particles().size();
        // The accepted ranges are lives 0 to 1000, regen 0.1 to 8.0, scratch from -360, and
        // affinity 0 to 100; each rejected call leaves points, regeneration, particles and
        // affinity as they were.
        assertTrue(host.run("lust lives Dev 1000.5").startsWith("Float must not be more than 1000.0"));
        assertTrue(host.run("lust lives Dev -1").startsWith("Float must not be less than 0.0"));
        assertEquals(0f, LifeData.points(host.dev));
        assertTrue(host.run("lust regen 0.05").startsWith("Float must not be less than 0.1"));
        assertTrue(host.run("lust regen 8.5").startsWith("Float must not be more than 8.0"));
        assertFalse(Regeneration.isRunning(host.dev.getUUID()));
        assertTrue(host.run("lust scratch -361").startsWith("Float must not be less than -360.0"));
        assertEquals(particelle, host.mc.particleEngine.particles().size());
        assertTrue(host.run("lust affinity Dev 101").startsWith("Integer must not be more than 100"));
        assertTrue(host.run("lust affinity Dev -1").startsWith("Integer must not be less than 0"));
        assertEquals(90, Compatibility.get(host.dev, LustAuthority.LUST));

        // senza il permesso 2 /lust non c'è
        host.server.getCommands().performPrefixedCommand(host.ada.createCommandSourceStack(), "lust affinity Ada 90");
        // Ada's source lacks permission level 2, so /lust is not available to her and her affinity
        // stays at 0.
        assertEquals(0, Compatibility.get(host.ada, LustAuthority.LUST));
    }

    @Test
    void rifiutiDeiComandi() throws Exception {
        Host host = new Host();
        // forme: un id senza tipo, un tipo che non vive
        assertEquals("minecraft:nessuno is not a wearable shape\n", host.run("lust shape minecraft:nessuno"));
        // detrito is a registered entity type and is still refused as a shape.
        assertEquals("reauthlust:detrito is not a wearable shape\n", host.run("lust shape reauthlust:detrito"));
        assertFalse(Shape.is(host.dev));

        // vite: solo a chi porta Lust
        assertEquals("Ada does not carry Lust\n", host.run("lust lives Ada 3"));
        assertEquals(0f, LifeData.points(host.ada));

        // parti: il nome senza maiuscole obbligate, una parte sconosciuta, una già persa
        assertEquals("tentacle is not a body part\n", host.run("lust limb tentacle"));
        assertEquals("Dev loses LEFT_LEG\n", host.run("lust limb LEFT_LEG"));
        assertTrue(LimbLoss.isMissing(host.dev, VoxelBodyPart.LEFT_LEG));
        assertEquals("that part is already gone\n", host.run("lust limb left_leg"));
        // After the head is removed and a tick runs, asking for its rebirth is refused, and one
        // more tick confirms no rebirth is pending.
        host.run("lust head");
        host.run("tick");
        assertEquals("that part is already gone\n", host.run("lust head rebirth"));
        host.run("tick");
        assertFalse(Decapitazione.rinasce(host.dev.getUUID()));

        // follia: la coda prende la gamba già persa; una sola alla volta
        assertEquals("already happening, or that part is already gone\n", host.run("lust madness tail"));
        assertFalse(Follia.inCorso(host.dev));
        // After lust whole, one madness on the arm is started, and a second one is refused while
        // it runs.
        host.run("lust whole");
        host.run("lust madness arm");
        assertEquals("already happening, or that part is already gone\n", host.run("lust madness head"));
    }
}
