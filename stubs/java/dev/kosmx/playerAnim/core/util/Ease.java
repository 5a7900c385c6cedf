// Stand-in for playerAnimator's Ease: the easing curves, evaluated on 0..1.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    CONSTANT, LINEAR, INOUTSINE;

    public float invoke(float t) {
        return switch (this) {
            case CONSTANT -> 0.0F;
            case LINEAR -> t;
            case INOUTSINE -> (float) (-(Math.cos(Math.PI * t) - 1.0) / 2.0);
        };
    }
}
