// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a category and a colour, nothing applied.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }
    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
}
