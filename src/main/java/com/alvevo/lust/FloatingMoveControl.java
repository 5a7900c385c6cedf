package com.alvevo.lust;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/**
 * Muoversi attraverso l&rsquo;aria, non lungo il suolo: senza gravità,
 * spinto verso la meta e frenato quando non ne ha una.
 */
public final class FloatingMoveControl extends MoveControl {
    public FloatingMoveControl(Mob mob) {
        super(mob);
    }

    @Override
    public void tick() {
        // Any state other than MOVE_TO keeps gravity off and keeps 85% of velocity per tick, e.g.
        // 1.0, 0.85, 0.72.
        if (this.operation != Operation.MOVE_TO) {
            // Fermo resta sospeso, e rallenta.
            mob.setNoGravity(true);
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.85));
            return;
        }

        // The order is consumed: the next tick brakes unless a new target is set.
        this.operation = Operation.WAIT;
        Vec3 verso = new Vec3(
                this.wantedX - mob.getX(),
                this.wantedY - mob.getY(),
                this.wantedZ - mob.getZ());
        double distanza = verso.length();
        // Within 0.1 it brakes instead of pushing, which also avoids dividing by a near-zero
        // distance.
        if (distanza < 0.1) {
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.5));
            return;
        }

        // The push along the unit direction is speed × 0.12 per tick, e.g. 0.25 × 1.0 × 0.12 =
        // 0.03.
        double velocita = this.speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Forza, non salto: si somma al movimento attuale e non lo sostituisce.
        mob.setDeltaMovement(mob.getDeltaMovement().add(verso.scale(velocita * 0.12 / distanza)));

        // atan2 minus 90 gives Minecraft yaw; the turn is limited to 90 degrees per tick.
        float nuovaRotazione = (float) (Mth.atan2(verso.z, verso.x) * Mth.RAD_TO_DEG) - 90.0f;
        mob.setYRot(rotlerp(mob.getYRot(), nuovaRotazione, 90.0f));
        mob.yBodyRot = mob.getYRot();
    }
}
