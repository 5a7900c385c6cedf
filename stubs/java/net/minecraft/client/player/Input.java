// Stand-in for Minecraft's movement Input: the held movement keys and the impulses they give.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping;

    /** Reads the impulses from the held keys, as a tick of keyboard input does. */
    public void tick(boolean slow, float slowFactor) {
        forwardImpulse = up == down ? 0.0F : (up ? 1.0F : -1.0F);
        leftImpulse = left == right ? 0.0F : (left ? 1.0F : -1.0F);
        if (slow) { forwardImpulse *= slowFactor; leftImpulse *= slowFactor; }
    }
}
