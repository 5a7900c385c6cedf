// Stand-in for the core mod's com.alvevo.authcore.voxel.VoxelGate: who has a voxel body that damage may tear.
package com.alvevo.authcore.voxel;

import java.util.function.Predicate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public final class VoxelGate {
    public static Predicate<Player> senzaCorpo = p -> false;

    private VoxelGate() {}

    public static boolean allowsLimbLoss(DamageSource source, ServerPlayer victim) {
        return victim.isAlive() && !victim.isCreative() && !senzaCorpo.test(victim);
    }
}
