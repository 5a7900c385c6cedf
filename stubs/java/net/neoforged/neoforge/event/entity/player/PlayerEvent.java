// Stand-in for NeoForge's PlayerEvent and the nested player events the mod listens to.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    private final Player player;

    protected PlayerEvent(Player player) { super(player); this.player = player; }

    @Override public Player getEntity() { return player; }

    /** A player entity is copied into a new one after death or returning from the End. */
    public static class Clone extends PlayerEvent {
        private final Player original;
        private final boolean wasDeath;

        public Clone(Player newPlayer, Player original, boolean wasDeath) { super(newPlayer); this.original = original; this.wasDeath = wasDeath; }

        public Player getOriginal() { return original; }
        public boolean isWasDeath() { return wasDeath; }
    }

    /** The player's display name is being worked out. */
    public static class NameFormat extends PlayerEvent {
        private final Component username;
        private Component displayname;

        public NameFormat(Player player, Component username) { super(player); this.username = username; this.displayname = username; }

        public Component getDisplayname() { return displayname; }
        public void setDisplayname(Component displayname) { this.displayname = displayname; }
    }

    /** The player's name in the tab list is being worked out (null: the plain name). */
    public static class TabListNameFormat extends PlayerEvent {
        private Component displayName;

        public TabListNameFormat(Player player) { super(player); }

        public Component getDisplayName() { return displayName; }
        public void setDisplayName(Component displayName) { this.displayName = displayName; }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        private final boolean endConquered;

        public PlayerRespawnEvent(Player player, boolean endConquered) { super(player); this.endConquered = endConquered; }

        public boolean isEndConquered() { return endConquered; }
    }

    /** The player starts tracking (receiving updates about) an entity. */
    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) { super(player); this.target = target; }

        public Entity getTarget() { return target; }
    }
}
