// Stand-in for playerAnimator's ModifierLayer: a slot holding one animation, replaced (with a fade) on demand.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;
    private AbstractFadeModifier fade;

    public ModifierLayer() {}
    public ModifierLayer(T animation) { this.animation = animation; }

    public T getAnimation() { return animation; }
    /**
     * Swaps the animation at once in this stub and ignores fadeFromNothing; the library blends
     * from the old animation to the new one over the fade's length.
     */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, T next, boolean fadeFromNothing) {
        this.fade = fade;
        this.animation = next;
    }

    @Override public void tick() { if (animation != null) animation.tick(); }
    @Override public boolean isActive() { return animation != null && animation.isActive(); }
    @Override public void setupAnim(float tickDelta) { if (animation != null) animation.setupAnim(tickDelta); }
    @Override public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value) {
        return animation == null ? value : animation.get3DTransform(modelName, type, tickDelta, value);
    }
    @Override public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return animation == null ? FirstPersonMode.NONE : animation.getFirstPersonMode(tickDelta);
    }
    @Override public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return animation == null ? new FirstPersonConfiguration() : animation.getFirstPersonConfiguration(tickDelta);
    }
}
