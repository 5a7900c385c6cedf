// Stand-in for playerAnimator's AbstractFadeModifier: a fade of some ticks along an easing curve.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

public abstract class AbstractFadeModifier {
    protected final int length;
    protected final Ease ease;

    protected AbstractFadeModifier(int length, Ease ease) { this.length = length; this.ease = ease; }


    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) { return new AbstractFadeModifier(length, ease) {}; }
}
