// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: the wanted position,
// speed and state; the base tick only consumes the order (no physics).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    public double getWantedZ() { return wantedZ; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed; operation = Operation.MOVE_TO;
    }

    public void tick() { if (operation == Operation.MOVE_TO) operation = Operation.WAIT; }

    /** Turns from {@code from} toward {@code to} by at most {@code maxTurn} degrees. */
    protected float rotlerp(float from, float to, float maxTurn) {
        float delta = (to - from) % 360.0F;
        if (delta >= 180.0F) delta -= 360.0F;
        if (delta < -180.0F) delta += 360.0F;
        delta = Math.max(-maxTurn, Math.min(maxTurn, delta));
        return from + delta;
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
