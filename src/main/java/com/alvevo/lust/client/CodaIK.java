package com.alvevo.lust.client;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** La coda come catena di anelli: un Catmull-Rom sui punti dà il percorso
 *  liscio, da cui si ricavano gli anelli con le loro rotazioni. */
final class CodaIK {
    private CodaIK() {}

    static List<Vector3f> curva(List<Vector3f> punti, int n) {
        List<Vector3f> p = new ArrayList<>();
        // The endpoints are repeated as control points so the curve passes through the first and
        // last point. Needs at least two points.
        p.add(punti.get(0)); p.addAll(punti); p.add(punti.get(punti.size() - 1));
        List<Vector3f> fuori = new ArrayList<>();
        // Samples per segment, e.g. 5 points give 4 segments, and n=200 gives 50 each. The output
        // has per·segments+1 points, which can be fewer than n.
        int per = Math.max(1, n / (p.size() - 3));
        for (int i = 1; i < p.size() - 2; i++) {
            Vector3f p0 = p.get(i - 1), p1 = p.get(i), p2 = p.get(i + 1), p3 = p.get(i + 2);
            for (int s = 0; s < per; s++) {
                // u stays in [0,1), so no point is repeated between segments; the final point is
                // added once at the end.
                float u = (float) s / per, u2 = u * u, u3 = u2 * u;
                fuori.add(new Vector3f(
                        cr(p0.x, p1.x, p2.x, p3.x, u, u2, u3),
                        cr(p0.y, p1.y, p2.y, p3.y, u, u2, u3),
                        cr(p0.z, p1.z, p2.z, p3.z, u, u2, u3)));
            }
        }
        fuori.add(new Vector3f(punti.get(punti.size() - 1)));
        return fuori;
    }

    private static float cr(float p0, float p1, float p2, float p3, float u, float u2, float u3) {
        // Uniform Catmull-Rom: u=0 gives p1 and u=1 gives p2.
        return 0.5F * (2F * p1 + (-p0 + p2) * u
                + (2F * p0 - 5F * p1 + 4F * p2 - p3) * u2
                + (-p0 + 3F * p1 - 3F * p2 + p3) * u3);
    }

    /** {@code quanti} punti lungo la curva, a passo uguale. */
    static List<Vector3f> ricampiona(List<Vector3f> punti, int quanti) {
        // cum[i] is the arc length from the first point up to point i.
        float[] cum = new float[punti.size()];
        for (int i = 1; i < punti.size(); i++) cum[i] = cum[i - 1] + punti.get(i).distance(punti.get(i - 1));
        float tot = cum[cum.length - 1];
        List<Vector3f> fuori = new ArrayList<>();
        int j = 0;
        for (int k = 0; k < quanti; k++) {
            // quanti must be at least 2. The first sample is at length 0 and the last at tot.
            float s = tot * k / (quanti - 1);
            while (j < cum.length - 2 && cum[j + 1] < s) j++;
            float seg = cum[j + 1] - cum[j];
            // A zero-length segment would divide by zero. The clamp below absorbs rounding at the
            // ends.
            float f = seg < 1e-6F ? 0F : (s - cum[j]) / seg;
            fuori.add(new Vector3f(punti.get(j)).lerp(punti.get(j + 1), Math.min(1F, Math.max(0F, f))));
        }
        return fuori;
    }

    /** Mescola due code ricampionandole per lunghezza d'arco, così i punti
     *  dell'una corrispondono a quelli dell'altra. */
    static List<Vector3f> mescola(List<Vector3f> a, List<Vector3f> b, float k) {
        // Both tails are resampled to the same 40 points, so index i sits at the same fraction of
        // each length. k=0 gives a and k=1 gives b.
        final int N = 40;
        List<Vector3f> ra = ricampiona(curva(a, 200), N);
        List<Vector3f> rb = ricampiona(curva(b, 200), N);
        List<Vector3f> fuori = new ArrayList<>();
        for (int i = 0; i < N; i++)
            fuori.add(new Vector3f(ra.get(i)).lerp(rb.get(i), k));
        return fuori;
    }

    /** Una spirale di punti attorno a {@code centro}, di raggio {@code raggio}
     *  nel piano XZ: da {@code daAngolo} per giri·2π, scendendo di
     *  {@code abbassa} lungo −Y. */
    static List<Vector3f> spirale(Vector3f centro, float raggio, float daAngolo, float giri, float abbassa) {
        List<Vector3f> pts = new ArrayList<>();
        int n = 40;
        // Inclusive bounds give 41 points, covering both ends of the spiral.
        for (int s = 0; s <= n; s++) {
            float u = (float) s / n;
            double ang = daAngolo + u * giri * 2F * Math.PI;
            pts.add(new Vector3f(
                    centro.x + (float) Math.cos(ang) * raggio,
                    centro.y - abbassa * u,
                    centro.z + (float) Math.sin(ang) * raggio));
        }
        return pts;
    }

    /** Divide il percorso in {@code anelli} tratti lunghi {@code passo}; se la
     *  curva finisce prima, la catena prosegue piegandosi sempre di più su un
     *  asse fisso. Per ogni anello dà la rotazione rispetto al precedente, in
     *  gradi (angoli di Eulero ZYX: x, y, z). */
    static float[][] anelli(List<Vector3f> percorso, float passo, int anelli) {
        List<Vector3f> fitta = curva(percorso, 400);
        // i giunti: a passo uguale lungo la curva; finita la curva, la catena
        // prosegue piegandosi
        List<Vector3f> giunti = new ArrayList<>();
        giunti.add(new Vector3f(fitta.get(0)));
        Vector3f cur = new Vector3f(fitta.get(0));
        float fatto = 0;
        int i = 0;
        int avanzo = 0;              // giunti aggiunti oltre la fine della curva
        Vector3f asse = null;        // l'asse fisso su cui si piega la catena oltre la curva
        while (giunti.size() < anelli + 1) {
            // The smoothed curve is used up, so joints are extrapolated from here on.
            if (i >= fitta.size() - 1) {
                Vector3f d = giunti.size() > 1
                        ? new Vector3f(giunti.get(giunti.size() - 1)).sub(giunti.get(giunti.size() - 2)).normalize()
                        : new Vector3f(0, 0, 1);
                // The bending axis is computed once and reused for every extra joint, which keeps
                // the curl in one plane.
                if (asse == null) {
                    // il prodotto vettoriale delle ultime due direzioni, o +Y se
                    // sono parallele
                    Vector3f d0 = giunti.size() > 2
                            ? new Vector3f(giunti.get(giunti.size() - 2)).sub(giunti.get(giunti.size() - 3)).normalize()
                            : d;
                    asse = new Vector3f(d0).cross(d);
                    asse = asse.lengthSquared() > 1e-6F ? asse.normalize() : new Vector3f(0, 1, 0);
                }
                // ogni giunto gira la direzione di un angolo che cresce da 28°
                // di 6° alla volta, fino a 70°
                avanzo++;
                // The first extra joint turns 28°, then 34°, 40°, and so on; it reaches the 70°
                // cap at the eighth.
                d.rotateAxis((float) Math.toRadians(Math.min(22 + 6 * avanzo, 70)), asse.x, asse.y, asse.z);
                giunti.add(new Vector3f(giunti.get(giunti.size() - 1)).add(d.mul(passo)));
            } else {
                Vector3f nxt = fitta.get(i + 1);
                float seg = cur.distance(nxt);
                // Each joint sits exactly passo along the polyline from the previous one, with
                // leftover length carried across vertices. Because i is not advanced here, one
                // segment can yield several joints.
                if (fatto + seg >= passo) {
                    float k = (passo - fatto) / seg;
                    cur = new Vector3f(cur).lerp(nxt, k);
                    giunti.add(new Vector3f(cur));
                    fatto = 0;
                } else { fatto += seg; cur = new Vector3f(nxt); i++; }
            }
        }
        float[][] fuori = new float[anelli][];
        Quaternionf mondo = new Quaternionf();   // l'orientamento accumulato finora
        Vector3f avanti = new Vector3f(0, 0, 1);
        Vector3f euler = new Vector3f();                            // riuso l'uscita: niente alloc per giunto
        for (int a = 0; a < anelli; a++) {
            Vector3f d = new Vector3f(giunti.get(a + 1)).sub(giunti.get(a)).normalize();
            // The shortest turn from the previous direction, applied on top of the orientation
            // accumulated so far.
            Quaternionf nuovo = new Quaternionf().rotationTo(avanti, d).mul(mondo);
            // di ogni anello si dà solo la rotazione relativa al precedente
            new Quaternionf(mondo).conjugate().mul(nuovo).getEulerAnglesZYX(euler);
            fuori[a] = new float[] { (float) Math.toDegrees(euler.x),
                    (float) Math.toDegrees(euler.y), (float) Math.toDegrees(euler.z) };
            mondo = nuovo; avanti = d;
        }
        return fuori;
    }
}
