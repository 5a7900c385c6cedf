// Stand-in for GeckoLib's GeoBone: a named bone with pivot, pose, scale, visibility, cubes and child bones.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.animation.state.BoneSnapshot;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    /**
     * The pivot is final here with no setters, unlike GeckoLib's bone, which can change its pivot.
     */
    private final float pivotX, pivotY, pivotZ;
    private float posX, posY, posZ, rotX, rotY, rotZ;
    private float scaleX = 1.0F, scaleY = 1.0F, scaleZ = 1.0F;
    private boolean hidden;
    private BoneSnapshot initialSnapshot;

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ) {
        this.parent = parent; this.name = name; this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        // The constructor adds the bone to its parent's child list, which GeckoLib's constructor
        // does not do.
        if (parent != null) parent.children.add(this);
    }

    public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }
    public List<GeoCube> getCubes() { return cubes; }
    public void saveInitialSnapshot() { initialSnapshot = new BoneSnapshot(this); }
    public BoneSnapshot getInitialSnapshot() { if (initialSnapshot == null) saveInitialSnapshot(); return initialSnapshot; }

    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public void setPosX(float v) { posX = v; }
    public void setPosY(float v) { posY = v; }
    public void setPosZ(float v) { posZ = v; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
    public void setRotZ(float v) { rotZ = v; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void setScaleX(float v) { scaleX = v; }
    public void setScaleY(float v) { scaleY = v; }
    public void setScaleZ(float v) { scaleZ = v; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
