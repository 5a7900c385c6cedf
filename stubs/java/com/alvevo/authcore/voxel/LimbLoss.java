// Stand-in for the core mod's com.alvevo.authcore.voxel.LimbLoss: parts torn from the voxel body.
package com.alvevo.authcore.voxel;

import com.alvevo.authcore.voxel.common.ServerDamageEvents;
import com.alvevo.authcore.voxel.common.ServerDetachedPartManager;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import com.alvevo.authcore.voxel.common.VoxelEntities;
import com.alvevo.authcore.voxel.common.entity.DetachedBodyPartEntity;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class LimbLoss {
    public static Predicate<Player> tieniInMano = p -> false;

    private LimbLoss() {}

    /** Nothing of the part is left (shell, flesh and skeleton empty), unless it is held empty on purpose. */
    public static boolean isMissing(Player player, VoxelBodyPart part) {
        if (ServerDamageEvents.tenutaVuota.test(player, part)) return false;
        VoxelDamageState s = VoxelDamageManager.stateFor(player);
        return s.shell(part).isEmpty() && s.flesh(part).isEmpty() && s.skeleton(part).isEmpty();
    }

    /** The part comes off: emptied in the body, thrown into the world, the main hand's item lost with the right arm. */
    public static void detach(ServerPlayer player, VoxelBodyPart part, Vec3 velocity) {
        VoxelDamageState s = VoxelDamageManager.serverState(player.getUUID());
        s.shell(part).clear(); s.flesh(part).clear(); s.skeleton(part).clear();
        VoxelDamageManager.syncTrackingAndSelf(player, player.getUUID());
        DetachedBodyPartEntity piece = VoxelEntities.DETACHED_PART.get().create(player.level());
        if (piece != null) {
            piece.setup(part, player.getUUID());
            double y = part == VoxelBodyPart.HEAD ? player.getBbHeight() * 0.85 : player.getBbHeight() * 0.5;
            piece.setPos(player.getX(), player.getY() + y, player.getZ());
            piece.setDeltaMovement(velocity);
            player.level().addFreshEntity(piece);
            ServerDetachedPartManager.track(piece, player.getY());
        }
        if (part == VoxelBodyPart.RIGHT_ARM && !tieniInMano.test(player))
            player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }
}
