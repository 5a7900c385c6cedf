// Stand-in for what Tensura registers when it loads: its two pool attributes (in the attribute registry; players
// carry them), its skills (in ManasCore's skill registry) and its data-pack registry `entity_existence`.
// Loading this class registers them all.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.data.EntityExistence;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraContent {
    public static final Holder<Attribute> MAX_MAGICULE = attribute("max_magicule");
    public static final Holder<Attribute> MAX_AURA = attribute("max_aura");
    public static final ManasSkill NIGHT_SIGHT = skill("night_sight");
    public static final ManasSkill ROT = skill("rot");

    static { BuiltInRegistries.REGISTRY.add(EntityExistence.REGISTRY_KEY.location(), EntityExistence.load()); }

    private TensuraContent() {}

    private static Holder<Attribute> attribute(String name) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("tensura.attribute." + name, 100.0, 0.0, 1.0E9));
    }

    private static ManasSkill skill(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        return Registry.register(SkillAPI.getSkillRegistry(), id, new ManasSkill(id));
    }
}
