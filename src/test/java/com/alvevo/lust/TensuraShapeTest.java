/*
 * Checks that taking the zombie form under Tensura swaps the player's maximum magicule and aura,
 * fills both reserves, and grants the form's fixed skill already toggled on, and that clearing the
 * form gives back the earlier maximums and takes the skill away. valore reads one attribute
 * registered under the tensura namespace, and sa asks Dev's skill storage whether a tensura skill
 * is present.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.example.Host;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** Il corpo preso porta con sé magicule, aura e abilità Tensura della sua forma, e le rende al ritorno. */
class TensuraShapeTest {

    private static double valore(Host host, String attributo) {
        // orElseThrow makes a missing tensura attribute fail the test at once instead of yielding
        // a value.
        var holder = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", attributo)).orElseThrow();
        return host.dev.getAttribute(holder).getValue();
    }

    private static boolean sa(Host host, String abilita) {
        var skill = SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", abilita));
        return SkillAPI.getSkillsFrom(host.dev).getSkill(skill).isPresent();
    }

    @Test
    void loZombiePortaLeSueRiserveELaSuaAbilita() throws Exception {
        Host host = new Host();
        // The maximums read right after this are the baseline that clearing the form must restore.
        host.run("lust affinity Dev 90");
        double magicule = valore(host, "max_magicule"), aura = valore(host, "max_aura");

        assertTrue(host.run("lust shape minecraft:zombie").contains("Dev wears minecraft:zombie"));
        // i massimi sono la media dell'intervallo della forma, e le riserve sono piene
        assertEquals(300.0, valore(host, "max_magicule"), 1e-6);
        assertEquals(200.0, valore(host, "max_aura"), 1e-6);
        assertEquals(300.0, TensuraStorages.getExistenceFrom(host.dev).getMagicule(), 1e-6);
        assertEquals(200.0, TensuraStorages.getExistenceFrom(host.dev).getAura(), 1e-6);
        // l'abilità fissa è concessa e accesa; quella casuale sotto 0.5 no
        assertTrue(sa(host, "night_sight"));
        // The skill instance is kept so that, after clearing, the same object can be checked as
        // toggled off.
        var vista = SkillAPI.getSkillsFrom(host.dev).getSkill(SkillAPI.getSkillRegistry()
                .get(ResourceLocation.fromNamespaceAndPath("tensura", "night_sight"))).orElseThrow();
        assertTrue(vista.isToggled());
        assertFalse(sa(host, "rot"));

        assertTrue(host.run("lust shape clear").contains("Dev is herself again"));
        assertEquals(magicule, valore(host, "max_magicule"), 1e-6);
        assertEquals(aura, valore(host, "max_aura"), 1e-6);
        assertFalse(sa(host, "night_sight"));
        assertFalse(vista.isToggled());
    }
}
