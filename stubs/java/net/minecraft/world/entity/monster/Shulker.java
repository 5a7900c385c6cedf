// Stand-in for Minecraft's net.minecraft.world.entity.monster.Shulker: keeps its client-side teleport slide; implements the mod's accessor in place of the applied mixin.
package net.minecraft.world.entity.monster;

import com.alvevo.lust.mixin.ShulkerAccessor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Shulker extends AbstractGolem implements Enemy, ShulkerAccessor {
    public Shulker(EntityType<? extends Shulker> type, Level level) { super(type, level); }
    private int clientSideTeleportInterpolation;
    private BlockPos clientOldAttachPosition;

    @Override public void lust$scivolo(int interpolation) { clientSideTeleportInterpolation = interpolation; }
    @Override public void lust$attaccoPrima(BlockPos pos) { clientOldAttachPosition = pos; }

    /**
     * Minecraft's Shulker registers its own player-targeting goal with peek and attack goals; only
     * a plain nearest-player goal is registered here.
     */
    @Override protected void registerGoals() {
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
