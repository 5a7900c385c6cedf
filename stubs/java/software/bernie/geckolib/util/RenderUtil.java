// Stand-in for GeckoLib's RenderUtil: moves a pose stack into a bone's or a cube's frame (model units are 1/16 block).
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtil {
    private RenderUtil() {}

    public static void prepMatrixForBone(PoseStack pose, GeoBone bone) {
        // Position X is added as is here; GeckoLib's translateMatrixToBone negates X before
        // translating.
        pose.translate(bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        pose.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        if (bone.getRotX() != 0 || bone.getRotY() != 0 || bone.getRotZ() != 0)
            pose.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        pose.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        pose.translate(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F);
    }

    public static void translateToPivotPoint(PoseStack pose, GeoCube cube) {
        Vec3 p = cube.pivot();
        pose.translate(p.x / 16.0, p.y / 16.0, p.z / 16.0);
    }

    public static void rotateMatrixAroundCube(PoseStack pose, GeoCube cube) {
        Vec3 r = cube.rotation();
        if (r.x != 0 || r.y != 0 || r.z != 0) pose.mulPose(new Quaternionf().rotationZYX((float) r.z, (float) r.y, (float) r.x));
    }

    public static void translateAwayFromPivotPoint(PoseStack pose, GeoCube cube) {
        Vec3 p = cube.pivot();
        pose.translate(-p.x / 16.0, -p.y / 16.0, -p.z / 16.0);
    }
}
