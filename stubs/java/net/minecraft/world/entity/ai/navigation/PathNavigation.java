// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: no path finding;
// moveTo keeps the destination and hands it to the mob's move control as its wanted position.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Vec3 target;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        speedModifier = speed;
        if (mob.getMoveControl() != null) mob.getMoveControl().setWantedPosition(x, y, z, speed);
        return true;
    }
    public void stop() { target = null; }
    public boolean isDone() { return target == null; }
}
