// Stand-in for playerAnimator's KeyframeAnimationPlayer: plays a clip tick by tick until its end (poses are left as they are).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

    public KeyframeAnimationPlayer(KeyframeAnimation data) { this.data = data; }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) { this.firstPersonMode = mode; return this; }
    public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
        this.firstPersonConfiguration = configuration; return this;
    }

    @Override public void tick() { if (isActive()) currentTick++; }
    @Override public boolean isActive() { return currentTick <= data.endTick; }
    @Override public void setupAnim(float tickDelta) {}
    /**
     * Returns the given value unchanged in this stub; the library's player interpolates the clip's
     * keyframes for that body part and tick.
     */
    @Override public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value) { return value; }
    @Override public FirstPersonMode getFirstPersonMode(float tickDelta) { return firstPersonMode; }
    @Override public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) { return firstPersonConfiguration; }
}
