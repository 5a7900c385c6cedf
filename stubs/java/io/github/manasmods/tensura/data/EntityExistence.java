// Stand-in for Tensura's entity-existence data: one entry of the data-pack registry `entity_existence`
// (a kind of entity, its magicule and aura range, the skills it grants), read from
// data/<namespace>/entity_existence/<name>.json on the classpath as a data pack is read.
package io.github.manasmods.tensura.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record EntityExistence(ResourceLocation entity, double minMagicule, double maxMagicule, double minAura, double maxAura,
                              Optional<List<ResourceLocation>> abilities, Optional<Map<ResourceLocation, Double>> abilitiesRandom) {
    public static final ResourceKey<Registry<EntityExistence>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("entity_existence"));

    /** A registry filled with every data/<ns>/entity_existence/<name>.json, each entry named ns:name. */
    public static Registry<EntityExistence> load() {
        Registry<EntityExistence> registry = new MappedRegistry<>(REGISTRY_KEY);
        try {
            // Scans the classpath once per call; a real data-pack registry is filled from the
            // enabled packs on every reload.
            for (var roots = EntityExistence.class.getClassLoader().getResources("data"); roots.hasMoreElements(); ) {
                URL root = roots.nextElement();
                // Skips roots that are not plain folders, so data inside jar files is never read
                // here, unlike a data-pack load.
                if (!root.getProtocol().equals("file")) continue;
                File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                for (File ns : namespaces == null ? new File[0] : namespaces) {
                    File[] files = new File(ns, REGISTRY_KEY.location().getPath()).listFiles((d, n) -> n.endsWith(".json"));
                    for (File f : files == null ? new File[0] : files) {
                        try (Reader in = new FileReader(f)) {
                            registry.add(ResourceLocation.fromNamespaceAndPath(ns.getName(), f.getName().replace(".json", "")),
                                    fromJson(JsonParser.parseReader(in).getAsJsonObject()));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("entity_existence could not be read", e);
        }
        return registry;
    }

    static EntityExistence fromJson(JsonObject json) {
        List<ResourceLocation> always = null;
        if (json.has("abilities")) {
            always = new ArrayList<>();
            for (JsonElement id : json.getAsJsonArray("abilities")) always.add(ResourceLocation.parse(id.getAsString()));
        }
        Map<ResourceLocation, Double> random = null;
        if (json.has("abilitiesRandom")) {
            random = new LinkedHashMap<>();
            for (var e : json.getAsJsonObject("abilitiesRandom").entrySet()) random.put(ResourceLocation.parse(e.getKey()), e.getValue().getAsDouble());
        }
        return new EntityExistence(ResourceLocation.parse(json.get("entity").getAsString()),
                json.get("minMagicule").getAsDouble(), json.get("maxMagicule").getAsDouble(),
                json.get("minAura").getAsDouble(), json.get("maxAura").getAsDouble(),
                Optional.ofNullable(always), Optional.ofNullable(random));
    }
}
