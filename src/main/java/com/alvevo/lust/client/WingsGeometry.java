/*
 * Reads a bone-based wing model from a JSON resource into ordered lists of Bone and Cube records,
 * and caches the result per resource location. Successful loads go into CARICATE. Failed ones go
 * into FALLITE, so a broken file is read and logged only once, until forget() clears both. Callers
 * must handle a null return. Bone order is kept as in the file, because WingsSkin.pose builds each
 * bone's matrix on top of its parent's matrix, which must already exist.
 */
package com.alvevo.lust.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvevo.lust.LustMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Carica il modello a ossa delle ali da assets/reauthlust/shapes/wings.json.
 */
final class WingsGeometry {

    static final ResourceLocation MODEL =
        ResourceLocation.fromNamespaceAndPath("reauthlust", "shapes/wings.json");

    static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("reauthlust", "textures/entity/wings.png");

    /**
     * Le ossa nell'ordine del file: un osso si compone sul padre solo se il padre è già stato letto.
     */
    record Bone(String name, String parent, Vector3f offset, Quaternionf rest, Vector3f restEuler) {}

    /** Un cubo del file. Verts: 6 facce × 4 vertici × (x,y,z,u,v). */
    record Cube(String bone, Vector3f offset, Quaternionf rotation, float[] verts) {}

    private final List<Bone> bones;
    private final List<Cube> cubes;

    private WingsGeometry(List<Bone> bones, List<Cube> cubes) {
        this.bones = bones;
        this.cubes = cubes;
    }

    List<Bone> bones() { return bones; }
    List<Cube> cubes() { return cubes; }

    private static final Map<ResourceLocation, WingsGeometry> CARICATE = new HashMap<>();
    private static final Set<ResourceLocation> FALLITE = new HashSet<>();

    static WingsGeometry get() {
        return load(MODEL);
    }

    /** Legge e mette in cache un qualunque modello a ossa; se la lettura fallisce non si riprova. */
    static WingsGeometry load(ResourceLocation dove) {
        WingsGeometry gia = CARICATE.get(dove);
        // A cached model is returned directly, and a location already in FALLITE returns null
        // without touching the resource manager again.
        if (gia != null || FALLITE.contains(dove)) return gia;
        // The stream is closed by try-with-resources. A missing resource, malformed JSON or a
        // missing key all end up in the catch below.
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(dove)) {
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();

            List<Bone> bones = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("bones")) {
                JsonObject b = element.getAsJsonObject();
                // Bone keys: "t" is the offset, "r" is the rest quaternion, "e" is the optional
                // rest angles in degrees.
                Quaternionf rest = quat(b.getAsJsonArray("r"));
                // Senza "e" gli angoli di riposo (in gradi) si ricavano dal quaternione.
                Vector3f euler = b.has("e")
                        ? vec(b.getAsJsonArray("e"))
                        : rest.getEulerAnglesZYX(new Vector3f()).mul((float) (180.0 / Math.PI));
                bones.add(new Bone(
                        b.get("name").getAsString(),
                        b.get("parent").getAsString(),
                        vec(b.getAsJsonArray("t")),
                        rest,
                        euler));
            }

            List<Cube> cubes = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("cubes")) {
                JsonObject c = element.getAsJsonObject();
                JsonArray v = c.getAsJsonArray("v");
                // The vertex array keeps whatever length the file gives. WingsSkin.disegna stops
                // at the first face that lacks a full 20 floats.
                float[] verts = new float[v.size()];
                for (int i = 0; i < verts.length; i++) verts[i] = v.get(i).getAsFloat();
                cubes.add(new Cube(
                        c.get("bone").getAsString(),
                        vec(c.getAsJsonArray("t")),
                        quat(c.getAsJsonArray("r")),
                        verts));
            }

            WingsGeometry fatta = new WingsGeometry(bones, cubes);
            CARICATE.put(dove, fatta);
            return fatta;
        } catch (Throwable rotto) {
            // Recording the failure before logging means later calls for this location return null
            // at once.
            FALLITE.add(dove);
            LustMod.LOGGER.error("Non si legge il modello {}: non si disegnera'", dove, rotto);
            return null;
        }
    }

    /**
     * Clearing both maps lets the next get() reread the file, including one that failed before.
     */
    static void forget() {
        CARICATE.clear();
        FALLITE.clear();
    }

    private static Vector3f vec(JsonArray a) {
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    /**
     * Components are passed in JOML constructor order x, y, z, w.
     */
    private static Quaternionf quat(JsonArray a) {
        return new Quaternionf(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat(), a.get(3).getAsFloat());
    }
}
