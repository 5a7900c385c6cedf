// Stand-in for Minecraft's HumanoidModel: the seven humanoid parts and the arm poses; setupAnim turns the head only.
package net.minecraft.client.model;

import java.util.HashMap;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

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
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
        hat.yRot = head.yRot;
        hat.xRot = head.xRot;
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
