// Stand-in for the core mod's com.alvevo.authcore.api.Variant: a variant of an authority, its abilities in bar order.
package com.alvevo.authcore.api;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public record Variant(ResourceLocation id, String nameKey, int tier, List<Ability> abilities) {
    public static Variant of(ResourceLocation id, String nameKey, int tier, List<Ability> abilities) {
        return new Variant(id, nameKey, tier, List.copyOf(abilities));
    }
}
