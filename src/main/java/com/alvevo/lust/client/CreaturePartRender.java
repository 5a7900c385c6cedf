package com.alvevo.lust.client;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Risolve le PARTI DEL CORPO di un mob dalla SUA GERARCHIA REALE e dai suoi campi, con un NOME
 * CANONICO.
 */
final class CreaturePartRender {

    /** Chiave canonica -&gt; nomi AMMESSI, in ordine di preferenza (primario + attributi). */
    private static final Map<VoxelBodyPart, List<String>> NAMES = new EnumMap<>(VoxelBodyPart.class);

    /** Nomi di campo che NON sono corpo: mantello e orecchie. */
    private static final Set<String> NON_CORPO = Set.of("cloak", "ear");

    static {
        // Lookup keys are normalised names: lowercase with underscores removed. So "right_arm" and
        // "rightArm" both match "rightarm". The first alias present becomes the slot's main node,
        // which partOf, pezzo and catena use.
        NAMES.put(VoxelBodyPart.HEAD, List.of("head", "hat", "headwear", "head2"));
        NAMES.put(VoxelBodyPart.BODY, List.of("body", "torso", "jacket", "bodywear"));
        NAMES.put(VoxelBodyPart.RIGHT_ARM, List.of("rightarm", "rightsleeve", "rightfrontleg", "rightwing"));
        NAMES.put(VoxelBodyPart.LEFT_ARM, List.of("leftarm", "leftsleeve", "leftfrontleg", "leftwing"));
        NAMES.put(VoxelBodyPart.RIGHT_LEG, List.of("rightleg", "rightpants", "righthindleg", "rightbackleg"));
        NAMES.put(VoxelBodyPart.LEFT_LEG, List.of("leftleg", "leftpants", "lefthindleg", "leftbackleg"));
    }

    private CreaturePartRender() {
    }

    /** Un nodo della gerarchia, col riferimento al padre: basta a riattaccare i figli al punto giusto. */
    private record Node(ModelPart part, Node parent) {
    }

    /** Le parti di UN modello, con nome canonico e gerarchia, o null se non se ne riconosce nessuna. */
    static Rig rigOf(LivingEntity standIn) {
        // Only a LivingEntityRenderer exposes a model here, so any other renderer gives no rig and
        // null is returned.
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity> renderer = dispatcher.getRenderer(standIn);
        if (!(renderer instanceof LivingEntityRenderer<?, ?> living)) {
            return null;
        }
        EntityModel<?> model = living.getModel();
        Map<String, Node> found = new LinkedHashMap<>();
        // 1) STRADA PRIMARIA — la gerarchia: affidabile quando riflette il modello VERO.
        if (model instanceof HierarchicalModel<?> hierarchical) {
            // The hierarchy is walked before the fields. When both yield the same normalised name,
            // the hierarchy node, which knows its parent, is kept.
            collectChildren(hierarchical.root(), null, found);
        }
        // 2) CAMPI ISPEZIONATI IN REFLECTION.
        for (Map.Entry<String, ModelPart> entry : fieldParts(model).entrySet()) {
            // The hierarchy root is a container and not a body part: its children are already
            // collected above.
            if (model instanceof HierarchicalModel<?> h && entry.getValue() == h.root()) {
                continue;
            }
            // Field parts start with no parent. A name already taken keeps its first node, but the
            // part's children are still walked.
            collect(entry.getValue(), null, found, entry.getKey());
        }
        Map<VoxelBodyPart, List<Node>> slots = new EnumMap<>(VoxelBodyPart.class);
        for (VoxelBodyPart slot : VoxelBodyPart.values()) {
            List<Node> nodes = new ArrayList<>();
            for (String alias : NAMES.getOrDefault(slot, List.of())) {
                Node node = found.get(alias);
                if (node != null) {
                    nodes.add(node);
                }
            }
            // Only slots with at least one alias present get an entry, so every lookup treats a
            // missing key as "no such part".
            if (!nodes.isEmpty()) {
                slots.put(slot, nodes);
            }
        }
        // found keeps insertion order: hierarchy depth-first, then fields. The rig is null when no
        // slot matched.
        return slots.isEmpty() ? null : new Rig(slots, List.copyOf(found.values()));
    }

    /**
     * Le parti di un modello, col NOME CANONICO e con la GERARCHIA.
     */
    static final class Rig {
        private final Map<VoxelBodyPart, List<Node>> slots;
        private final List<Node> all;

        private Rig(Map<VoxelBodyPart, List<Node>> slots, List<Node> all) {
            this.slots = slots;
            this.all = all;
        }

        /** Vero se il modello ha quella parte, gia' MAPPATA nel suo nome canonico. */
        boolean has(VoxelBodyPart slot) {
            return slots.containsKey(slot);
        }

        /** La chiave canonica della parte, se il mob ne ha UNA mappata. */
        VoxelBodyPart slotOf(ModelPart part) {
            // EnumMap iterates in VoxelBodyPart declaration order, so a part listed under two
            // slots reports the first one. Parts are compared by reference.
            for (Map.Entry<VoxelBodyPart, List<Node>> entry : slots.entrySet()) {
                for (Node node : entry.getValue()) {
                    if (node.part() == part) {
                        return entry.getKey();
                    }
                }
            }
            return null;
        }

        /** Le parti native che appartengono alle chiavi canoniche date. */
        Set<ModelPart> partsFor(Set<VoxelBodyPart> slots) {
            // This is an identity set, so a part reached through two slots is returned only once.
            Set<ModelPart> out = Collections.newSetFromMap(new IdentityHashMap<>());
            for (VoxelBodyPart slot : slots) {
                List<Node> nodes = this.slots.get(slot);
                if (nodes != null) {
                    for (Node node : nodes) {
                        out.add(node.part());
                    }
                }
            }
            return out;
        }

        /**
         * TUTTE le parti che formano UN OGGETTO: il nodo principale dello slot e i SUOI FRATELLI
         * con lo stesso padre, la stessa posizione e nessuno slot diverso.
         */
        List<ModelPart> pezzo(VoxelBodyPart slot) {
            List<Node> nodes = slots.get(slot);
            if (nodes == null) {
                return List.of();
            }
            // The main node is the first alias found in NAMES order, for example "head" before
            // "hat".
            Node main = nodes.get(0);
            // Root children and field parts both have a null parent. For such a main node, every
            // other top-level node counts as a sibling.
            ModelPart padre = main.parent() == null ? null : main.parent().part();
            List<ModelPart> out = new ArrayList<>();
            out.add(main.part());
            for (Node node : all) {
                ModelPart p = node.part();
                ModelPart suo = node.parent() == null ? null : node.parent().part();
                // A sibling mapped to another slot never joins, even at the same pivot. The pivot
                // tolerance is 0.01 model units per axis.
                VoxelBodyPart suaParte = slotOf(p);
                // Stesso padre, posizione coincidente e NESSUNA PARTE propria: appartiene all'oggetto.
                if (p != main.part() && suo == padre && !out.contains(p)
                        && (suaParte == null || suaParte == slot)
                        && java.lang.Math.abs(p.x - main.part().x) < 0.01F
                        && java.lang.Math.abs(p.y - main.part().y) < 0.01F
                        && java.lang.Math.abs(p.z - main.part().z) < 0.01F) {
                    out.add(p);
                }
            }
            return out;
        }

        /**
         * La CATENA completa dalla radice alla parte principale dello slot.
         */
        List<ModelPart> catena(VoxelBodyPart slot) {
            List<Node> nodes = slots.get(slot);
            List<ModelPart> out = new ArrayList<>();
            // Inserting at index 0 orders the chain topmost first. The model root itself has no
            // node and never appears. A missing slot gives an empty list.
            for (Node up = nodes == null ? null : nodes.get(0); up != null; up = up.parent()) {
                out.add(0, up.part());
            }
            return out;
        }

        /** La parte nativa principale di UNA chiave canonica, o null. */
        ModelPart partOf(VoxelBodyPart slot) {
            List<Node> nodes = slots.get(slot);
            return nodes == null ? null : nodes.get(0).part();
        }
    }

    /**
     * Fa RENDERIZZARE al modello SOLO le parti indicate (e i loro avi), nascondendo il resto del
     * mob per la sola durata di {@code render}. Falso se nessuna delle parti indicate esiste.
     */
    static boolean renderOnlyParts(Rig rig, Set<VoxelBodyPart> keep, Runnable render) {
        Set<Node> visible = new HashSet<>();
        for (VoxelBodyPart slot : keep) {
            List<Node> nodes = rig.slots.get(slot);
            if (nodes == null) {
                continue;
            }
            // Si risalgono gli avi: `visible=false` di un GENITORE si propaga ai figli, quindi
            // senza questo un genitore nascosto farebbe sparire anche la parte tenuta.
            for (Node node : nodes) {
                for (Node up = node; up != null; up = up.parent()) {
                    visible.add(up);
                }
            }
        }
        // With nothing to keep, nothing is hidden and render is not run, so the caller must draw
        // by other means.
        if (visible.isEmpty()) {
            return false;
        }
        // Si nasconde TUTTO cio' che non e' nell'insieme visibile, inclusi figli e fratelli
        // dei nodi tenuti, e poi si ripristina.
        List<ModelPart> hidden = new ArrayList<>();
        // Only parts visible right now are hidden and recorded. The restore therefore re-shows
        // exactly those and leaves parts that were already hidden as they were.
        for (Node node : rig.all) {
            if (!visible.contains(node) && node.part().visible) {
                node.part().visible = false;
                hidden.add(node.part());
            }
        }
        // The restore runs in finally so an exception from render cannot leave parts hidden for
        // later frames.
        try {
            render.run();
        } finally {
            for (ModelPart part : hidden) {
                part.visible = true;
            }
        }
        return true;
    }

    /** Raccoglie i FIGLI di un genitore, ricorsivamente. */
    private static void collectChildren(ModelPart parentPart, Node parent, Map<String, Node> found) {
        for (Map.Entry<String, ModelPart> child : childrenOf(parentPart).entrySet()) {
            collect(child.getValue(), parent, found, child.getKey());
        }
    }

    /** Registra il nodo (col suo padre) e i figli; il PRIMO che ha un nome canonico VINCE. */
    private static void collect(ModelPart part, Node parent, Map<String, Node> found, String name) {
        Node node = new Node(part, parent);
        // The first node with a given normalised name wins. Recursion continues either way, so
        // deeper parts are still registered, in depth-first pre-order.
        found.putIfAbsent(normalise(name), node);
        collectChildren(part, node, found);
    }

    private static String normalise(String name) {
        // Locale.ROOT keeps lowercasing independent of the user's locale, so "I" always becomes
        // "i".
        return name.toLowerCase(Locale.ROOT).replace("_", "");
    }

    /**
     * Resolved once at class load. A null value turns the hierarchy route off, and childrenOf then
     * returns an empty map.
     */
    private static final Field CHILDREN = childrenField();

    /** La mappa interna {@code children}, per nome. */
    static Map<String, ModelPart> childrenOf(ModelPart part) {
        if (CHILDREN == null) {
            return Map.of();
        }
        // Any reflection failure yields an empty map, so the part is treated as a leaf.
        try {
            @SuppressWarnings("unchecked")
            Map<String, ModelPart> children = (Map<String, ModelPart>) CHILDREN.get(part);
            return children;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return Map.of();
        }
    }

    /** Il primo campo di tipo {@code Map} di {@code ModelPart}, cercato per TIPO e non per nome. */
    private static Field childrenField() {
        // The field is matched by type, so its name does not matter. If ModelPart declares several
        // Map fields, the first one getDeclaredFields returns is taken, and that order is
        // unspecified.
        for (Field field : ModelPart.class.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())) {
                try {
                    // If access cannot be granted, null is returned and the hierarchy route is
                    // off.
                    field.setAccessible(true);
                    return field;
                } catch (RuntimeException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Le {@link ModelPart} che un modello tiene in CAMPI, estratte per reflection salendo per
     * le superclassi fino a {@link Model}, col nome del campo. Si escludono i nomi in
     * {@link #NON_CORPO} e le parti gia' viste.
     */
    static Map<String, ModelPart> fieldParts(Model model) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        Map<ModelPart, Boolean> seen = new IdentityHashMap<>();
        // The walk goes from the concrete class upward while still a Model, so subclass fields are
        // seen first.
        for (Class<?> type = model.getClass();
             type != null && Model.class.isAssignableFrom(type);
             type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                // These are exact, case-sensitive field names and are not normalised.
                if (NON_CORPO.contains(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    ModelPart part = (ModelPart) field.get(model);
                    // Null fields are skipped. A part held in two fields is kept only under the
                    // first field name seen, compared by identity.
                    if (part != null && seen.put(part, Boolean.TRUE) == null) {
                        parts.put(field.getName(), part);
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // un campo illeggibile non brucia il rendering
                }
            }
        }
        return parts;
    }
}
