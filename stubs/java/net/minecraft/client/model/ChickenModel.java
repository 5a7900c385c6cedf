// Stand-in for Minecraft's ChickenModel: the chicken's parts (head, beak, red_thing, body, right_leg, left_leg, right_wing, left_wing), one box each; moves nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * Nothing moves here, unlike Minecraft, where the chicken turns its head, walks and flaps its
 * wings.
 */
public class ChickenModel<T extends Entity> extends EntityModel<T> {
    public final ModelPart head = HumanoidModel.part(0, 15, -4, new ModelPart.Cube(0, 0, -2, -6, -2, 4, 6, 3, 64, 32));
    public final ModelPart beak = HumanoidModel.part(0, 15, -4, new ModelPart.Cube(14, 0, -2, -4, -4, 4, 2, 2, 64, 32));
    public final ModelPart redThing = HumanoidModel.part(0, 15, -4, new ModelPart.Cube(14, 4, -1, -2, -3, 2, 2, 2, 64, 32));
    public final ModelPart body = HumanoidModel.part(0, 16, 0, new ModelPart.Cube(0, 9, -3, -4, -3, 6, 8, 6, 64, 32));
    public final ModelPart rightLeg = HumanoidModel.part(-2, 19, 1, new ModelPart.Cube(26, 0, -1, 0, -3, 3, 5, 3, 64, 32));
    public final ModelPart leftLeg = HumanoidModel.part(1, 19, 1, new ModelPart.Cube(26, 0, -1, 0, -3, 3, 5, 3, 64, 32));
    public final ModelPart rightWing = HumanoidModel.part(-4, 13, 0, new ModelPart.Cube(24, 13, 0, 0, -3, 1, 4, 6, 64, 32));
    public final ModelPart leftWing = HumanoidModel.part(4, 13, 0, new ModelPart.Cube(24, 13, -1, 0, -3, 1, 4, 6, 64, 32));
}
