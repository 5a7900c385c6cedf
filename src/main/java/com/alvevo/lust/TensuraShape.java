/*
 * Mirrors the Tensura stats and skills of a worn entity shape onto a player, entirely through
 * reflection, and does nothing unless the "tensura" mod is loaded. wear always calls strip first,
 * then reads the shape's existence entry, sets the max magicule and aura attributes with additive
 * modifiers, tops up the current pools, and grants the shape's skills. The ids of granted skills
 * are kept in the player's persistent data under GRANTED. learn writes that list and forget
 * consumes it, so only skills added here are taken back. Each reflective step catches its own
 * failures and logs them at debug level instead of propagating them.
 */
package com.alvevo.lust;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Porta sul giocatore i valori e le abilità Tensura della forma indossata, con modificatori
 * additivi e reversibili.
 *
 * <p>Tutto passa per riflessione, così la classe funziona anche quando Tensura non è caricato.
 */
public final class TensuraShape {

    /**
     * Looked up in BuiltInRegistries.ATTRIBUTE at call time; if Tensura did not register them,
     * attribute() returns null and the step is skipped.
     */
    private static final ResourceLocation MAX_MAGICULE =
            ResourceLocation.fromNamespaceAndPath("tensura", "max_magicule");
    private static final ResourceLocation MAX_AURA =
            ResourceLocation.fromNamespaceAndPath("tensura", "max_aura");

    /** La chiave del registro delle esistenze, letto per riflessione. */
    private static final ResourceKey<net.minecraft.core.Registry<Object>> EXISTENCE = ResourceKey.createRegistryKey(ResourceLocation.parse("entity_existence"));

    /**
     * Fixed modifier ids, so strip can remove exactly the modifier that set added, without
     * touching other modifiers on the same attribute.
     */
    private static final ResourceLocation MAGICULE_MOD =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "shape_magicule");
    private static final ResourceLocation AURA_MOD =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "shape_aura");

    /**
     * Dove lascio la lista delle abilità che ho concesso, per togliere <i>solo loro</i> al ritorno.
     */
    private static final String GRANTED = "reauthlust_tensura_granted";

    private TensuraShape() {
    }

    /**
     * Every public entry point returns early when this is false, so none of the reflective lookups
     * of Tensura classes are attempted.
     */
    private static boolean present() {
        return ModList.get().isLoaded("tensura");
    }

    /** Applica a {@code bearer} magicule, aura e abilità della forma {@code type}. */
    public static void wear(ServerPlayer bearer, EntityType<?> type) {
        if (!present()) {
            return;
        }
        // Stripping first removes the previous shape's modifiers, so set measures the player's own
        // value rather than one already shifted. It also removes the previous shape's granted
        // skills before the new ones are learned.
        strip(bearer);
        // Layout is {minMagicule, maxMagicule, minAura, maxAura}; null when Tensura has no
        // existence entry for this entity id or reading it failed.
        double[] existence = existenceOf(bearer, EntityType.getKey(type));
        if (existence == null) {
            return; // nessun dato di esistenza per questa forma
        }
        set(bearer, MAX_MAGICULE, MAGICULE_MOD, (existence[0] + existence[1]) / 2.0);
        set(bearer, MAX_AURA, AURA_MOD, (existence[2] + existence[3]) / 2.0);
        // Runs after both set calls so the pools are filled to the new maximums, not the old ones.
        fill(bearer);
        learn(bearer, EntityType.getKey(type));
    }

    /** Toglie le abilità concesse e i modificatori della forma. */
    public static void strip(Player bearer) {
        if (!present()) {
            return;
        }
        forget(bearer);
        // Each pair is {attribute id, modifier id}; an attribute missing from the registry or the
        // player is skipped.
        for (ResourceLocation[] pair : new ResourceLocation[][]{
                {MAX_MAGICULE, MAGICULE_MOD}, {MAX_AURA, AURA_MOD}}) {
            AttributeInstance instance = attribute(bearer, pair[0]);
            if (instance != null) {
                instance.removeModifier(pair[1]);
            }
        }
    }

    private static AttributeInstance attribute(Player bearer, ResourceLocation id) {
        // getHolder yields an Optional; an unregistered id becomes null here.
        Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.getHolder(id).orElse(null);
        return holder == null ? null : bearer.getAttribute(holder);
    }

    /**
     * Porta l'attributo al valore voluto aggiungendo un modificatore {@code ADD_VALUE} pari alla
     * differenza dal valore attuale.
     */
    private static void set(ServerPlayer bearer, ResourceLocation attributeId, ResourceLocation modifier, double target) {
        AttributeInstance instance = attribute(bearer, attributeId);
        if (instance == null) {
            return;
        }
        // getValue includes any other modifiers already on the attribute, so the added amount is
        // the full gap. Example: own 500, target 2000, so a modifier of +1500 is added.
        double own = instance.getValue();
        // A gap under 0.001 adds no modifier at all; strip's removeModifier then simply finds
        // nothing to remove.
        if (Math.abs(target - own) < 1e-3) {
            return;
        }
        instance.addPermanentModifier(new AttributeModifier(modifier, target - own, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Porta magicule e aura correnti ai nuovi massimi. */
    private static void fill(ServerPlayer bearer) {
        try {
            // Fetches Tensura's per-entity existence storage, whose setMagicule and setAura set
            // the current pools.
            Object existence = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages")
                    .getMethod("getExistenceFrom", LivingEntity.class).invoke(null, bearer);
            AttributeInstance magicule = attribute(bearer, MAX_MAGICULE);
            AttributeInstance aura = attribute(bearer, MAX_AURA);
            // Each pool is set to its attribute's value, which after set is the shape's midpoint
            // maximum.
            if (magicule != null) {
                existence.getClass().getMethod("setMagicule", double.class).invoke(existence,
                        magicule.getValue());
            }
            if (aura != null) {
                existence.getClass().getMethod("setAura", double.class).invoke(existence,
                        aura.getValue());
            }
        } catch (ReflectiveOperationException | RuntimeException changed) {
            // Any failure leaves the current pools as they were; the max modifiers already added
            // stay in place.
            LustMod.LOGGER.debug("[Lust] Tensura's pool could not be filled: {}", changed.toString());
        }
    }

    /**
     * Concede le abilità della forma: tutte quelle fisse più quelle di {@code abilitiesRandom} con
     * probabilità ≥ 0.5. Gli id concessi restano nei dati persistenti, per toglierli poi.
     */
    private static void learn(ServerPlayer bearer, ResourceLocation type) {
        try {
            Object data = dataOf(bearer, type);
            if (data == null) {
                return;
            }
            // Fixed abilities are collected first, then random ones. An id listed in both is
            // learned once, because the second pass finds it already owned and skips it.
            java.util.List<ResourceLocation> ids = new java.util.ArrayList<>();
            Object always = data.getClass().getMethod("abilities").invoke(data);
            // The accessor returns an Optional; an empty one means the shape has no fixed
            // abilities.
            if (always instanceof java.util.Optional<?> o && o.isPresent()) {
                for (Object id : (java.util.List<?>) o.get()) {
                    ids.add((ResourceLocation) id);
                }
            }
            Object random = data.getClass().getMethod("abilitiesRandom").invoke(data);
            if (random instanceof java.util.Optional<?> o && o.isPresent()) {
                for (java.util.Map.Entry<?, ?> e
                        : ((java.util.Map<?, ?>) o.get()).entrySet()) {
                    // No dice are rolled: the chance is compared with a fixed threshold. Example:
                    // {a: 0.3, b: 0.7} grants only b, and the result is the same on every wear.
                    if (((Number) e.getValue()).doubleValue() >= 0.5D) {
                        ids.add((ResourceLocation) e.getKey());
                    }
                }
            }
            Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
            net.minecraft.core.Registry<?> skills =
                    (net.minecraft.core.Registry<?>) api.getMethod("getSkillRegistry").invoke(null);
            Object storage = api.getMethod("getSkillsFrom", net.minecraft.world.entity.LivingEntity.class)
                    .invoke(null, bearer);
            Class<?> manasSkill = Class.forName("io.github.manasmods.manascore.skill.api.ManasSkill");
            Class<?> instanceClass = Class.forName("io.github.manasmods.manascore.skill.api.ManasSkillInstance");
            Class<?> tensuraInstance = Class.forName("io.github.manasmods.tensura.ability.TensuraSkillInstance");
            java.lang.reflect.Method learnIt = Class.forName("io.github.manasmods.tensura.ability.SkillHelper")
                    .getMethod("learnSkill", net.minecraft.world.entity.LivingEntity.class, instanceClass);
            java.lang.reflect.Method getSkill = storage.getClass().getMethod("getSkill", manasSkill);
            net.minecraft.nbt.ListTag granted = new net.minecraft.nbt.ListTag();
            for (ResourceLocation id : ids) {
                Object skill = skills.get(id);
                if (skill == null) {
                    continue;
                }
                // A skill the player already owns is neither learned nor recorded, so forget will
                // never remove a skill the player had before the shape.
                if (getSkill.invoke(storage, skill) instanceof java.util.Optional<?> had
                        && had.isPresent()) {
                    continue; // già posseduta: non va concessa né poi tolta
                }
                Object instance = tensuraInstance.getConstructor(manasSkill).newInstance(skill);
                // learnSkill returning false means nothing was learned, so the id is not recorded.
                if (!(Boolean) learnIt.invoke(null, bearer, instance)) {
                    continue;
                }
                // The id is recorded before toggling, so it is still forgotten later even if
                // toggling fails.
                granted.add(net.minecraft.nbt.StringTag.valueOf(id.toString()));
                // Le abilità attivabili vengono accese subito.
                Object learned = ((java.util.Optional<?>) getSkill.invoke(storage, skill)).orElse(null);
                if (learned != null && (Boolean) learned.getClass()
                        .getMethod("canBeToggled", net.minecraft.world.entity.LivingEntity.class)
                        .invoke(learned, bearer)) {
                    // Both calls are needed: setToggled sets the flag that forget checks, and
                    // onToggleOn runs the skill's activation effects.
                    learned.getClass().getMethod("setToggled", boolean.class).invoke(learned, true);
                    learned.getClass().getMethod("onToggleOn", net.minecraft.world.entity.LivingEntity.class)
                            .invoke(learned, bearer);
                }
            }
            // Overwrites any earlier list; strip already consumed the previous one at the start of
            // wear.
            bearer.getPersistentData().put(GRANTED, granted);
        } catch (ReflectiveOperationException | RuntimeException changed) {
            LustMod.LOGGER.debug("[Lust] Tensura's abilities could not be given: {}",
                    changed.toString());
        }
    }

    /** Toglie quello che {@link #learn} aveva concesso: solo quello, non tutto. */
    private static void forget(Player bearer) {
        // No stored list means nothing was granted, so there is nothing to take back.
        if (!bearer.getPersistentData().contains(GRANTED)) {
            return;
        }
        net.minecraft.nbt.ListTag granted = bearer.getPersistentData().getList(GRANTED,
                net.minecraft.nbt.Tag.TAG_STRING);
        // The list is removed before any reflection runs, so a failure below still leaves no stale
        // list behind.
        bearer.getPersistentData().remove(GRANTED);
        try {
            Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
            net.minecraft.core.Registry<?> skills =
                    (net.minecraft.core.Registry<?>) api.getMethod("getSkillRegistry").invoke(null);
            Object storage = api.getMethod("getSkillsFrom", net.minecraft.world.entity.LivingEntity.class)
                    .invoke(null, bearer);
            Class<?> manasSkill = Class.forName("io.github.manasmods.manascore.skill.api.ManasSkill");
            Class<?> instanceClass = Class.forName("io.github.manasmods.manascore.skill.api.ManasSkillInstance");
            java.lang.reflect.Method getSkill = storage.getClass().getMethod("getSkill", manasSkill);
            for (int i = 0; i < granted.size(); i++) {
                // Ids come back as the strings learn wrote; an id no longer in the skill registry
                // is skipped.
                Object skill = skills.get(ResourceLocation.parse(granted.getString(i)));
                if (skill == null) {
                    continue;
                }
                Object learned = ((java.util.Optional<?>) getSkill.invoke(storage, skill)).orElse(null);
                // Absent means the player no longer has this skill, so there is nothing to forget.
                if (learned == null) {
                    continue;
                }
                // Un'abilità accesa va spenta prima di essere dimenticata.
                try {
                    // NoSuchMethodException is caught per skill, so a skill without toggle methods
                    // does not abort the loop for the remaining skills.
                    if ((Boolean) learned.getClass().getMethod("isToggled").invoke(learned)) {
                        learned.getClass().getMethod("onToggleOff", net.minecraft.world.entity.LivingEntity.class)
                                .invoke(learned, bearer);
                    }
                } catch (NoSuchMethodException notToggleable) {
                    // non attivabile: nulla da spegnere
                }
                // Runs for every skill still owned, whether or not it was toggled.
                storage.getClass().getMethod("forgetSkill", instanceClass).invoke(storage, learned);
            }
        } catch (ReflectiveOperationException | RuntimeException changed) {
            LustMod.LOGGER.debug("[Lust] Tensura's abilities could not be taken back: {}",
                    changed.toString());
        }
    }

    /**
     * {@code {minMagicule, maxMagicule, minAura, maxAura}} della forma, o {@code null}.
     * Legge il registro delle esistenze per riflessione sui nomi degli accessori.
     */
    private static double[] existenceOf(ServerPlayer bearer, ResourceLocation type) {
        // Any failure, including an accessor that does not return a Number, ends in null, which
        // makes wear stop before setting stats or skills.
        try {
            Object data = dataOf(bearer, type);
            if (data == null) {
                return null;
            }
            Class<?> c = data.getClass();
            return new double[]{
                num(c, data, "minMagicule"), num(c, data, "maxMagicule"),
                num(c, data, "minAura"), num(c, data, "maxAura"),
            };
        } catch (ReflectiveOperationException | RuntimeException changed) {
            LustMod.LOGGER.debug("[Lust] Tensura's existence data could not be read: {}",
                    changed.toString());
            return null;
        }
    }

    /** I dati di esistenza di {@code type}, cercati nel registro. {@code null} se mancano. */
    private static Object dataOf(ServerPlayer bearer, ResourceLocation type) throws ReflectiveOperationException {
        // The existence registry is a dynamic registry of the running server; if it is absent
        // there is no data for any shape.
        net.minecraft.core.Registry<Object> registry = bearer.server.registryAccess().registry(EXISTENCE).orElse(null);
        if (registry == null) {
            return null; // il registro non c'è
        }
        // Linear scan; the first entry whose entity() equals the shape's id is used.
        for (Object data : registry) {
            if (type.equals(data.getClass().getMethod("entity").invoke(data))) {
                return data;
            }
        }
        return null;
    }

    private static double num(Class<?> c, Object data, String accessor) throws ReflectiveOperationException {
        // The accessor is found by name on the runtime class and must return a Number; otherwise
        // the cast throws and existenceOf returns null.
        java.lang.reflect.Method m = c.getMethod(accessor);
        return ((Number) m.invoke(data)).doubleValue();
    }
}
