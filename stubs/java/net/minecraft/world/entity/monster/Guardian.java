// Stand-in for Minecraft's net.minecraft.world.entity.monster.Guardian: keeps the beam target id and the client-side beam counter; implements the mod's invoker in place of the applied mixin.
package net.minecraft.world.entity.monster;

import com.alvevo.lust.mixin.GuardianInvoker;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Guardian extends Monster implements GuardianInvoker {
    public Guardian(EntityType<? extends Guardian> type, Level level) { super(type, level); }
    private int activeAttackTarget;
    private int clientSideAttackTime;

    /**
     * A plain field here; in Minecraft the target id is synced entity data that the client reads
     * back.
     */
    void setActiveAttackTarget(int id) { activeAttackTarget = id; }
    public boolean hasActiveAttackTarget() { return activeAttackTarget != 0; }
    public int getAttackDuration() { return 80; }

    @Override public void lust$bersaglio(int id) { setActiveAttackTarget(id); }
    @Override public void lust$carica(int tick) { clientSideAttackTime = tick; }

    @Override protected void registerGoals() {
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
