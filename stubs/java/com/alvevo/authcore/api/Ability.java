// Stand-in for the core mod's com.alvevo.authcore.api.Ability: one ability of an authority.
// "held": a stance the player keeps (press not blocked by cooldown, cost paid by the core on press);
// "selfCharged": blocked while on cooldown, the mod pays its cost itself through Abilities.
package com.alvevo.authcore.api;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Ability {
    @FunctionalInterface
    public interface Action { void run(ServerPlayer player, Variant variant); }

    private final ResourceLocation id;
    private final String nameKey;
    private final int cooldownTicks, madnessCost;
    private final Action onPress, onHold;
    private final boolean held;
    private Supplier<Float> damage;
    private String damageKey;
    private boolean noDamage;

    private Ability(ResourceLocation id, String nameKey, int cooldownTicks, int madnessCost,
                    Action onPress, Action onHold, boolean held) {
        this.id = id; this.nameKey = nameKey; this.cooldownTicks = cooldownTicks; this.madnessCost = madnessCost;
        this.onPress = onPress; this.onHold = onHold; this.held = held;
    }

    public static Ability held(ResourceLocation id, String nameKey, int cooldownTicks, int madnessCost,
                               Action onPress, Action onHold) {
        return new Ability(id, nameKey, cooldownTicks, madnessCost, onPress, onHold, true);
    }

    public static Ability selfCharged(ResourceLocation id, String nameKey, int cooldownTicks, int madnessCost,
                                      Action onPress, Action onHold) {
        return new Ability(id, nameKey, cooldownTicks, madnessCost, onPress, onHold, false);
    }

    public ResourceLocation id() { return id; }
    public String nameKey() { return nameKey; }
    public ResourceLocation cooldownId() { return id; }
    public int cooldownTicks() { return cooldownTicks; }
    public int madnessCost() { return madnessCost; }
    public boolean held() { return held; }
    public Action onPress() { return onPress; }
    public Action onHold() { return onHold; }

    /** Display-only damage info, read lazily; a null supplier means a description only. */
    public Ability damage(Supplier<Float> amount, String descriptionKey) {
        damage = amount; damageKey = descriptionKey; noDamage = false; return this;
    }

    public Ability noDamage() { damage = null; damageKey = null; noDamage = true; return this; }

    public String damageKey() { return damageKey; }
}
