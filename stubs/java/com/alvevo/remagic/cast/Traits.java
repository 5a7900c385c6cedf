// Stand-in for Re:Magic's com.alvevo.remagic.cast.Traits: gaining a trait records it as a fact of the body.
package com.alvevo.remagic.cast;

import com.alvevo.remagic.state.MagicBody;

public final class Traits {
    private Traits() {}

    public static void gained(MagicBody body, String trait) { body.addFact("trait:" + trait); }
}
