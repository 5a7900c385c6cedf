// Stand-in for the core mod's com.alvevo.authcore.sonar.SonarView: the client's sonar view (nothing drawn).
package com.alvevo.authcore.sonar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class SonarView {
    @FunctionalInterface
    public interface PingListener { void ping(float x, float y, float z); }

    private static final List<BooleanSupplier> BLIND = new ArrayList<>();
    private static final List<PingListener> LISTENERS = new ArrayList<>();

    private SonarView() {}

    public static void blindWhen(BooleanSupplier condition) { BLIND.add(condition); }

    public static void onPing(PingListener listener) { LISTENERS.add(listener); }

    /** Whether the local player sees only sonar echoes. */
    public static boolean blind() { return BLIND.stream().anyMatch(BooleanSupplier::getAsBoolean); }

    /** A ping arrived: shown, and every listener hears where. */
    static void ping(float x, float y, float z) { for (PingListener l : LISTENERS) l.ping(x, y, z); }
}
