/*
 * Keeps an archive of applied skin PNGs in a folder under the game directory, with a JSON index of
 * entries that each carry a star flag and a timestamp. The index is re-read from disk on every
 * call and cleaned of entries whose PNG is gone. Every write goes through salva, which trims the
 * archive and deletes the files it drops. A separate palette of recent colours is loaded into a
 * static list on first use and rewritten to its own JSON file after each change.
 */
package com.alvevo.lust.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alvevo.lust.LustMod;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * L'archivio delle skin applicate, e la tavolozza dei colori recenti.
 *
 * Tiene le stelle: una skin segnata non la tocca nemmeno il taglio a dieci.
 */
final class SkinRecenti {
    private SkinRecenti() {}

    /** Quante voci senza stella restano. */
    private static final int RECENTI = 10;

    /**
     * One archive entry as Gson stores it: the PNG's file name inside cartella, whether it is
     * starred, and when it was last applied in epoch milliseconds, which is the sort key.
     */
    static final class Voce {
        String file;
        boolean stella;
        long quando;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static Path cartella() {
        return FMLPaths.GAMEDIR.get().resolve("reauthlust").resolve("skin_recenti");
    }

    static List<Voce> tutte() {
        Path indice = cartella().resolve("indice.json");
        try {
            if (Files.isRegularFile(indice)) {
                List<Voce> lette = GSON.fromJson(Files.readString(indice, StandardCharsets.UTF_8),
                        (Type) new TypeToken<List<Voce>>() {}.getType());
                if (lette != null) {
                    // Una voce senza il suo PNG si toglie dall'archivio.
                    lette.removeIf(v -> v == null || v.file == null
                            || !Files.isRegularFile(cartella().resolve(v.file)));
                    // Le piu' recenti in testa.
                    lette.sort((a, b) -> Long.compare(b.quando, a.quando));
                    // Each call returns a fresh mutable list, so callers can edit it and hand it
                    // to salva.
                    return lette;
                }
            }
        } catch (Exception rotto) {
            LustMod.LOGGER.warn("L'archivio delle skin non si legge: si riparte da vuoto", rotto);
        }
        return new ArrayList<>();
    }

    /**
     * Archivia una skin appena applicata. Il nome e' la sua impronta: la stessa
     * skin non si duplica, si limita a passare in testa.
     */
    static void aggiungi(byte[] png) {
        try {
            Files.createDirectories(cartella());
            // The name is the first 16 hex digits of the SHA-1 of the bytes. Applying the same
            // skin again rewrites the same file and finds its existing entry below, so only the
            // timestamp changes.
            String nome = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(png))
                    .substring(0, 16) + ".png";
            Files.write(cartella().resolve(nome), png);
            List<Voce> voci = tutte();
            // v.file cannot be null here, because tutte has already removed entries without a
            // file.
            Voce questa = voci.stream().filter(v -> v.file.equals(nome)).findFirst().orElse(null);
            if (questa == null) {
                questa = new Voce();
                questa.file = nome;
                voci.add(questa);
            }
            questa.quando = System.currentTimeMillis();
            salva(voci);
        } catch (Exception rotto) {
            LustMod.LOGGER.warn("La skin non si salva nell'archivio", rotto);
        }
    }

    /**
     * Entries are matched by file name, since the caller's Voce may come from an earlier read. The
     * caller's object is updated too.
     */
    static void stella(Voce voce, boolean accesa) {
        List<Voce> voci = tutte();
        for (Voce v : voci) {
            if (v.file.equals(voce.file)) {
                v.stella = accesa;
            }
        }
        voce.stella = accesa;
        salva(voci);
    }

    // ---- colori ----

    private static final int COLORI = 8;
    /**
     * Stays null until colori() first runs; after that the cached list is used and the file is not
     * read again.
     */
    private static List<Integer> colori;

    /** Gli ultimi colori scelti, dal piu' recente in poi. */
    static List<Integer> colori() {
        if (colori == null) {
            colori = new ArrayList<>();
            try {
                Path file = cartella().resolve("colori.json");
                if (Files.isRegularFile(file)) {
                    int[] letti = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), int[].class);
                    for (int c : letti) {
                        colori.add(c);
                    }
                }
            } catch (Exception rotto) {
                colori.clear();
            }
        }
        return colori;
    }

    /** Aggiunge un colore in testa alla tavolozza, senza ripeterlo e tenendone al massimo COLORI. */
    static void usaColore(int argb) {
        List<Integer> lista = colori();
        // Boxing makes this remove by value rather than by index. For example, with [red, blue]
        // and blue chosen, the list becomes [blue, red].
        lista.remove(Integer.valueOf(argb));
        lista.add(0, argb);
        while (lista.size() > COLORI) {
            lista.remove(lista.size() - 1);
        }
        try {
            Files.createDirectories(cartella());
            Files.writeString(cartella().resolve("colori.json"),
                    GSON.toJson(lista.stream().mapToInt(Integer::intValue).toArray()),
                    StandardCharsets.UTF_8);
        } catch (Exception rotto) {
            LustMod.LOGGER.warn("I colori recenti non si salvano", rotto);
        }
    }

    static byte[] leggi(Voce voce) {
        try {
            return Files.readAllBytes(cartella().resolve(voce.file));
        } catch (Exception rotto) {
            // A null return means the PNG could not be read.
            return null;
        }
    }

    private static void salva(List<Voce> voci) {
        // Sorting newest first makes the cut below drop the oldest unstarred entries.
        voci.sort((a, b) -> Long.compare(b.quando, a.quando));
        // Le stelle restano tutte; il resto si taglia a RECENTI.
        List<Voce> tenute = new ArrayList<>();
        int senza = 0;
        for (Voce v : voci) {
            // The counter advances only for unstarred entries, because || short-circuits. With 3
            // starred and 12 unstarred entries, all 3 plus the 10 newest unstarred are kept, and 2
            // files are deleted.
            if (v.stella || senza++ < RECENTI) {
                tenute.add(v);
            } else {
                try {
                    // If a deletion fails, the entry still leaves the index.
                    Files.deleteIfExists(cartella().resolve(v.file));
                } catch (Exception ignorato) {
                }
            }
        }
        try {
            Files.createDirectories(cartella());
            Files.writeString(cartella().resolve("indice.json"), GSON.toJson(tenute), StandardCharsets.UTF_8);
        } catch (Exception rotto) {
            LustMod.LOGGER.warn("L'archivio delle skin non si salva", rotto);
        }
    }
}
