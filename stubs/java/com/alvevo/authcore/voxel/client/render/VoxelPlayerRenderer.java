// Stand-in for the core mod's com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer: the voxel player
// renderer. Bone placement is real pose math; the voxels themselves are not drawn.
package com.alvevo.authcore.voxel.client.render;

import com.alvevo.authcore.voxel.VoxelGate;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.function.Predicate;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;

public final class VoxelPlayerRenderer {
    @FunctionalInterface
    public interface ArmorGrowth { float growth(AbstractClientPlayer player, EquipmentSlot slot, float partialTick); }

    public static ArmorGrowth armorGrowth = (p, slot, pt) -> 1f;
    public static Predicate<AbstractClientPlayer> forceVoxel = p -> false;
    public static Predicate<AbstractClientPlayer> gambeAltrui = p -> false;

    /** Bone pivots of the player model, in model pixels. */
    private static final float[][] PIVOT = {{0, 0, 0}, {0, 0, 0}, {-5, 2, 0}, {5, 2, 0}, {-1.9f, 12, 0}, {1.9f, 12, 0}};

    private VoxelPlayerRenderer() {}

    /** From the entity origin to the part's bone: body yaw, the model flip and scale, the pivot. */
    public static void poseOnBone(AbstractClientPlayer player, PlayerRenderer renderer, float partialTick,
                                  PoseStack pose, VoxelBodyPart part) {
        float yaw = player.yBodyRotO + (player.yBodyRot - player.yBodyRotO) * partialTick;
        pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        pose.scale(-1f, -1f, 1f);
        pose.scale(0.9375f, 0.9375f, 0.9375f);
        pose.translate(0f, -1.501f, 0f);
        float[] p = PIVOT[part.ordinal()];
        pose.translate(p[0] / 16f, p[1] / 16f, p[2] / 16f);
    }

    /** Whether the core draws this player as voxels: she has a body, and it is damaged or forced. */
    public static boolean usesVoxels(AbstractClientPlayer player, VoxelDamageState damage) {
        return !VoxelGate.senzaCorpo.test(player) && (forceVoxel.test(player) || damage != null && damage.hasDamage());
    }

    /** Draws nothing: the stand-in has no renderer. */
    public static void render(AbstractClientPlayer player, PlayerRenderer renderer, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light, VoxelDamageState damage) {}
}
