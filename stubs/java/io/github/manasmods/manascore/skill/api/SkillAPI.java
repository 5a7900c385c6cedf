// Stand-in for ManasCore's io.github.manasmods.manascore.skill.api.SkillAPI: the skill registry and each
// entity's skills, kept by UUID.
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    public static final class Storage {
        private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();

        public Optional<ManasSkillInstance> getSkill(ManasSkill skill) { return Optional.ofNullable(skills.get(skill)); }
        public boolean learnSkill(ManasSkillInstance instance) { return skills.putIfAbsent(instance.getSkill(), instance) == null; }
        public void forgetSkill(ManasSkillInstance instance) { skills.remove(instance.getSkill()); }
    }

    private static final Registry<ManasSkill> SKILLS = new MappedRegistry<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills")));
    private static final Map<UUID, Storage> STORAGES = new HashMap<>();

    private SkillAPI() {}

    public static Registry<ManasSkill> getSkillRegistry() { return SKILLS; }

    /**
     * Storages sit in a static map keyed by UUID here, never saved or synced; ManasCore keeps each
     * entity's skills on the entity.
     */
    public static Storage getSkillsFrom(LivingEntity entity) { return STORAGES.computeIfAbsent(entity.getUUID(), id -> new Storage()); }
}
