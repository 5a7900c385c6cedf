// Stand-in for the core mod's com.alvevo.authcore.client.SideBars: side-bar slots laid out from the right edge.
package com.alvevo.authcore.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class SideBars {
    private record Bar(int width, BooleanSupplier visible) {}

    private static final Map<String, Bar> BARS = new LinkedHashMap<>();
    private static final int GAP = 2;
    private static boolean hidden;

    private SideBars() {}

    public static void register(String id, int width, BooleanSupplier visible) { BARS.put(id, new Bar(width, visible)); }

    public static boolean hidden() { return hidden; }

    /** Right edge of the bar: the visible bars registered before it sit to its right. */
    public static int right(String id, int guiWidth) {
        int x = guiWidth - GAP;
        for (Map.Entry<String, Bar> e : BARS.entrySet()) {
            if (e.getKey().equals(id)) return x;
            if (e.getValue().visible().getAsBoolean()) x -= e.getValue().width() + GAP;
        }
        return x;
    }
}
