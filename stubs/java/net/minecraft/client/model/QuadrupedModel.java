// Stand-in for Minecraft's QuadrupedModel: the six parts of a four-legged mob (head, body, right_hind_leg, left_hind_leg, right_front_leg, left_front_leg), one box each; moves nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class QuadrupedModel<T extends Entity> extends EntityModel<T> {
    public final ModelPart head = HumanoidModel.part(0, 12, -8, new ModelPart.Cube(0, 0, -4, -4, -8, 8, 8, 8, 64, 32));
    public final ModelPart body = HumanoidModel.part(0, 0, 0, new ModelPart.Cube(28, 8, -5, 10, -8, 10, 8, 16, 64, 32));
    public final ModelPart rightHindLeg = HumanoidModel.part(-3, 18, 6, new ModelPart.Cube(0, 16, -2, 0, -2, 4, 6, 4, 64, 32));
    public final ModelPart leftHindLeg = HumanoidModel.part(3, 18, 6, new ModelPart.Cube(0, 16, -2, 0, -2, 4, 6, 4, 64, 32));
    public final ModelPart rightFrontLeg = HumanoidModel.part(-3, 18, -6, new ModelPart.Cube(0, 16, -2, 0, -2, 4, 6, 4, 64, 32));
    public final ModelPart leftFrontLeg = HumanoidModel.part(3, 18, -6, new ModelPart.Cube(0, 16, -2, 0, -2, 4, 6, 4, 64, 32));
}
