// Stand-in for Minecraft's net.minecraft.world.level.GameRules: the rules the mod reads, kept in a map.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/**
 * Only three boolean rules exist here, with no integer rules, unlike Minecraft; each value is
 * created from its key's default when first read.
 */
public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = new Key<>("doMobLoot", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T getRule(Key<T> key) { return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.def)); }
    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static final class Key<T> {
        private final String id; private final boolean def;
        Key(String id, boolean def) { this.id = id; this.def = def; }
        public String getId() { return id; }
        @Override public String toString() { return id; }
    }
    public static class BooleanValue {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public boolean get() { return value; }
        public void set(boolean v) { value = v; }
    }
}
