/*
 * Draws the lion-head entity and the voxel strand behind it. render first draws either the neck
 * (collo) to its owner or, in state 4, the stump (moncone) and its crumbs (sbriciola). It then
 * draws the head model, with the jaw opened by apertura. The neck and the stump build point lists,
 * smooth them with morbido, and lay oriented boxes along them through anello, which writes each
 * face through faccia. All strand pieces are drawn before the head rotation is pushed, so they sit
 * in the entity's unrotated local space.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.alvevo.authcore.client.FastTris;
import com.alvevo.lust.LionHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * La testa di leone: la testa animata e il collo di anelli voxel che la
 * lega alla mano di chi la lancia.
 */
public final class LionHeadRenderer extends EntityRenderer<LionHead> {
	static final ResourceLocation MODELLO =
			ResourceLocation.fromNamespaceAndPath("reauthlust", "shapes/lion_head.json");
	static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("reauthlust", "textures/entity/lion_head.png");
	private static final ResourceLocation BIANCO =
			ResourceLocation.fromNamespaceAndPath("reauthcore", "textures/misc/voxel_white.png");
	/**
	 * Base head scale; render multiplies it by the emergence factor and by (1 - disfa).
	 */
	private static final float TAGLIA = 2.2f;
	private static final int CRINIERA = 0x464A9E;
	/**
	 * Base side of a neck ring; collo scales it with emergence and along the path, moncone scales
	 * it along the stump.
	 */
	private static final float SPESSORE = 0.55f;
	/**
	 * Longest stretch one ring may cover: a 1.0-block segment gets ceil(1.0 / 0.35) = 3 rings.
	 */
	private static final float PASSO = 0.35f;

	public LionHeadRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public boolean shouldRender(LionHead testa, Frustum frustum,
								double x, double y, double z) {
		// The frustum is not consulted, only the entity's own distance test, so the head and its
		// strand draw whenever it is in range.
		return testa.shouldRenderAtSqrDistance(testa.distanceToSqr(x, y, z));
	}

	/** Il colore della carne viva sul taglio. */
	private static final int CARNE_VIVA = 0x8E24C8;

	@Override
	public ResourceLocation getTextureLocation(LionHead entity) {
		return TEXTURE;
	}

	@Override
	public void render(LionHead testa, float yaw, float pt, PoseStack pose,
					   MultiBufferSource buffers, int luce) {
		// Emergence grows over the first 10 ticks but never drops below 0.15: tick 3 at pt 0.5
		// gives 0.35.
		float uscita = Mth.clamp((testa.tickCount + pt) / 10f, 0.15f, 1f);
		Entity chi = testa.chi();
		float disfa = 0f;
		// Testa mozzata: il moncone resta, e da 540 tick in poi si disfa in
		// briciole nell'arco di 60 tick.
		if (testa.stato() == 4) {
			int t = testa.mozzataDa();
			// With mozzataDa 570 and pt 0, this gives (570 - 540) / 60 = 0.5; below 540 ticks it
			// stays 0.
			disfa = Mth.clamp((t + pt - 540f) / 60f, 0f, 1f);
			moncone(testa, pt, pose, buffers, luce, disfa);
			if (disfa > 0f) sbriciola(testa, pt, pose, buffers, luce, disfa);
			// Past 0.95 the head is skipped, but super.render is still called before returning.
			if (disfa >= 0.95f) {
				// Quasi svanita: la testa non si disegna più.
				super.render(testa, yaw, pt, pose, buffers, luce);
				return;
			}
		} else if (chi != null) {
			collo(testa, chi, pt, pose, buffers, luce, uscita);
		}
		WingsGeometry geo = WingsGeometry.load(MODELLO);
		if (geo == null) return;

		pose.pushPose();
		// rotLerp interpolates yaw across the ±180° wrap; the 180° turn faces the model along the
		// entity's yaw.
		pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(pt, testa.yRotO, testa.getYRot())));
		pose.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(pt, testa.xRotO, testa.getXRot())));
		// For example, full emergence and disfa 0.5 give 2.2 × 1 × 0.5 = 1.1.
		float s = TAGLIA * uscita * (1f - disfa);   // e la testa si rimpicciolisce col moncone
		pose.scale(s, s, s);

		VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		float bocca = (float) Math.toRadians(apertura(testa, pt));
		Map<String, Matrix4f> ossa = new HashMap<>();
		// Bones are chained in list order: a parent listed after its child is not found yet, so
		// the child falls back to an identity matrix.
		for (WingsGeometry.Bone bone : geo.bones()) {
			Matrix4f padre = bone.parent().isEmpty() ? new Matrix4f()
					: ossa.getOrDefault(bone.parent(), new Matrix4f());
			Matrix4f mio = new Matrix4f(padre).translate(bone.offset()).rotate(bone.rest());
			// La mascella si apre secondo lo stato della testa.
			if (bone.name().equals("mascella")) mio.rotateX(-bocca);
			ossa.put(bone.name(), mio);
		}
		for (WingsGeometry.Cube cube : geo.cubes()) {
			// Cubes on a bone name not in the model are skipped.
			Matrix4f osso = ossa.get(cube.bone());
			if (osso == null) continue;
			WingsSkin.disegna(pose, consumer, luce,
					new Matrix4f(osso).translate(cube.offset()).rotate(cube.rotation()),
					cube.verts());
		}
		pose.popPose();
		super.render(testa, yaw, pt, pose, buffers, luce);
	}

	/** Quanto è aperta la bocca, in gradi. */
	private static float apertura(LionHead testa, float pt) {
		return switch (testa.stato()) {
			case 0 -> 12f;
			case 1 -> {
				// Più è vicina alla preda, più la bocca è aperta.
				Entity preda = testa.preda();
				if (preda == null) yield 22f;
				double d = testa.getPosition(pt).distanceTo(
						preda.getPosition(pt).add(0, preda.getBbHeight() * 0.5, 0));
				// Distance 4 gives 40 × (1 - 2.5 / 5) = 20°; 1.5 or closer gives 40°, and 5.25 or
				// farther is held at 10°.
				yield (float) (40f * Mth.clamp(1 - (d - 1.5) / 5.0, 0.25, 1));
			}
			case 2 -> 6f;
			default -> 4f;
		};
	}

	/**
	 * Il collo: dalla mano di chi la lancia fino alla testa, una catena di
	 * anelli voxel lungo una curva morbida.
	 */
	private void collo(LionHead testa, Entity chi, float pt, PoseStack pose,
					   MultiBufferSource buffers, int luce, float uscita) {
		Vec3 qui = testa.getPosition(pt);
		// The hand point is shifted by the owner's partial-tick offset so it moves smoothly
		// between ticks.
		Vec3 mano = testa.mano(chi).add(chi.getPosition(pt).subtract(chi.position()));
		List<Vec3> grezzi = new ArrayList<>();
		if (testa.stato() == 2) {
			// Stato 2: una curva dalla mano alla testa, non la scia.
			grezzi.addAll(LionHead.curva(mano, chi.getViewVector(pt), qui, 0.5));
		} else {
			grezzi.add(mano);
			Vec3 verso = qui.subtract(mano).normalize();
			grezzi.add(mano.add(chi.getViewVector(pt).scale(0.8)));
			// Trail points are skipped until the first one lying more than 1.5 blocks along the
			// hand-to-head direction. The flag never resets, so every later point is kept.
			boolean avanti = false;
			for (Vec3 p : testa.scia()) {
				avanti = avanti || p.subtract(mano).dot(verso) > 1.5;
				if (avanti) grezzi.add(p);
			}
		}
		grezzi.add(qui);
		List<Vec3> punti = morbido(grezzi);
		double totale = 0;
		for (int i = 1; i < punti.size(); i++) totale += punti.get(i).distanceTo(punti.get(i - 1));
		// Paths shorter than 0.3 blocks draw nothing.
		if (totale < 0.3) return;

		VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO));
		// Thickness goes from 0.55 × SPESSORE at first emergence up to the full SPESSORE.
		float spessore = SPESSORE * (0.55f + 0.45f * uscita);
		double percorso = 0;
		for (int i = 1; i < punti.size(); i++) {
			Vec3 a = punti.get(i - 1), b = punti.get(i);
			double tratto = a.distanceTo(b);
			int anelli = Math.max(1, (int) Math.ceil(tratto / PASSO));
			for (int k = 0; k < anelli; k++) {
				Vec3 p = a.lerp(b, (double) k / anelli);
				Vec3 d = b.subtract(a).scale(1.0 / anelli);
				// Rings taper by how far along the whole path they lie: 0.7× at the hand up to
				// 1.3× at the head.
				float lato = spessore * (float) (0.7 + 0.6 * ((percorso + tratto * k / anelli) / totale));
				// Points are made relative to the head position, since the pose stack is already
				// at the entity.
				anello(pose, consumer, luce, p.subtract(qui), d, lato, CRINIERA);
			}
			percorso += tratto;
		}
	}

	/** Il moncone: si accorcia man mano che la testa si disfa; il primo anello è carne viva. */
	private void moncone(LionHead testa, float pt, PoseStack pose,
						 MultiBufferSource buffers, int luce, float disfa) {
		List<Vec3> m = testa.moncone();
		if (m.size() < 2) return;
		// The stump loses points from its start as disfa grows: 11 points at disfa 0.5 start from
		// index 5.
		List<Vec3> punti = morbido(new ArrayList<>(
				m.subList((int) (disfa * (m.size() - 1)), m.size())));
		VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO));
		for (int i = 1; i < punti.size(); i++) {
			Vec3 a = punti.get(i - 1), b = punti.get(i);
			anello(pose, consumer, luce, a, b.subtract(a),
					SPESSORE * (0.7f + 0.6f * i / punti.size()), i == 1 ? CARNE_VIVA : CRINIERA);
		}
	}

	/** Le briciole: cubetti che cadono e si rimpiccioliscono mentre la testa si disfa. */
	private void sbriciola(LionHead testa, float pt, PoseStack pose,
						   MultiBufferSource buffers, int luce, float disfa) {
		VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO));
		List<Vec3> m = testa.moncone();
		int quanti = 160;
		for (int k = 0; k < quanti; k++) {
			// Multiples of the golden-ratio fraction spread the 160 appearance times evenly over
			// [0, 1).
			float parte = (k * 0.6180339f) % 1f;
			if (parte > disfa) continue;                 // compare man mano che disfa cresce
			// The 60-tick crumble lasts 3 seconds, so t is in seconds.
			float t = (disfa - parte) * 60f / 20f;       // secondi da che è comparsa
			double h1 = hash(k, 1) - 0.5, h2 = hash(k, 2) - 0.5, h3 = hash(k, 3) - 0.5;
			// Every third crumb starts on a stump point picked by hash; the rest start in a box
			// around the head.
			Vec3 da = k % 3 == 0 && !m.isEmpty()
					? m.get((int) (hash(k, 4) * m.size()) % m.size())
					: new Vec3(h1 * 1.2, h2 * 1.0 + 0.3, h3 * 1.2);
			// The fall uses a 0.8 upward kick and gravity of 4.9 t².
			Vec3 p = da.add(h1 * 1.5 * t, -4.9 * t * t + 0.8 * t, h3 * 1.5 * t);
			// The side shrinks to zero over 1.5 seconds; crumbs at 0.005 or smaller are dropped.
			float lato = 0.09f * (1f - Mth.clamp(t / 1.5f, 0f, 1f));
			if (lato <= 0.005f) continue;
			anello(pose, consumer, luce, p, new Vec3(0, lato, 0), lato, k % 5 == 0 ? CARNE_VIVA : CRINIERA);
		}
	}

	private static double hash(int k, int seme) {
		// Depends only on k and seme, so each crumb keeps the same path from frame to frame; the
		// low 16 bits divided by 65536 give a value in [0, 1).
		int h = (k * 73856093) ^ (seme * 19349663);
		h ^= h >>> 13; h *= 1540483477; h ^= h >>> 15;
		return (h & 0xFFFF) / 65536.0;
	}

	/** Curva Catmull-Rom: quattro punti per ogni tratto. */
	private static List<Vec3> morbido(List<Vec3> p) {
		// Fewer than 3 points are returned as the same list, unsmoothed.
		if (p.size() < 3) return p;
		List<Vec3> out = new ArrayList<>();
		for (int i = 0; i < p.size() - 1; i++) {
			// At both ends the neighbour index is clamped, so the endpoint stands in for the
			// missing control point.
			Vec3 p0 = p.get(Math.max(0, i - 1)), p1 = p.get(i);
			Vec3 p2 = p.get(i + 1), p3 = p.get(Math.min(p.size() - 1, i + 2));
			// Each segment is sampled at t = 0, 0.25, 0.5 and 0.75, and the last point is appended
			// afterwards, so n points become 4(n - 1) + 1; 3 points give 9.
			for (int k = 0; k < 4; k++) {
				double t = k / 4.0, t2 = t * t, t3 = t2 * t;
				// Catmull-Rom is halved overall; at t = 0 it reduces to p1.
				out.add(p1.scale(2).add(p2.subtract(p0).scale(t))
						.add(p0.scale(2).subtract(p1.scale(5)).add(p2.scale(4)).subtract(p3).scale(t2))
						.add(p1.scale(3).subtract(p0).subtract(p2.scale(3)).add(p3).scale(t3))
						.scale(0.5));
			}
		}
		out.add(p.get(p.size() - 1));
		return out;
	}

	/** Un anello della striscia voxel: un piccolo parallelepipedo orientato. */
	private static void anello(PoseStack pose, VertexConsumer consumer, int luce,
							   Vec3 dove, Vec3 verso, float lato, int colore) {
		double lung = verso.length();
		// Zero-length directions are skipped, since they have no orientation to derive.
		if (lung < 1e-4) return;
		pose.pushPose();
		pose.translate(dove.x, dove.y, dove.z);
		pose.mulPose(Axis.YP.rotation((float) Math.atan2(verso.x, verso.z)));
		// The yaw from atan2(x, z) and then the pitch turn local +Z onto verso.
		pose.mulPose(Axis.XP.rotation((float) -Math.atan2(verso.y, Math.sqrt(verso.x * verso.x + verso.z * verso.z))));
		Matrix4f m = pose.last().pose();
		Matrix3f n = pose.last().normal();
		// The box is 15% longer than its step, so consecutive rings overlap.
		float h = lato / 2f, z1 = (float) lung * 1.15f;   // sormonta di proposito: niente buchi
		int r = (colore >> 16) & 0xFF, g = (colore >> 8) & 0xFF, b = colore & 0xFF;
		// Le sei facce.
		faccia(consumer, m, n, luce, r, g, b, -1, 0, 0,
				-h, -h, 0, -h, h, 0, -h, h, z1, -h, -h, z1);
		faccia(consumer, m, n, luce, r, g, b, 1, 0, 0,
				h, -h, z1, h, h, z1, h, h, 0, h, -h, 0);
		faccia(consumer, m, n, luce, r, g, b, 0, -1, 0,
				-h, -h, z1, h, -h, z1, h, -h, 0, -h, -h, 0);
		faccia(consumer, m, n, luce, r, g, b, 0, 1, 0,
				-h, h, 0, h, h, 0, h, h, z1, -h, h, z1);
		faccia(consumer, m, n, luce, r, g, b, 0, 0, -1,
				h, -h, 0, h, h, 0, -h, h, 0, -h, -h, 0);
		faccia(consumer, m, n, luce, r, g, b, 0, 0, 1,
				-h, -h, z1, -h, h, z1, h, h, z1, h, -h, z1);
		pose.popPose();
	}

	private static void faccia(VertexConsumer c, Matrix4f m, Matrix3f n, int luce,
							   int r, int g, int b, float nx, float ny, float nz,
							   float... p) {
		// Each face is four vertices taken from 12 floats, fully opaque, sampling the texture
		// centre at UV 0.5.
		for (int k = 0; k < 12; k += 3)
			FastTris.put(c, m, n, p[k], p[k + 1], p[k + 2], r, g, b, 255,
					0.5f, 0.5f, OverlayTexture.NO_OVERLAY, luce, nx, ny, nz);
	}
}
