// Stand-in for Minecraft's Particle: position, motion, age and lifetime; tick moves it plainly (no block collisions).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected int age, lifetime;
    protected float gravity, friction = 0.98F;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float roll, oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x; this.yo = y; this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Sets the motion as given; Minecraft's constructor adds random jitter to it.
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        // Moves straight and ignores hasPhysics; Minecraft collides with blocks and slows motion
        // on the ground.
        x += xd; y += yd; z += zd;
        xd *= friction; yd *= friction; zd *= friction;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);
    public abstract ParticleRenderType getRenderType();

    public AABB getRenderBoundingBox(float partialTick) { return new AABB(x - 0.1, y - 0.1, z - 0.1, x + 0.1, y + 0.1, z + 0.1); }
    public boolean shouldCull() { return true; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
}
