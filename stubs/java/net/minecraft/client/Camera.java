// Stand-in for Minecraft's Camera: position, rotation and the entity it follows; the mod's CameraInvoker is applied here.
package net.minecraft.client;

import com.alvevo.lust.mixin.client.CameraInvoker;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera implements CameraInvoker {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);

    /** Puts the camera at the entity's eyes, looking where it looks. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        // yaw 0 looks along +z, positive pitch looks down
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
    }

    protected void setPosition(Vec3 pos) { this.position = pos; }
    @Override public void lust$setPosition(Vec3 pos) { setPosition(pos); }

    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return forwards; }
}
