// Stand-in for NeoForge's InputEvent: a use/attack/pick key press, and the mouse wheel.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {

    /** button: 0 attack, 1 use item, 2 pick block. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final InteractionHand hand;
        /**
         * Stays true: this stub has no setSwingHand or shouldSwingHand, which NeoForge's event
         * offers.
         */
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, InteractionHand hand) { this.button = button; this.hand = hand; }

        public boolean isAttack() { return button == 0; }
        public InteractionHand getHand() { return hand; }
    }

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaX, scrollDeltaY, mouseX, mouseY;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY, double mouseX, double mouseY) {
            this.scrollDeltaX = scrollDeltaX; this.scrollDeltaY = scrollDeltaY; this.mouseX = mouseX; this.mouseY = mouseY;
        }

        public double getScrollDeltaY() { return scrollDeltaY; }
    }
}
