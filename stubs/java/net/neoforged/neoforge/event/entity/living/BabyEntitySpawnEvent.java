// Stand-in for NeoForge's BabyEntitySpawnEvent: two parents breed a child, maybe because of a player.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BabyEntitySpawnEvent extends Event implements ICancellableEvent {
    private final Mob parentA, parentB;
    private final Player causedByPlayer;
    private AgeableMob child;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, AgeableMob child, Player causedByPlayer) {
        this.parentA = parentA; this.parentB = parentB; this.child = child; this.causedByPlayer = causedByPlayer;
    }

    public Player getCausedByPlayer() { return causedByPlayer; }
    /**
     * There is no setChild here, though NeoForge lets handlers replace the child.
     */
    public AgeableMob getChild() { return child; }
}
