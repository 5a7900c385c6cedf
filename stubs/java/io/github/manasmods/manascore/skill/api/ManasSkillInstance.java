// Stand-in for ManasCore's io.github.manasmods.manascore.skill.api.ManasSkillInstance: one owned skill and
// its toggle.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private boolean toggled;

    public ManasSkillInstance(ManasSkill skill) { this.skill = skill; }

    public ManasSkill getSkill() { return skill; }
    public boolean canBeToggled(LivingEntity owner) { return true; }
    public boolean isToggled() { return toggled; }
    public void setToggled(boolean on) { toggled = on; }
    public void onToggleOn(LivingEntity owner) {}
    public void onToggleOff(LivingEntity owner) { toggled = false; }
}
