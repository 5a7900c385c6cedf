// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a shape made of boxes (empty = no box).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    /**
     * Zero-size boxes still count here; Minecraft's Shapes.create gives an empty shape for them.
     */
    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB a : boxes) b = b.minmax(a);
        return b;
    }
    public VoxelShape move(double x, double y, double z) { return new VoxelShape(boxes.stream().map(a -> a.move(x, y, z)).toList()); }
}
