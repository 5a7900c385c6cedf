package com.alvevo.lust.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.world.entity.LivingEntity;

/**
 * Il modello di un'entita' smontato in parti del corpo: testa, busto, braccia e gambe,
 * piu' gli ossi che a nessuna parte spettano.
 */
public final class ChimeraRig {
    /** Con quale criterio un osso e' stato assegnato al suo slot. */
    public enum Via { JSON, NAME, SHAPE }

    /**
     * Un osso, dove sta e quanto e grande con i suoi discendenti.
     * @param box {xMin,yMin,zMin,xMax,yMax,zMax} in blocchi
     * @param ownVolume volume dei soli cubi PROPRI (figli esclusi). 0 = snodo vuoto
     */
    public record Bone(String name, Object handle, Bone parent, int depth, float[] box, float ownVolume,
                       float[] pivot) {
        /** L'osso com'e in vanilla. Null se l'osso non e' un {@link net.minecraft.client.model.geom.ModelPart}. */
        public net.minecraft.client.model.geom.ModelPart part() {
            return handle instanceof net.minecraft.client.model.geom.ModelPart p ? p : null;
        }

        float cx() { return (box[0] + box[3]) * 0.5F; }

        float cy() { return (box[1] + box[4]) * 0.5F; }

        float cz() { return (box[2] + box[5]) * 0.5F; }

        /** Se questo osso pende da {@code other}. */
        boolean under(Bone other) {
            // Walks the ancestors only, so a bone is never under itself.
            for (Bone o = parent; o != null; o = o.parent) {
                if (o == other) return true;
            }
            return false;
        }
    }

    /**
     * Una parte del corpo con i pezzi che le vanno insieme.
     *
     * @param rest la scatola della parte in posa di riposo
     */
    public record Slot(Bone main, List<Bone> with, Via via, float[] rest) {
        /**
         * rest stays null until classify measures it.
         */
        Slot(Bone main, List<Bone> with, Via via) { this(main, with, via, null); }

        public List<net.minecraft.client.model.geom.ModelPart> parts() {
            List<net.minecraft.client.model.geom.ModelPart> out = new ArrayList<>();
            // Non-ModelPart handles, from Citadel or GeckoLib, are left out.
            for (Object h : handles()) if (h instanceof net.minecraft.client.model.geom.ModelPart p) out.add(p);
            return out;
        }

        /** La parte vera e tutto cio che le va insieme. */
        public List<Object> handles() {
            List<Object> out = new ArrayList<>();
            out.add(main.handle());
            for (Bone b : with) out.add(b.handle());
            return out;
        }
    }

    /**
     * Il corpo smontato in parti.
     *
     * @param slots       il corpo smontato in sei, o meno se un pezzo manca
     * @param extras      gli ossi con cubi propri che a nessuno slot spettano
     * @param all         ogni osso, con box e padre
     * @param extraSlots  gli slot gia' cercati per nome d'osso
     * @param geo         il modello GeckoLib, oppure null
     */
    public record Rig(Map<VoxelBodyPart, Slot> slots, List<Bone> extras, List<Bone> all, Map<String, Slot> extraSlots,
                      Object geo) {
        /** Un osso per nome, o null. */
        public Bone bone(String name) {
            // Linear and by exact name, so the caller must pass a normalised name. The first match
            // wins.
            for (Bone b : all) if (b.name().equals(name)) return b;
            return null;
        }
    }

    /** Una volta per tipo di entita'. */
    private static final Map<net.minecraft.world.entity.EntityType<?>, Rig> CACHE = new HashMap<>();

    private ChimeraRig() {}

    /**
     * Il modello di questo corpo smontato in parti: prima vanilla, poi Citadel,
     * poi GeckoLib se c'e'. Anche un null resta in cache.
     */
    public static Rig of(LivingEntity standIn) {
        net.minecraft.world.entity.EntityType<?> type = standIn.getType();
        // containsKey rather than a null check, because a failed or empty build caches null and is
        // not retried until forget().
        if (CACHE.containsKey(type)) return CACHE.get(type);

        Rig rig = null;
        try {
            // Vanilla first, then Citadel, then GeckoLib only when that mod is loaded. A
            // RuntimeException stops the chain and null is cached.
            rig = build(standIn);
            if (rig == null) rig = CitadelParts.build(standIn);
            if (rig == null && net.neoforged.fml.ModList.get().isLoaded("geckolib")) rig = GeckoParts.build(standIn);
        } catch (RuntimeException broken) {
            // The failure is logged once. The null is cached below.
            LustMod.LOGGER.warn("Chimera: il modello di {} non si lascia misurare",
                    net.minecraft.world.entity.EntityType.getKey(type), broken);
        }
        CACHE.put(type, rig);
        return rig;
    }

    /** Se il rig viene da Citadel: niente geo e ossa senza ModelPart. */
    public static boolean citadel(Rig rig) {
        // Decided on the first bone only. Vanilla bones always hold a ModelPart, so they never
        // match. An empty list gives false.
        return rig.geo() == null && !rig.all().isEmpty() && rig.all().get(0).part() == null;
    }

    /** Svuota la cache. */
    public static void forget() { CACHE.clear(); }

    /** Il giro vanilla: le radici dal modello del renderer. */
    private static Rig build(LivingEntity standIn) {
        net.minecraft.client.renderer.entity.EntityRenderer<? super LivingEntity> er =
                net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(standIn);
        if (!(er instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> llr)) return null;
        net.minecraft.client.model.Model model = llr.getModel();

        // Le radici: la root del modello gerarchico, o i campi che non pendono da altri campi.
        Map<String, net.minecraft.client.model.geom.ModelPart> roots = new LinkedHashMap<>();
        // A hierarchical model has a single root. Otherwise fields found as children of other
        // fields are dropped, so each subtree is walked once.
        if (model instanceof net.minecraft.client.model.HierarchicalModel<?> hm) {
            roots.put("root", hm.root());
        } else {
            Map<String, net.minecraft.client.model.geom.ModelPart> campi = CreaturePartRender.fieldParts(model);
            Map<net.minecraft.client.model.geom.ModelPart, Boolean> figlie = new IdentityHashMap<>();
            for (net.minecraft.client.model.geom.ModelPart p : campi.values()) markChildren(p, figlie);
            campi.forEach((n, p) -> { if (!figlie.containsKey(p)) roots.put(n, p); });
        }
        if (roots.isEmpty()) return null;

        // Si misura nella posa iniziale, poi si rimette la posa salvata.
        Map<net.minecraft.client.model.geom.ModelPart, net.minecraft.client.model.geom.PartPose> saved =
                new IdentityHashMap<>();
        for (net.minecraft.client.model.geom.ModelPart r : roots.values()) save(r, saved);

        List<Bone> all = new ArrayList<>();
        try {
            // Measure in the initial pose so the boxes do not depend on the current animation. The
            // finally block restores the saved pose even when classify throws.
            for (net.minecraft.client.model.geom.ModelPart p : saved.keySet()) p.loadPose(p.getInitialPose());
            for (Map.Entry<String, net.minecraft.client.model.geom.ModelPart> r : roots.entrySet()) {
                walk(r.getKey(), r.getValue(), null, 0, new com.mojang.blaze3d.vertex.PoseStack(), all);
            }
            // The rest box of a slot covers its parts and their children but skips parts owned by
            // other slots, so an arm hanging from the body stays out of the body box.
            return classify(standIn.getType(), all, null,
                    (s, tutti) -> localBox(s.parts(), others(tutti, s)));
        } finally {
            saved.forEach(net.minecraft.client.model.geom.ModelPart::loadPose);
        }
    }

    /**
     * Mette ogni osso nel suo slot: prima il JSON, poi il nome, poi la forma.
     */
    static Rig classify(net.minecraft.world.entity.EntityType<?> type, List<Bone> all, Object geo,
                        BiFunction<Slot, Map<VoxelBodyPart, Slot>, float[]> rest) {
        // Un osso senza cubi, ne' suoi ne' dei figli, ha la scatola vuota e non e' un pezzo.
        all.removeIf(b -> b.box()[0] > b.box()[3]);
        if (all.isEmpty()) return null;
        Map<VoxelBodyPart, Slot> slots = new EnumMap<>(VoxelBodyPart.class);
        // Order matters: byName only uses putIfAbsent, so JSON slots win, and byShape only fills
        // slots still missing.
        byJson(type, all, slots);
        byName(all, slots);
        byShape(all, slots);

        // La scatola di riposo di ogni slot, misurata contro gli slot originali.
        Map<VoxelBodyPart, Slot> nude = new EnumMap<>(slots);
        for (Map.Entry<VoxelBodyPart, Slot> e : slots.entrySet()) {
            Slot s = e.getValue();
            e.setValue(new Slot(s.main(), s.with(), s.via(), rest.apply(s, nude)));
        }

        List<Bone> extras = new ArrayList<>();
        // Extras are bones with cubes of their own that no slot takes.
        for (Bone b : all) if (b.ownVolume() > 0 && !taken(b, slots)) extras.add(b);
        return new Rig(slots, extras, all, new HashMap<>(), geo);
    }

    /** Le parti degli altri slot, tranne quelle di questo. */
    public static Set<net.minecraft.client.model.geom.ModelPart> others(Map<VoxelBodyPart, Slot> slots, VoxelBodyPart slot) {
        return others(slots, slots.get(slot));
    }

    /** Le parti che NON fanno parte di {@code keep}. */
    public static Set<net.minecraft.client.model.geom.ModelPart> others(Map<VoxelBodyPart, Slot> slots, Slot keep) {
        Set<net.minecraft.client.model.geom.ModelPart> out = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object h : otherHandles(slots, keep)) {
            if (h instanceof net.minecraft.client.model.geom.ModelPart p) out.add(p);
        }
        return out;
    }

    /** Gli handle degli altri slot, tolti quelli di {@code keep}. */
    public static Set<Object> otherHandles(Map<VoxelBodyPart, Slot> slots, Slot keep) {
        Set<Object> out = Collections.newSetFromMap(new IdentityHashMap<>());
        // Identity set over handles; the handles of keep are removed afterwards, so a handle
        // shared with another slot is still measured for keep.
        slots.forEach((k, s) -> { if (s != keep) out.addAll(s.handles()); });
        if (keep != null) keep.handles().forEach(out::remove);
        return out;
    }

    /**
     * Lo slot da cui prendere una parte: {@code target} se {@code from} e' vuoto,
     * altrimenti la parte o l'osso con quel nome. Gli slot per osso restano
     * in {@link Rig#extraSlots}, anche quando sono null.
     */
    public static Slot source(Rig rig, VoxelBodyPart target, String from) {
        if (from == null || from.isEmpty()) return rig.slots().get(target);
        // Part names match ignoring case before any bone lookup.
        for (VoxelBodyPart p : VoxelBodyPart.values()) {
            if (p.name().equalsIgnoreCase(from)) return rig.slots().get(p);
        }
        String name = normalise(from);
        // containsKey so a cached null, for a name with no bone, is not looked up again.
        if (rig.extraSlots().containsKey(name)) return rig.extraSlots().get(name);

        Bone bone = rig.bone(name);
        Slot slot = null;
        if (bone != null && rig.geo() != null) {
            slot = GeckoParts.extraSlot(rig, bone);
        } else if (bone != null && citadel(rig)) {
            slot = CitadelParts.extraSlot(rig, bone);
        } else if (bone != null) {
            // Vanilla: la scatola dell'osso in posa iniziale, senza le parti degli altri slot.
            Map<net.minecraft.client.model.geom.ModelPart, net.minecraft.client.model.geom.PartPose> saved =
                    new IdentityHashMap<>();
            // Vanilla rigs only: every bone here holds a ModelPart.
            for (Bone b : rig.all()) saved.put(b.part(), b.part().storePose());
            try {
                for (net.minecraft.client.model.geom.ModelPart p : saved.keySet()) p.loadPose(p.getInitialPose());
                // A bare slot with no companions, so others() hides only this bone and not the
                // rest of its usual slot.
                Slot bare = new Slot(bone, List.of(), Via.NAME);
                slot = new Slot(bone, List.of(), Via.NAME,
                        localBox(bare.parts(), others(rig.slots(), bare)));
            } finally {
                saved.forEach(net.minecraft.client.model.geom.ModelPart::loadPose);
            }
        }
        // Cached even when null.
        rig.extraSlots().put(name, slot);
        return slot;
    }

    /** La scatola delle parti e dei loro figli, saltando quelle in {@code skip}. */
    private static float[] localBox(List<net.minecraft.client.model.geom.ModelPart> parts,
                                    Set<net.minecraft.client.model.geom.ModelPart> skip) {
        // The box starts inverted. With no cubes it stays so, and min > max means empty.
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (net.minecraft.client.model.geom.ModelPart p : parts) {
            boxOf(p, new com.mojang.blaze3d.vertex.PoseStack(), skip, box);
        }
        return box;
    }

    /** Allarga {@code box} con i cubi della parte e dei suoi figli, nella posa corrente. */
    private static void boxOf(net.minecraft.client.model.geom.ModelPart part,
                              com.mojang.blaze3d.vertex.PoseStack at,
                              Set<net.minecraft.client.model.geom.ModelPart> skip,
                              float[] box) {
        // Skipping a part also skips its whole subtree.
        if (skip.contains(part)) return;
        at.pushPose();
        part.translateAndRotate(at);
        org.joml.Matrix4f m = at.last().pose();
        org.joml.Vector4f p = new org.joml.Vector4f();
        for (net.minecraft.client.model.geom.ModelPart.Cube cube : MobVoxel.cubesOf(part)) {
            for (int k = 0; k < 8; k++) {
                // The bits of k choose min or max per axis: k = 5 (binary 101) gives maxX, minY,
                // maxZ. Dividing by 16 turns pixels into blocks, so minX 4 becomes 0.25.
                m.transform(((k & 1) == 0 ? cube.minX : cube.maxX) / 16F,
                        ((k & 2) == 0 ? cube.minY : cube.maxY) / 16F,
                        ((k & 4) == 0 ? cube.minZ : cube.maxZ) / 16F, 1F, p);
                grow(box, p.x(), p.y(), p.z());
            }
        }
        for (net.minecraft.client.model.geom.ModelPart c : CreaturePartRender.childrenOf(part).values()) {
            boxOf(c, at, skip, box);
        }
        at.popPose();
    }

    /** Segna, ricorsivamente, tutto cio' che pende da un nodo. */
    private static void markChildren(net.minecraft.client.model.geom.ModelPart part,
                                     Map<net.minecraft.client.model.geom.ModelPart, Boolean> figlie) {
        for (net.minecraft.client.model.geom.ModelPart c : CreaturePartRender.childrenOf(part).values()) {
            // put returns null only on the first visit, so a part reachable twice is descended
            // once and a loop cannot recurse forever.
            if (figlie.put(c, Boolean.TRUE) == null) markChildren(c, figlie);
        }
    }

    private static void save(net.minecraft.client.model.geom.ModelPart part,
                             Map<net.minecraft.client.model.geom.ModelPart, net.minecraft.client.model.geom.PartPose> saved) {
        // Same guard as markChildren: a part already stored stops the descent, so shared parts
        // keep the first pose saved.
        if (saved.put(part, part.storePose()) != null) return;
        for (net.minecraft.client.model.geom.ModelPart c : CreaturePartRender.childrenOf(part).values()) save(c, saved);
    }

    /** Restituisce la scatola dell'intero sottoalbero, per il padre che la sommera'. */
    private static float[] walk(String name, net.minecraft.client.model.geom.ModelPart part, Bone parent,
                                int depth, com.mojang.blaze3d.vertex.PoseStack at, List<Bone> out) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        at.pushPose();
        part.translateAndRotate(at);
        float own = 0;
        org.joml.Matrix4f m = at.last().pose();
        org.joml.Vector4f p = new org.joml.Vector4f();
        for (net.minecraft.client.model.geom.ModelPart.Cube cube : MobVoxel.cubesOf(part)) {
            // Own volume is in cubic pixels, not blocks: a 4x12x4 cube adds 192. It is only
            // compared or tested against zero.
            own += (cube.maxX - cube.minX) * (cube.maxY - cube.minY) * (cube.maxZ - cube.minZ);
            // Gli otto vertici del cubo, in blocchi.
            for (int k = 0; k < 8; k++) {
                m.transform(((k & 1) == 0 ? cube.minX : cube.maxX) / 16F,
                        ((k & 2) == 0 ? cube.minY : cube.maxY) / 16F,
                        ((k & 4) == 0 ? cube.minZ : cube.maxZ) / 16F, 1F, p);
                grow(box, p.x(), p.y(), p.z());
            }
        }
        Bone bone = new Bone(normalise(name), part, parent, depth, box, own,
                new float[]{part.x / 16F, part.y / 16F, part.z / 16F});
        out.add(bone);
        for (Map.Entry<String, net.minecraft.client.model.geom.ModelPart> c :
                CreaturePartRender.childrenOf(part).entrySet()) {
            float[] cb = walk(c.getKey(), c.getValue(), bone, depth + 1, at, out);
            // An empty child box is left out. Otherwise its two corners are enough to grow this
            // box.
            if (cb[0] <= cb[3]) {
                grow(box, cb[0], cb[1], cb[2]);
                grow(box, cb[3], cb[4], cb[5]);
            }
        }
        // Pop after the children, so they are measured inside this part's transform.
        at.popPose();
        return box;
    }

    static void grow(float[] b, float x, float y, float z) {
        b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.min(b[2], z);
        b[3] = Math.max(b[3], x); b[4] = Math.max(b[4], y); b[5] = Math.max(b[5], z);
    }

    static String normalise(String name) {
        // "Right_Arm" becomes "rightarm" and "body.main" becomes "bodymain". JSON names and
        // lookups go through the same step.
        return name.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "").replace(".", "");
    }

    // ---------- Via 1: il JSON ----------

    private static void byJson(net.minecraft.world.entity.EntityType<?> type, List<Bone> all,
                               Map<VoxelBodyPart, Slot> slots) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.world.entity.EntityType.getKey(type);
        net.minecraft.resources.ResourceLocation file =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("reauthlust",
                        "chimera/" + id.getNamespace() + "/" + id.getPath() + ".json");
        Optional<net.minecraft.server.packs.resources.Resource> found =
                net.minecraft.client.Minecraft.getInstance().getResourceManager().getResource(file);
        if (found.isEmpty()) return;

        try (java.io.BufferedReader reader = found.get().openAsReader()) {
            JsonObject json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
            for (VoxelBodyPart part : VoxelBodyPart.values()) {
                // Keys are lowercase part names, such as "left_arm". A missing key or a non-array
                // value skips that part.
                JsonElement names = json.get(part.name().toLowerCase(Locale.ROOT));
                if (names == null || !names.isJsonArray()) continue;
                List<Bone> bones = new ArrayList<>();
                for (JsonElement n : names.getAsJsonArray()) {
                    // A non-string entry throws. The catch below then stops the file, but slots
                    // already filled stay.
                    String want = normalise(n.getAsString());
                    for (Bone b : all) {
                        if (b.name().equals(want) && !bones.contains(b)) bones.add(b);
                    }
                }
                if (!bones.isEmpty()) {
                    // The first bone found, in array order, is the main one and the rest go with
                    // it. Duplicate names are added once.
                    slots.put(part, new Slot(bones.get(0), List.copyOf(bones.subList(1, bones.size())), Via.JSON));
                }
            }
        } catch (java.io.IOException | RuntimeException bad) {
            LustMod.LOGGER.warn("Chimera: {} non si legge", file, bad);
        }
    }

    // ---------- Via 2: il nome ----------

    /** Se il nome e' di uno strato che ne ricopre un altro (vestiti, cappello). */
    private static boolean overlay(String n) {
        return n.contains("wear") || n.contains("sleeve") || n.contains("pants")
                || n.equals("hat") || n.equals("jacket");
    }

    /**
     * A quale parte spetta un osso dal suo nome, o null se ne sa troppo poco.
     * Il lato viene dal nome; se il nome tace, dal centro della scatola.
     */
    static VoxelBodyPart kindOf(String raw, float cx) {
        // Names are already lowercase; digits and the rest go, so "leg2" becomes "leg".
        String n = raw.replaceAll("[^a-z]", "");
        // Le appendici non spettano a nessuna parte.
        if (n.contains("wing") || n.contains("tail") || n.contains("tentacle")
                || n.startsWith("ear") || n.endsWith("ear")) return null;
        if (n.contains("head") || n.contains("skull") || n.equals("hat")) return VoxelBodyPart.HEAD;
        if (n.contains("body") || n.contains("torso") || n.contains("chest")
                || n.equals("jacket")) return VoxelBodyPart.BODY;

        // "arm" vince su "leg".
        boolean arm = n.contains("arm") || n.contains("frontleg") || n.contains("foreleg")
                || n.contains("sleeve") || (n.contains("hand") && !n.contains("handle"));
        boolean leg = !arm && (n.contains("leg") || n.contains("pants") || n.contains("foot"));
        if (!arm && !leg) return null;

        // La parola a cui puo' stare attaccata una sola lettera di lato ("rarm", "legl").
        String key = arm ? (n.contains("arm") ? "arm" : n.contains("sleeve") ? "sleeve" : "hand")
                : (n.contains("leg") ? "leg" : "foot");
        Boolean right = null;
        if (n.contains("right")) right = true;
        else if (n.contains("left")) right = false;
        else if (n.equals("r" + key) || n.equals(key + "r")) right = true;
        else if (n.equals("l" + key) || n.equals(key + "l")) right = false;
        else if (Math.abs(cx) > 0.02F) right = cx < 0; // la scatola decide solo se sta di lato
        if (right == null) return null;

        if (arm) return right ? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM;
        return right ? VoxelBodyPart.RIGHT_LEG : VoxelBodyPart.LEFT_LEG;
    }

    private static void byName(List<Bone> all, Map<VoxelBodyPart, Slot> slots) {
        Map<VoxelBodyPart, List<Bone>> cand = new EnumMap<>(VoxelBodyPart.class);
        for (Bone b : all) {
            VoxelBodyPart kind = kindOf(b.name(), b.cx());
            if (kind != null) cand.computeIfAbsent(kind, k -> new ArrayList<>()).add(b);
        }
        cand.forEach((slot, list) -> {
            // Vince il meno profondo, poi chi non e' uno strato sopra, poi il piu' grande.
            list.sort((a, c) -> a.depth() != c.depth()
                    ? a.depth() - c.depth()
                    : overlay(a.name()) != overlay(c.name())
                    ? (overlay(a.name()) ? 1 : -1)
                    : Float.compare(volume(c), volume(a)));
            Bone main = list.get(0);
            slots.putIfAbsent(slot, new Slot(main, companions(main, list, all), Via.NAME));
        });
    }

    /**
     * Gli ossi che vanno insieme a {@code main}: i fratelli candidati allo stesso
     * slot, e i fratelli senza una parte che hanno il suo stesso perno.
     */
    private static List<Bone> companions(Bone main, List<Bone> sameSlot, List<Bone> all) {
        List<Bone> out = new ArrayList<>();
        for (Bone b : sameSlot) {
            // Only siblings under the same parent. Descendants of main are drawn with it anyway.
            if (b != main && !b.under(main) && b.parent() == main.parent()) out.add(b);
        }
        for (Bone b : all) {
            if (b == main || out.contains(b) || b.parent() != main.parent()
                    || kindOf(b.name(), b.cx()) != null) continue;
            // Unclassified siblings on the same joint, within 0.01 blocks, are taken along.
            if (Math.abs(b.pivot()[0] - main.pivot()[0]) < 0.01F
                    && Math.abs(b.pivot()[1] - main.pivot()[1]) < 0.01F
                    && Math.abs(b.pivot()[2] - main.pivot()[2]) < 0.01F) out.add(b);
        }
        return out;
    }

    private static float volume(Bone b) {
        float[] x = b.box();
        return (x[3] - x[0]) * (x[4] - x[1]) * (x[5] - x[2]);
    }

    private static boolean taken(Bone b, Map<VoxelBodyPart, Slot> slots) {
        for (Slot s : slots.values()) {
            // Taken if it is a main, inside a main, a companion, an ancestor of a main, or inside
            // a companion.
            if (b == s.main() || b.under(s.main()) || s.with().contains(b)) return true;
            if (s.main().under(b)) return true;
            for (Bone w : s.with()) if (b.under(w)) return true;
        }
        return false;
    }

    // ---------- Via 3: la forma ----------

    private static void byShape(List<Bone> all, Map<VoxelBodyPart, Slot> slots) {
        // All six slots already filled: nothing to guess.
        if (slots.size() == VoxelBodyPart.values().length) return;
        float ground = -Float.MAX_VALUE;
        // Model y grows downward, so the largest yMax is the lowest point. Head takes the smallest
        // yMin further down.
        for (Bone b : all) ground = Math.max(ground, b.box()[4]);

        // Il busto: l'osso libero con piu' volume proprio.
        if (!slots.containsKey(VoxelBodyPart.BODY)) {
            // Body is chosen first so the leg, head and arm searches cannot claim it. free() is
            // recomputed after each pick for the same reason.
            free(all, slots).stream().max((a, c) -> Float.compare(a.ownVolume(), c.ownVolume()))
                    .ifPresent(bone -> slots.put(VoxelBodyPart.BODY, new Slot(bone, List.of(), Via.SHAPE)));
        }

        for (boolean right : new boolean[]{true, false}) {
            VoxelBodyPart slot = right ? VoxelBodyPart.RIGHT_LEG : VoxelBodyPart.LEFT_LEG;
            // Le gambe toccano terra, a meno di un pixel (0.0625 blocchi).
            float g = ground;
            List<Bone> feet = free(all, slots).stream()
                    .filter(b -> b.box()[4] >= g - 0.0625F && (right ? b.cx() < -0.02F : b.cx() > 0.02F))
                    .sorted((a, c) -> Float.compare(c.cz(), a.cz())) // prima chi sta piu' avanti
                    .toList();
            if (!slots.containsKey(slot) && !feet.isEmpty()) {
                slots.put(slot, new Slot(feet.get(0), List.of(), Via.SHAPE));
            }
        }

        if (!slots.containsKey(VoxelBodyPart.HEAD)) {
            // The free bone reaching highest, meaning the smallest yMin.
            free(all, slots).stream().min((a, c) -> Float.compare(a.box()[1], c.box()[1]))
                    .ifPresent(bone -> slots.put(VoxelBodyPart.HEAD, new Slot(bone, List.of(), Via.SHAPE)));
        }

        for (boolean right : new boolean[]{true, false}) {
            VoxelBodyPart slot = right ? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM;
            if (!slots.containsKey(slot)) {
                // The biggest free bone by own cubes on that side.
                free(all, slots).stream()
                        .filter(b -> right ? b.cx() < -0.02F : b.cx() > 0.02F)
                        .max((a, c) -> Float.compare(a.ownVolume(), c.ownVolume()))
                        .ifPresent(bone -> slots.put(slot, new Slot(bone, List.of(), Via.SHAPE)));
            }
        }
    }

    private static List<Bone> free(List<Bone> all, Map<VoxelBodyPart, Slot> slots) {
        List<Bone> out = new ArrayList<>();
        // Joints with no cubes of their own are never candidates.
        for (Bone b : all) if (b.ownVolume() > 0 && !taken(b, slots)) out.add(b);
        return out;
    }

}
