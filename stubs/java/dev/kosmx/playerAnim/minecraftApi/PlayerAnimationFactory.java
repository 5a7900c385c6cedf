// Stand-in for playerAnimator's PlayerAnimationFactory: the registered per-player layer factories, run for each new player.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationFactory {
    public static final PlayerAnimationFactory ANIMATION_DATA_FACTORY = new PlayerAnimationFactory();

    record Entry(int priority, DataFactory factory) {}
    final Map<ResourceLocation, Entry> factories = new LinkedHashMap<>();

    private PlayerAnimationFactory() {}

    /**
     * This stub only stores the entry under its id, replacing any earlier one, while
     * playerAnimator also builds a layer from each registered factory for every player it creates.
     */
    public void registerFactory(ResourceLocation id, int priority, DataFactory factory) { factories.put(id, new Entry(priority, factory)); }

    @FunctionalInterface
    public interface DataFactory {
        IAnimation invoke(AbstractClientPlayer player);
    }
}
