// Stand-in for Re:Magic's com.alvevo.remagic.state.MagicBody: a player's magic body (soul, affinity, facts),
// kept by player UUID.
package com.alvevo.remagic.state;

import com.alvevo.remagic.Element;
import com.alvevo.remagic.mana.GateState;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public class MagicBody {
    public static class Soul {
        private GateState gate = GateState.CLOSED;
        private float throughput, transmutedAbsorb;

        public GateState gate() { return gate; }
        public void gate(GateState g) { gate = g; }
        public float throughput() { return throughput; }
        public void throughput(float t) { throughput = t; }
        public float transmutedAbsorb() { return transmutedAbsorb; }
        public void transmutedAbsorb(float a) { transmutedAbsorb = a; }
    }

    public static class Affinity {
        private final Map<Element, Integer> values = new EnumMap<>(Element.class);

        public int raw(Element e) { return values.getOrDefault(e, 0); }
        public void with(Element e, int value) { values.put(e, value); }
        public void without(Element e) { values.remove(e); }
    }

    private static final Map<UUID, MagicBody> BODIES = new HashMap<>();

    public final Soul soul = new Soul();
    public final Affinity affinity = new Affinity();
    private final Set<String> facts = new LinkedHashSet<>();

    public static MagicBody of(Player player) { return BODIES.computeIfAbsent(player.getUUID(), id -> new MagicBody()); }

    public Set<String> ownFacts() { return facts; }
    public void addFact(String fact) { facts.add(fact); }
    public void removeFact(String fact) { facts.remove(fact); }
    /** The body is held in memory by UUID; nothing more to write. */
    public void save(Player player) {}
}
