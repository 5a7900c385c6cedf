// Stand-in for the core mod's com.alvevo.authcore.CoreConfig: the core's settings at their defaults.
package com.alvevo.authcore;

public final class CoreConfig {
    private static boolean voxelUnlimited = false;

    private CoreConfig() {}

    public static boolean voxelUnlimited() { return voxelUnlimited; }
}
