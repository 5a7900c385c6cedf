// Stand-in for the core mod's com.alvevo.authcore.api.Seize: grabs answered by the target's powers.
package com.alvevo.authcore.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class Seize {
    public enum Answer { TAKE, SLIP, CUT }

    private Seize() {}

    /** No registered authority answers grabs here, so a live target is taken and a dead one slips. */
    public static Answer answer(LivingEntity target, ServerPlayer grabber, String kind, Vec3 at) {
        return target.isAlive() ? Answer.TAKE : Answer.SLIP;
    }
}
