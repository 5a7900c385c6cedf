// Stand-in for Re:Magic's com.alvevo.remagic.spell.TraitRules: the known traits.
package com.alvevo.remagic.spell;

import java.util.List;

public final class TraitRules {
    public record Trait(String id) {}

    public static final List<Trait> ALL = List.of(new Trait("overflow"), new Trait("focus"),
            new Trait("resonance"), new Trait("warding"));

    private TraitRules() {}
}
