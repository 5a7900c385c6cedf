// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag of a registry; its members are read from
// data/<ns>/tags/<registry>/<name>.json on the classpath (ids, `#` references followed).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<String, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) { return id != null && members().contains(id); }

    /** The ids in the tag (a tag with no file is empty). */
    public Set<ResourceLocation> members() {
        String dir = registry.location().getPath();
        // The game's TagKey has no lookup of its members; there, holders learn their tags when
        // data loads. Here the files are read once from the classpath and cached for the life of
        // the process.
        return CACHE.computeIfAbsent(dir + "|" + location, k -> resolve(dir, location, new HashSet<>()));
    }

    private static Set<ResourceLocation> resolve(String dir, ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        String path = "data/" + tag.getNamespace() + "/tags/" + dir + "/" + tag.getPath() + ".json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = TagKey.class.getClassLoader();
            for (URL url : Collections.list(cl.getResources(path))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    if (!json.has("values")) continue;
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        // Ids are not checked against the registry, and a # reference with no
                        // file, or one that loops back, adds nothing and raises no error, unlike
                        // the game's tag loader.
                        if (v.startsWith("#")) out.addAll(resolve(dir, ResourceLocation.parse(v.substring(1)), seen));
                        else out.add(ResourceLocation.parse(v));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
        return out;
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
