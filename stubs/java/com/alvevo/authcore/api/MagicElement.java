// Stand-in for the core mod's com.alvevo.authcore.api.MagicElement: the elements of a damage source.
package com.alvevo.authcore.api;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

public enum MagicElement {
    FIRE;

    public static Set<MagicElement> of(DamageSource source) {
        Set<MagicElement> out = EnumSet.noneOf(MagicElement.class);
        if (source.is(DamageTypeTags.IS_FIRE)) out.add(FIRE);
        return out;
    }
}
