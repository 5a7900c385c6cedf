// Stand-in for the core mod's com.alvevo.authcore.client.EyeDamage: eye-damage effects of the local player
// (nothing drawn); the hook tells when the face is not the player's own.
package com.alvevo.authcore.client;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

public final class EyeDamage {
    public static Predicate<Player> facciaNonSua = p -> false;

    private EyeDamage() {}

    /** Whether the player's eyes (head front, row 4) are damaged, and the face is hers. */
    public static boolean eyesHurt(Player player) {
        if (facciaNonSua.test(player)) return false;
        VoxelDamageState s = VoxelDamageManager.stateFor(player);
        VoxelBodyPart h = VoxelBodyPart.HEAD;
        for (int x : new int[] {1, 2, 5, 6}) if (!s.shell(h).get(h.index(x, 4, 0))) return true;
        return false;
    }
}
