// Stand-in for playerAnimator's PlayerAnimationAccess: each player's animation stack and the layers the factories made for it.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private PlayerAnimationAccess() {}

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) { return getPlayerAssociatedData(player).stack; }

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        // Runs the registered factories on the first request for a player in this stub; the
        // library runs them when the player object is built.
        return DATA.computeIfAbsent(player, PlayerAssociatedAnimationData::new);
    }

    public static final class PlayerAssociatedAnimationData {
        private final AnimationStack stack = new AnimationStack();
        private final Map<ResourceLocation, IAnimation> byId = new HashMap<>();

        PlayerAssociatedAnimationData(AbstractClientPlayer player) {
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories.forEach((id, e) -> {
                IAnimation a = e.factory().invoke(player);
                if (a != null) {
                    stack.addAnimLayer(e.priority(), a);
                    byId.put(id, a);
                }
            });
        }

        public IAnimation get(ResourceLocation id) { return byId.get(id); }
        public void set(ResourceLocation id, IAnimation animation) { byId.put(id, animation); }
    }
}
