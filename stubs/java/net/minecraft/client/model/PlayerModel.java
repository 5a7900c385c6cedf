// Stand-in for Minecraft's PlayerModel: the humanoid parts plus the outer skin layer parts.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sleeves, pants and jacket don't copy their limbs' pose here, unlike Minecraft's setupAnim.
 */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve = part(5, 2, 0), rightSleeve = part(-5, 2, 0);
    public final ModelPart leftPants = part(1.9F, 12, 0), rightPants = part(-1.9F, 12, 0);
    public final ModelPart jacket = part(0, 0, 0);
    private final boolean slim;

    public PlayerModel(boolean slim) { this.slim = slim; }
    public boolean slim() { return slim; }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = visible; rightSleeve.visible = visible;
        leftPants.visible = visible; rightPants.visible = visible; jacket.visible = visible;
    }
}
