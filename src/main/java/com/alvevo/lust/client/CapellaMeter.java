/*
 * Animates a GUI meter, with step() called once per frame with the target value. A critically
 * damped spring moves shown toward the target. After a drop, ghost lags behind at the old level, a
 * rise sets glow to 1 so it can fade, and particles in bits fall until they expire. The first step
 * after construction or reset() snaps everything to the target with no animation, and each drop
 * reports its old and new values to the Loss callback.
 */
package com.alvevo.lust.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CapellaMeter {
    private static final float STIFF = 55.0F;
    /**
     * Damping of 2·sqrt(STIFF) makes the unit-mass spring critically damped, so shown settles on
     * value without overshoot.
     */
    private static final float DAMP = 2.0F * (float) Math.sqrt(55.0);
    float shown;
    float ghost;
    float glow;
    final List<float[]> bits = new ArrayList();
    private float value = -1.0F;
    private float speed;
    private long ghostHold;
    private long lastFrame;
    private long lossAt;

    void step(float target, CapellaMeter.Loss onLoss) {
        long t = System.nanoTime();
        if (this.value < 0.0F) {
            this.ghost = target;
            this.shown = target;
            this.value = target;
            this.speed = 0.0F;
        } else if (Math.abs(target - this.value) > 1.0E-4F) {
            if (target < this.value) {
                if (this.ghost < this.value) {
                    this.ghost = this.value;
                }

                // The ghost holds at the pre-drop level for 350 ms before easing down.
                this.ghostHold = t + 350000000L;
                this.lossAt = t;
                onLoss.lost(this.value, target);
            } else {
                this.glow = 1.0F;
            }

            this.value = target;
        }

        // dt is in seconds, capped at 0.1 so that a long pause cannot make the spring leap. It is
        // 0 on the first frame.
        float dt = this.lastFrame == 0L ? 0.0F : Math.min(0.1F, (float)(t - this.lastFrame) / 1.0E9F);
        this.lastFrame = t;
        this.speed = this.speed + (55.0F * (this.value - this.shown) - DAMP * this.speed) * dt;
        this.shown = this.shown + this.speed * dt;
        if (t > this.ghostHold) {
            this.ghost = this.ghost + (this.shown - this.ghost) * Math.min(1.0F, dt * 2.2F);
        }

        if (this.ghost < this.shown) {
            this.ghost = this.shown;
        }

        this.glow = Math.max(0.0F, this.glow - dt * 1.4F);
        // Each bit is {x, y, vx, vy, seconds left}. vy gains 160 per second squared, and a bit is
        // removed once its time runs out.
        Iterator<float[]> it = this.bits.iterator();

        while (it.hasNext()) {
            float[] b = it.next();
            b[3] += 160.0F * dt;
            b[0] += b[2] * dt;
            b[1] += b[3] * dt;
            b[4] -= dt;
            if (b[4] <= 0.0F) {
                it.remove();
            }
        }
    }

    /**
     * Seconds since the last drop, capped at 1. Before any drop lossAt is 0, so this reads 1.
     */
    float sinceLoss() {
        return Math.min(1.0F, (float)(System.nanoTime() - this.lossAt) / 1.0E9F);
    }

    void reset() {
        this.value = -1.0F;
        this.lastFrame = 0L;
        this.bits.clear();
    }

    interface Loss {
        void lost(float from, float to);
    }
}
