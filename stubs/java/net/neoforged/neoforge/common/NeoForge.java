// Stand-in for NeoForge's NeoForge class: holds the game event bus (a real bus; the start code and the
// stand-ins post game events on it). Not final here: a fresh load in the same JVM may put a new bus in.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
