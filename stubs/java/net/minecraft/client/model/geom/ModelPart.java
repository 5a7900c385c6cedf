// Stand-in for Minecraft's ModelPart: pose fields, scale, visibility, its cubes and named children; render draws nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    // The mod reads these two by type through reflection: the first List is the cubes, the Map the children.
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }

    public PartPose storePose() { return new PartPose(x, y, z, xRot, yRot, zRot); }
    public PartPose getInitialPose() { return initialPose; }
    public void setInitialPose(PartPose pose) { this.initialPose = pose; }
    public void loadPose(PartPose p) {
        x = p.x(); y = p.y(); z = p.z(); xRot = p.xRot(); yRot = p.yRot(); zRot = p.zRot();
        xScale = 1.0F; yScale = 1.0F; zScale = 1.0F;
    }
    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** Moves the pose into this part's frame: offset in model units (1/16 block), then rotation, then scale. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) pose.scale(xScale, yScale, zScale);
    }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) {}
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {}

    public static class Cube {
        // Read by the mod through reflection: the first object array is the polygons.
        private final Polygon[] polygons;
        public final float minX, minY, minZ, maxX, maxY, maxZ;
        /** A box at (x, y, z) of size w, h, d (model units), its six faces unwrapped from texture offset (texU, texV). */
        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d, float texWidth, float texHeight) {
            minX = x; minY = y; minZ = z; maxX = x + w; maxY = y + h; maxZ = z + d;
            float u = texU, v = texV;
            Vector3f p000 = new Vector3f(minX, minY, minZ), p100 = new Vector3f(maxX, minY, minZ);
            Vector3f p010 = new Vector3f(minX, maxY, minZ), p001 = new Vector3f(minX, minY, maxZ);
            Vector3f p110 = new Vector3f(maxX, maxY, minZ), p101 = new Vector3f(maxX, minY, maxZ);
            Vector3f p011 = new Vector3f(minX, maxY, maxZ), p111 = new Vector3f(maxX, maxY, maxZ);
            // corners in the order 0, 1, 2, 3 with (1 - 0) x (3 - 0) pointing out of the box
            polygons = new Polygon[] {
                face(p000, p001, p011, p010, u, v + d, d, h, texWidth, texHeight),             // -x
                face(p100, p110, p111, p101, u + d + w, v + d, d, h, texWidth, texHeight),     // +x
                face(p000, p100, p101, p001, u + d, v, w, d, texWidth, texHeight),             // -y
                face(p010, p011, p111, p110, u + d + w, v, w, d, texWidth, texHeight),         // +y
                face(p000, p010, p110, p100, u + d, v + d, w, h, texWidth, texHeight),         // -z
                face(p001, p101, p111, p011, u + d + d + w, v + d, w, h, texWidth, texHeight), // +z
            };
        }

        private static Polygon face(Vector3f a, Vector3f b, Vector3f c, Vector3f e, float u, float v, float du, float dv, float tw, float th) {
            Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(e).sub(a)).normalize();
            return new Polygon(new Vertex[] {
                new Vertex(a, u / tw, v / th), new Vertex(b, (u + du) / tw, v / th),
                new Vertex(c, (u + du) / tw, (v + dv) / th), new Vertex(e, u / tw, (v + dv) / th)}, normal);
        }
    }

    public record Polygon(Vertex[] vertices, Vector3f normal) {}

    public record Vertex(Vector3f pos, float u, float v) {}
}
