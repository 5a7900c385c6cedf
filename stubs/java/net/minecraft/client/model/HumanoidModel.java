// Stand-in for Minecraft's HumanoidModel: the seven humanoid parts and the arm poses; setupAnim turns the head and
// lets the limbs hang straight.
// At the end of setupAnim come the four touches of the mod's HumanoidModelMixin (standing for the applied mixin).
package net.minecraft.client.model;

import com.alvevo.lust.LionHead;
import com.alvevo.lust.client.ClientCarica;
import com.alvevo.lust.client.ClientMutation;
import com.alvevo.lust.client.FlightPose;
import com.alvevo.lust.client.ZampeAnim;
import java.util.HashMap;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel() {
        head = part(0, 0, 0, new ModelPart.Cube(0, 0, -4, -8, -4, 8, 8, 8, 64, 64));
        hat = part(0, 0, 0);
        body = part(0, 0, 0, new ModelPart.Cube(16, 16, -4, 0, -2, 8, 12, 4, 64, 64));
        rightArm = part(-5, 2, 0, new ModelPart.Cube(40, 16, -3, -2, -2, 4, 12, 4, 64, 64));
        leftArm = part(5, 2, 0, new ModelPart.Cube(32, 48, -1, -2, -2, 4, 12, 4, 64, 64));
        rightLeg = part(-1.9F, 12, 0, new ModelPart.Cube(0, 16, -2, 0, -2, 4, 12, 4, 64, 64));
        leftLeg = part(1.9F, 12, 0, new ModelPart.Cube(16, 48, -2, 0, -2, 4, 12, 4, 64, 64));
    }

    /** A part at (x, y, z) holding the given cubes and no children. */
    static ModelPart part(float x, float y, float z, ModelPart.Cube... cubes) {
        ModelPart p = new ModelPart(List.of(cubes), new HashMap<>());
        p.setPos(x, y, z);
        p.setInitialPose(p.storePose());
        return p;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Limbs are zeroed and stay straight, unlike Minecraft, which swings arms and legs with
        // limbSwing and poses them for riding, crouching, held items and attacks, so the touches
        // below start from a still pose.
        for (ModelPart limb : new ModelPart[] {rightArm, leftArm, rightLeg, leftLeg}) { limb.xRot = 0F; limb.yRot = 0F; limb.zRot = 0F; }
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
        hat.yRot = head.yRot;
        hat.xRot = head.xRot;
        // HumanoidModelMixin: a player's mutation proportions (head, arms, legs, torso; 1 without one)
        if (entity instanceof Player) {
            float[] s = ClientMutation.scaleDi(entity.getUUID());
            float testa = s == null ? 1F : s[0], braccia = s == null ? 1F : s[1], gambe = s == null ? 1F : s[2], busto = s == null ? 1F : s[3];
            scale(testa, testa, head, hat);
            scale(busto, 1F, body);
            scale(braccia, braccia, rightArm, leftArm);
            scale(gambe, gambe, rightLeg, leftLeg);
            if (this instanceof PlayerModel<?> m) {
                scale(busto, 1F, m.jacket);
                scale(braccia, braccia, m.rightSleeve, m.leftSleeve);
                scale(gambe, gambe, m.rightPants, m.leftPants);
            }
        }
        // paws out hide the arms and sleeves
        if (this instanceof PlayerModel<?> m && entity instanceof Player p && ZampeAnim.fuori(p, 0F) > 0F) {
            rightArm.visible = false; leftArm.visible = false; m.rightSleeve.visible = false; m.leftSleeve.visible = false;
        }
        // each lion head stretches its arm the way the head looks
        for (LionHead t : LionHead.di(entity)) {
            ModelPart arm = t.braccioDestro() ? rightArm : leftArm;
            arm.xRot = (float) -Math.PI / 2F + head.xRot; arm.yRot = head.yRot; arm.zRot = 0F;
        }
        // in flight no run swing, legs still, and the empty arms raised when carrying someone
        float volo = FlightPose.quantoVola(entity);
        if (volo <= 0F) return;
        rightArm.xRot -= volo * Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * limbSwingAmount * swingShare(rightArmPose);
        leftArm.xRot -= volo * Mth.cos(limbSwing * 0.6662F) * limbSwingAmount * swingShare(leftArmPose);
        rightLeg.xRot = Mth.lerp(volo, rightLeg.xRot, 0.08F);
        leftLeg.xRot = Mth.lerp(volo, leftLeg.xRot, 0.08F);
        rightLeg.zRot = Mth.lerp(volo, rightLeg.zRot, 0.05F);
        leftLeg.zRot = Mth.lerp(volo, leftLeg.zRot, -0.05F);
        if (!ClientCarica.porta(FlightPose.chi(entity))) return;
        if (rightArmPose == ArmPose.EMPTY) raise(rightArm, volo, 0.12F);
        if (leftArmPose == ArmPose.EMPTY) raise(leftArm, volo, -0.12F);
    }

    private static void scale(float xz, float y, ModelPart... parts) {
        for (ModelPart p : parts) { p.xScale = xz; p.yScale = y; p.zScale = xz; }
    }

    private static float swingShare(ArmPose pose) {
        return switch (pose) {
            case EMPTY -> 1F;
            case ITEM, BLOCK, THROW_SPEAR, BRUSH -> 0.5F;
            default -> 0F;
        };
    }

    private static void raise(ModelPart arm, float volo, float zRot) {
        arm.xRot = Mth.lerp(volo, arm.xRot, (float) -Math.PI);
        arm.yRot = Mth.lerp(volo, arm.yRot, 0F);
        arm.zRot = Mth.lerp(volo, arm.zRot, zRot);
    }

    public void copyPropertiesTo(HumanoidModel<T> other) {
        other.attackTime = attackTime; other.riding = riding; other.young = young; other.crouching = crouching;
        other.leftArmPose = leftArmPose; other.rightArmPose = rightArmPose;
        other.head.loadPose(head.storePose()); other.hat.loadPose(hat.storePose()); other.body.loadPose(body.storePose());
        other.rightArm.loadPose(rightArm.storePose()); other.leftArm.loadPose(leftArm.storePose());
        other.rightLeg.loadPose(rightLeg.storePose()); other.leftLeg.loadPose(leftLeg.storePose());
    }

    public void setAllVisible(boolean visible) {
        head.visible = visible; hat.visible = visible; body.visible = visible;
        rightArm.visible = visible; leftArm.visible = visible; rightLeg.visible = visible; leftLeg.visible = visible;
    }

    public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_CHARGE, CROSSBOW_HOLD, SPYGLASS, TOOT_HORN, BRUSH }
}
