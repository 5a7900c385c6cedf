/*
 * Builds and draws a voxel version of a wing geometry. The first draw for a geometry instance
 * reads the wing texture and fills the shell of each cube's bounding box with small boxes, each
 * coloured by the face texel under it. Each box also gets a delay taken from its rest-pose
 * distance to the origin. The result stays cached in fatteDa and cubi until a different geometry
 * arrives or forget runs. Each draw poses every cube with the given bone matrices, shows only
 * voxels whose delay is at most the progress, and cuts the spherical holes stored per player in
 * FERITE.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvevo.authcore.api.AutoLogs;
import com.alvevo.lust.LustMod;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Le ali in voxel: il guscio di ogni scatola del modello è riempito di cubetti, ognuno col colore
 * del texel della faccia che lo copre. Durante l'evocazione i cubetti compaiono dal punto di
 * attacco verso le punte, con una banda color carne sul fronte.
 */
public final class WingsVoxel {
  /**
   * Every voxel samples this texture at its centre (see faccia), so the visible colour comes from
   * the vertex colour.
   */
  private static final ResourceLocation BIANCO =
      ResourceLocation.fromNamespaceAndPath("reauthcore", "textures/misc/voxel_white.png");

  /**
   * Width of the front band in progress units: at progress 0.5 a voxel with lateness 0.46 (gap
   * 0.04) is drawn CARNE, one with 0.40 keeps its own colour.
   */
  private static final float BANDA = 0.06f;
  /**
   * Extra radius past a hole's radius whose voxels are drawn CARNE.
   */
  private static final float BORDO = 0.045f;
  private static final int CARNE = 0x8e24c8;

  /**
   * x..sz are the centre and size in cube-local space; rx, ry, rz are the centre in the rest-pose
   * model space, used for the delay and for holes; lateness is the delay in [0, 1].
   */
  private record Voxel(float x, float y, float z, float sx, float sy, float sz, int colore,
      float rx, float ry, float rz, float lateness) {}

  private record Cubo(WingsGeometry.Cube cube, List<Voxel> voxel) {}

  /** Ferite sulle ali, per giocatore: {@code [x, y, z, raggio, ...]}. */
  private static final Map<UUID, float[]> FERITE = new HashMap<>();

  /**
   * Stores the given array as is, one hole per group of four floats; an empty array drops the
   * player's entry.
   */
  public static void ferite(UUID chi, float[] ferite) {
    if (ferite.length == 0) FERITE.remove(chi);
    else FERITE.put(chi, ferite);
  }

  /** Dimentica ferite e voxel: i voxel li rifà al prossimo render. */
  static void forget() {
    FERITE.clear();
    // With the cache key gone, the next cubi call with a geometry rebuilds the voxels.
    fatteDa = null;
    cubi = List.of();
  }

  /**
   * Cache key, compared by identity rather than equals.
   */
  private static WingsGeometry fatteDa;
  private static List<Cubo> cubi = List.of();

  private WingsVoxel() {}

  /**
   * At progress 1 or more every voxel is shown, because lateness is clamped to 1, and the front
   * band is off.
   */
  static void disegna(PoseStack pose, MultiBufferSource buffers, int luce, WingsGeometry geo,
      Map<String, Matrix4f> ossa, float progresso, UUID chi) {
    VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO));
    float[] ferite = FERITE.get(chi);
    for (Cubo cubo : cubi(geo)) {
      Matrix4f osso = ossa.get(cubo.cube().bone());
      // Cubes whose bone is missing from ossa are skipped.
      if (osso == null) continue;
      // Same chain as the rest matrix built in cubi (bone, then offset, then rotation), so the
      // voxel coordinates line up with the posed bone.
      Matrix4f locale = new Matrix4f(osso).translate(cubo.cube().offset()).rotate(cubo.cube().rotation());
      Matrix4f m = new Matrix4f(pose.last().pose()).mul(locale);
      Matrix3f n = new Matrix3f(pose.last().normal()).mul(locale.get3x3(new Matrix3f()));
      for (Voxel v : cubo.voxel()) {
        if (v.lateness() > progresso) continue; // ancora non arrivato
        // Once progress reaches 1 the band is gone.
        int colore = progresso < 1f && progresso - v.lateness() < BANDA ? CARNE : v.colore();
        if (ferite != null) {
          boolean via = false;
          // The bound i + 3 keeps a trailing incomplete group from being read.
          for (int i = 0; i + 3 < ferite.length; i += 4) {
            // Holes are tested against the rest-pose position, so they stay fixed on the wing
            // while it moves.
            float dx = v.rx() - ferite[i], dy = v.ry() - ferite[i + 1], dz = v.rz() - ferite[i + 2];
            float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // With radius 0.2: d 0.19 drops the voxel, d 0.22 is under 0.245 and paints it CARNE.
            // The first hole that contains the voxel stops the loop.
            if (d < ferite[i + 3]) { via = true; break; } // dentro il buco
            if (d < ferite[i + 3] + BORDO) colore = CARNE; // sul bordo del buco
          }
          if (via) continue;
        }
        box(consumer, m, n, luce, colore, v);
      }
    }
  }

  private static List<Cubo> cubi(WingsGeometry geo) {
    // Only a new geometry instance triggers a rebuild.
    if (geo == fatteDa) return cubi;
    fatteDa = geo;
    // fatteDa is already set, so a failed read leaves an empty cache that is not retried until
    // forget runs or a different geometry arrives.
    cubi = List.of();
    final NativeImage texture;
    try (InputStream stream = Minecraft.getInstance().getResourceManager().open(WingsGeometry.TEXTURE)) {
      texture = NativeImage.read(stream);
    } catch (Exception rotto) {
      LustMod.LOGGER.error("La texture delle ali non si legge: niente ali in voxel", rotto);
      return cubi;
    }
    // Try-with-resources closes the image once sampling is done.
    try (texture) {
      Map<String, Matrix4f> riposo = new HashMap<>();
      for (WingsGeometry.Bone bone : geo.bones()) {
        // A parent must come before its children in bones(); otherwise that bone starts from the
        // identity.
        Matrix4f padre = riposo.getOrDefault(bone.parent(), new Matrix4f());
        riposo.put(bone.name(), new Matrix4f(padre).translate(bone.offset()).rotate(bone.rest()));
      }
      List<Cubo> fatti = new ArrayList<>();
      // Used only for the voxel count in the log.
      List<Voxel> tutti = new ArrayList<>();
      // Starts above zero so the division below never divides by zero.
      float lontano = 0.001f;
      for (WingsGeometry.Cube cube : geo.cubes()) {
        List<Voxel> suoi = griglia(cube, texture,
            new Matrix4f(riposo.getOrDefault(cube.bone(), new Matrix4f()))
                .translate(cube.offset()).rotate(cube.rotation()));
        for (Voxel v : suoi)
          lontano = Math.max(lontano, (float) Math.sqrt(v.rx() * v.rx() + v.ry() * v.ry() + v.rz() * v.rz()));
        fatti.add(new Cubo(cube, suoi));
        tutti.addAll(suoi);
      }
      // Ritardo di ogni voxel: la sua distanza dall'origine a riposo, normalizzata, con un po' di rumore.
      List<Cubo> finiti = new ArrayList<>();
      for (Cubo c : fatti) {
        List<Voxel> con = new ArrayList<>(c.voxel().size());
        for (Voxel v : c.voxel()) {
          // Normalised distance, 0 at the origin and 1 for the farthest voxel.
          float d = (float) Math.sqrt(v.rx() * v.rx() + v.ry() * v.ry() + v.rz() * v.rz()) / lontano;
          // Offset in [-0.04, 0.04].
          float jitter = (hash(v.rx(), v.ry(), v.rz()) - 0.5f) * 0.08f;
          // Example: half distance with hash 0.5 gives 0.485. For the farthest voxel, 0.97 plus up
          // to 0.04 is clamped to 1.
          con.add(new Voxel(v.x(), v.y(), v.z(), v.sx(), v.sy(), v.sz(), v.colore(),
              v.rx(), v.ry(), v.rz(), Mth.clamp(d * 0.97f + jitter, 0f, 1f)));
        }
        finiti.add(new Cubo(c.cube(), con));
      }
      cubi = finiti;
      AutoLogs.info(LustMod.LOGGER, "Ali in voxel: {} voxel in {} scatole", tutti.size(), finiti.size());
    }
    return cubi;
  }

  /** Densità dai texel della faccia più grande della scatola; solo il guscio resta. */
  private static List<Voxel> griglia(WingsGeometry.Cube cube, NativeImage texture, Matrix4f riposo) {
    float[] v = cube.verts();
    float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
    float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
    // Vertices are 5 floats each, position then UV; only positions feed the bounding box.
    for (int i = 0; i + 4 < v.length; i += 5)
      for (int a = 0; a < 3; a++) {
        min[a] = Math.min(min[a], v[i + a]);
        max[a] = Math.max(max[a], v[i + a]);
      }
    float densita = 16f;
    float piuGrande = 0f;
    // Each face takes 20 floats (four vertices); at most six are read and incomplete ones are
    // skipped.
    for (int f = 0; f < 6 && f * 20 + 19 < v.length; f++) {
      int b = f * 20;
      Vector3f e1 = new Vector3f(v[b + 5] - v[b], v[b + 6] - v[b + 1], v[b + 7] - v[b + 2]);
      Vector3f e2 = new Vector3f(v[b + 10] - v[b], v[b + 11] - v[b + 1], v[b + 12] - v[b + 2]);
      float area = e1.cross(e2, new Vector3f()).length();
      // Texel area of the face, from the UV parallelogram spanned by vertices 1 and 2 relative to
      // vertex 0.
      float uv = Math.abs((v[b + 8] - v[b + 3]) * (v[b + 14] - v[b + 4])
          - (v[b + 13] - v[b + 3]) * (v[b + 9] - v[b + 4])) * texture.getWidth() * texture.getHeight();
      if (area > piuGrande && uv > 0f) {
        piuGrande = area;
        // Texels per unit length: a face of area 0.125 covering 32 texels gives sqrt(256) = 16.
        // Without any face that has UV area, the default of 16 stays.
        densita = (float) Math.sqrt(uv / area);
      }
    }
    int[] quanti = new int[3];
    float[] passo = new float[3];
    for (int a = 0; a < 3; a++) {
      float lato = max[a] - min[a];
      // A flat side rounds to 0 cells and is raised to 1; at most 48 cells per axis.
      quanti[a] = Mth.clamp(Math.round(lato * densita), 1, 48);
      // A zero-length side still gets a step of 0.001.
      passo[a] = Math.max(0.001f, lato / quanti[a]);
    }
    List<Voxel> fuori = new ArrayList<>();
    Vector3f centro = new Vector3f();
    for (int i = 0; i < quanti[0]; i++)
      for (int j = 0; j < quanti[1]; j++)
        for (int k = 0; k < quanti[2]; k++) {
          // Interior cells are skipped; with two or fewer cells on an axis, every cell is shell.
          if (i != 0 && j != 0 && k != 0
              && i != quanti[0] - 1 && j != quanti[1] - 1 && k != quanti[2] - 1) continue;
          centro.set(min[0] + (i + .5f) * passo[0],
              min[1] + (j + .5f) * passo[1],
              min[2] + (k + .5f) * passo[2]);
          int colore = colore(v, texture, centro, passo);
          // Cells that no face covers with a visible texel are dropped.
          if (colore < 0) continue;
          Vector3f r = riposo.transformPosition(new Vector3f(centro));
          // Lateness is 0 here and is filled in by cubi.
          fuori.add(new Voxel(centro.x, centro.y, centro.z,
              passo[0], passo[1], passo[2], colore, r.x, r.y, r.z, 0f));
        }
    return fuori;
  }

  /** Il texel della faccia che copre il centro, o -1 se nessuna faccia lo copre con un texel visibile. */
  private static int colore(float[] v, NativeImage texture, Vector3f c, float[] passo) {
    for (int f = 0; f < 6 && f * 20 + 19 < v.length; f++) {
      int b = f * 20;
      Vector3f p0 = new Vector3f(v[b], v[b + 1], v[b + 2]);
      Vector3f e1 = new Vector3f(v[b + 5], v[b + 6], v[b + 7]).sub(p0);
      Vector3f e2 = new Vector3f(v[b + 10], v[b + 11], v[b + 12]).sub(p0);
      Vector3f n = e1.cross(e2, new Vector3f());
      // Degenerate faces with no usable normal are skipped.
      if (n.lengthSquared() < 1e-12f) continue;
      n.normalize();
      Vector3f rel = new Vector3f(c).sub(p0);
      // s and t are the projections of the centre onto the edges toward vertices 1 and 2, as
      // fractions of each edge's length, with a small tolerance.
      float s = rel.dot(e1) / e1.lengthSquared();
      float t = rel.dot(e2) / e2.lengthSquared();
      if (s < -1e-3f || s > 1 + 1e-3f || t < -1e-3f || t > 1 + 1e-3f) continue;
      // Dominant normal axis, which picks the cell step used as thickness.
      int asse = Math.abs(n.x) >= Math.abs(n.y) && Math.abs(n.x) >= Math.abs(n.z) ? 0
          : Math.abs(n.y) >= Math.abs(n.z) ? 1 : 2;
      // Keeps centres within about half a cell of the face plane: with a step of 0.1 the limit is
      // 0.0511.
      if (Math.abs(rel.dot(n)) > passo[asse] * 0.51f + 1e-4f) continue; // oltre lo strato sottile
      float u = v[b + 3] + s * (v[b + 8] - v[b + 3]) + t * (v[b + 13] - v[b + 3]);
      float w = v[b + 4] + s * (v[b + 9] - v[b + 4]) + t * (v[b + 14] - v[b + 4]);
      int px = Mth.clamp((int) (u * texture.getWidth()), 0, texture.getWidth() - 1);
      int py = Mth.clamp((int) (w * texture.getHeight()), 0, texture.getHeight() - 1);
      // The value is read in ABGR order; alpha of at least 16 counts as visible, and the return is
      // repacked as 0xRRGGBB.
      int abgr = texture.getPixelRGBA(px, py);
      if (((abgr >> 24) & 0xff) >= 16)
        return ((abgr & 0xff) << 16) | (((abgr >> 8) & 0xff) << 8) | ((abgr >> 16) & 0xff);
    }
    // Colours are 24-bit and non-negative, so -1 cannot collide with one. The first covering face
    // wins.
    return -1;
  }

  /** Un voxel: sei facce orientate, col colore dato. */
  private static void box(VertexConsumer c, Matrix4f m, Matrix3f n, int luce, int colore, Voxel v) {
    float x0 = v.x() - v.sx() / 2, x1 = v.x() + v.sx() / 2;
    float y0 = v.y() - v.sy() / 2, y1 = v.y() + v.sy() / 2;
    float z0 = v.z() - v.sz() / 2, z1 = v.z() + v.sz() / 2;
    int r = (colore >> 16) & 0xff, g = (colore >> 8) & 0xff, bl = colore & 0xff;
    // Faces in order -x, +x, -y, +y, -z, +z, each with its outward normal.
    faccia(c, m, n, luce, r, g, bl, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
    faccia(c, m, n, luce, r, g, bl, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
    faccia(c, m, n, luce, r, g, bl, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    faccia(c, m, n, luce, r, g, bl, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
    faccia(c, m, n, luce, r, g, bl, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
    faccia(c, m, n, luce, r, g, bl, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
  }

  /** UV: centro della texture, così prende un colore e non sfuma. */
  private static void faccia(VertexConsumer c, Matrix4f m, Matrix3f n, int luce, int r, int g, int b,
      float nx, float ny, float nz, float... p) {
    Vector4f punto = new Vector4f();
    for (int k = 0; k < 12; k += 3) {
      // w = 1 so the translation in m is applied.
      m.transform(p[k], p[k + 1], p[k + 2], 1f, punto);
      c.addVertex(punto.x(), punto.y(), punto.z())
          .setColor(r, g, b, 255)
          .setUv(0.5f, 0.5f)
          .setOverlay(OverlayTexture.NO_OVERLAY)
          .setLight(luce);
      Normals.set(c, n, nx, ny, nz);
    }
  }

  /** Deterministico: il ritardo di un voxel non salta da un frame all'altro. */
  private static float hash(float x, float y, float z) {
    // Built only from the rest-pose coordinates, so every rebuild gives the same value, in [0, 1].
    int h = Float.floatToIntBits(x) * 374761393 + Float.floatToIntBits(y) * 668265263
        + Float.floatToIntBits(z) * 1103515245;
    h ^= h >>> 13;
    h *= 1274126177;
    return ((h ^ (h >>> 16)) & 0xffff) / 65535f;
  }
}
