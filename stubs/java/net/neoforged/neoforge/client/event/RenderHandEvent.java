// Stand-in for NeoForge's RenderHandEvent: before a first-person hand is drawn (cancellable).
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderHandEvent extends Event implements ICancellableEvent {
    private final InteractionHand hand;

    public RenderHandEvent(InteractionHand hand) { this.hand = hand; }

    public InteractionHand getHand() { return hand; }
}
