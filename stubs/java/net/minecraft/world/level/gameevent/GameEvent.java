// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent: a kind of game event (heard by listeners).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    public static final int DEFAULT_NOTIFICATION_RADIUS = 16;
    /**
     * Only three events are registered here, unlike Minecraft's full list.
     */
    public static final Holder.Reference<GameEvent> ENTITY_ACTION = register("entity_action");
    public static final Holder.Reference<GameEvent> ENTITY_DAMAGE = register("entity_damage");
    public static final Holder.Reference<GameEvent> PRIME_FUSE = register("prime_fuse");

    private final int notificationRadius;
    public GameEvent(int notificationRadius) { this.notificationRadius = notificationRadius; }
    public int notificationRadius() { return notificationRadius; }

    private static Holder.Reference<GameEvent> register(String id) {
        return Registry.registerForHolder(BuiltInRegistries.GAME_EVENT, ResourceLocation.withDefaultNamespace(id), new GameEvent(DEFAULT_NOTIFICATION_RADIUS));
    }

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity source) { return new Context(source, null); }
        public static Context of(BlockState state) { return new Context(null, state); }
        public static Context of(Entity source, BlockState state) { return new Context(source, state); }
    }
}
