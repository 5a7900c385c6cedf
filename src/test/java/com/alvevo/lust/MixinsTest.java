package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.example.Host;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** I mixin della mod: la configurazione che li nomina, e gli accessori al lavoro. */
class MixinsTest {

    private static final String PACCHETTO = "com.alvevo.lust.mixin";

    private static String leggi(String risorsa) throws Exception {
        try (InputStream in = MixinsTest.class.getClassLoader().getResourceAsStream(risorsa)) {
            assertNotNull(in, risorsa);
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Le classi di primo livello in una cartella del pacchetto mixin. */
    private static Set<String> classiIn(String sotto) throws Exception {
        String cartella = (PACCHETTO + sotto).replace('.', '/');
        File dir = new File(MixinsTest.class.getClassLoader().getResource(cartella).toURI());
        Set<String> nomi = new TreeSet<>();
        for (File f : dir.listFiles()) {
            String n = f.getName();
            if (n.endsWith(".class") && !n.contains("$")) nomi.add(n.substring(0, n.length() - 6));
        }
        return nomi;
    }

    @Test
    void configurazioneNominaOgniMixin() throws Exception {
        assertTrue(leggi("META-INF/neoforge.mods.toml").contains("config=\"reauthlust.mixins.json\""));
        JsonObject json;
        try (var r = new InputStreamReader(MixinsTest.class.getClassLoader()
                .getResourceAsStream("reauthlust.mixins.json"), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        }
        assertEquals(PACCHETTO, json.get("package").getAsString());

        Set<String> comuni = new TreeSet<>(), client = new TreeSet<>();
        json.getAsJsonArray("mixins").forEach(e -> comuni.add(e.getAsString()));
        json.getAsJsonArray("client").forEach(e -> client.add(e.getAsString()));
        // Common ones sit in the package, client ones in mixin/client: each named once, on its side.
        assertEquals(classiIn(""), comuni);
        Set<String> attesi = new TreeSet<>();
        classiIn(".client").forEach(n -> attesi.add("client." + n));
        assertEquals(attesi, client);

        Set<String> tutti = new TreeSet<>(comuni);
        tutti.addAll(client);
        for (String nome : tutti) {
            // The @Mixin annotation is kept in the class file only, so it is read there.
            String classe = PACCHETTO + "." + nome;
            assertNotNull(Class.forName(classe, false, getClass().getClassLoader()));
            assertTrue(leggi(classe.replace('.', '/') + ".class").contains("Lorg/spongepowered/asm/mixin/Mixin;"),
                    nome + " is no mixin");
        }
    }

    @Test
    void gliObiettiviDelloZombieDecidono() throws Exception {
        Host host = new Host();
        host.run("lust affinity Dev 90");
        host.run("spawn minecraft:zombie");
        Zombie zombie = (Zombie) host.level.getEntities().stream().filter(e -> e instanceof Zombie).findFirst().orElseThrow();

        // A villager shape is what a zombie hunts: its target goals accept the sample.
        assertTrue(host.run("lust shape minecraft:villager").contains("wears minecraft:villager"));
        assertEquals(Boolean.TRUE, Fazioni.attaccherebbe(zombie, Fazioni.esemplare(host.dev)));
        host.run("tick 10");
        assertSame(host.dev, zombie.getTarget());

        // Worn as a zombie, no goal accepts her and the target is dropped.
        host.run("lust shape minecraft:zombie");
        assertEquals(Boolean.FALSE, Fazioni.attaccherebbe(zombie, Fazioni.esemplare(host.dev)));
        String out = host.run("tick 10");
        assertFalse(out.contains("error:"), out);
        assertNull(zombie.getTarget());

        // A creature without target goals answers nothing at all.
        var mucca = (net.minecraft.world.entity.Mob) EntityType.COW.create(host.level);
        assertNull(Fazioni.attaccherebbe(mucca, Fazioni.esemplare(host.dev)));
    }
}
