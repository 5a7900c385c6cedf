// Stand-in for playerAnimator's AnimationStack: layers by priority; the active ones apply in priority order.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.util.Vec3f;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Layers can only be added here; playerAnimator's AnimationStack also removes them with
 * removeLayer.
 */
public class AnimationStack implements IAnimation {
    private record Layer(int priority, IAnimation animation) {}
    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }
    public List<IAnimation> layers() { return layers.stream().map(Layer::animation).toList(); }

    @Override public void tick() { for (Layer l : List.copyOf(layers)) if (l.animation().isActive()) l.animation().tick(); }
    @Override public boolean isActive() { return layers.stream().anyMatch(l -> l.animation().isActive()); }
    @Override public void setupAnim(float tickDelta) { for (Layer l : layers) if (l.animation().isActive()) l.animation().setupAnim(tickDelta); }

    @Override public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value) {
        for (Layer l : layers) if (l.animation().isActive()) value = l.animation().get3DTransform(modelName, type, tickDelta, value);
        return value;
    }
    @Override public FirstPersonMode getFirstPersonMode(float tickDelta) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            IAnimation a = layers.get(i).animation();
            if (a.isActive() && a.getFirstPersonMode(tickDelta) != FirstPersonMode.NONE) return a.getFirstPersonMode(tickDelta);
        }
        return FirstPersonMode.NONE;
    }
    @Override public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            IAnimation a = layers.get(i).animation();
            if (a.isActive() && a.getFirstPersonMode(tickDelta) != FirstPersonMode.NONE) return a.getFirstPersonConfiguration(tickDelta);
        }
        return new FirstPersonConfiguration();
    }
}
