// Stand-in for Minecraft's language table (net.minecraft.locale.Language's job): every
// assets/<ns>/lang/en_us.json found on the classpath, merged, read once.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

final class Language {
    private static Map<String, String> table;
    private Language() {}

    static boolean has(String key) { return get(key) != null; }

    static synchronized String get(String key) {
        if (table == null) table = load();
        String v = table.get(key);
        // Unlike the game's table, a missed key triggers more loading: each dot-separated segment
        // is tried as a namespace until one holds the key, so "a.b.c" loads the files of a, then
        // b, then c.
        if (v == null) { // a namespace not seen in the scan: try each segment of the key as one
            for (String ns : key.split("\\.")) if (loadFile(ns)) { v = table.get(key); if (v != null) break; }
        }
        return v;
    }

    private static final Set<String> tried = new HashSet<>();

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : Language.class.getClassLoader();
    }

    private static Map<String, String> load() {
        table = new HashMap<>();
        Set<String> namespaces = new TreeSet<>();
        try {
            for (URL root : Collections.list(loader().getResources("assets/"))) {
                if ("file".equals(root.getProtocol())) {
                    File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File d : dirs) namespaces.add(d.getName());
                } else if ("jar".equals(root.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            String n = e.getName();
                            if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json")) namespaces.add(n.split("/")[1]);
                        }
                    } catch (Exception ignored) { }
                }
            }
        } catch (Exception ignored) { }
        for (String ns : namespaces) loadFile(ns);
        return table;
    }

    /** Reads assets/ns/lang/en_us.json (every copy on the classpath); true if any was new. */
    private static boolean loadFile(String ns) {
        if (ns.isEmpty() || !tried.add(ns)) return false;
        boolean any = false;
        try {
            for (URL url : Collections.list(loader().getResources("assets/" + ns + "/lang/en_us.json"))) {
                try (InputStream in = url.openStream()) {
                    // Copies are read in classpath order and a later value for the same key
                    // replaces an earlier one.
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().entrySet()) table.put(e.getKey(), e.getValue().getAsString());
                    any = true;
                }
            }
        } catch (Exception ignored) { }
        return any;
    }
}
