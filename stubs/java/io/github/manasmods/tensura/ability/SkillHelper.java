// Stand-in for Tensura's io.github.manasmods.tensura.ability.SkillHelper: learning a skill into the entity's storage.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    private SkillHelper() {}

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance);
    }
}
