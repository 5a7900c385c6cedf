// Stand-in for Re:Magic's com.alvevo.remagic.net.RemagicNetwork: the client reads the same in-memory body,
// so syncing sends nothing.
package com.alvevo.remagic.net;

import net.minecraft.server.level.ServerPlayer;

public final class RemagicNetwork {
    private RemagicNetwork() {}

    public static void syncBody(ServerPlayer player) {}
}
