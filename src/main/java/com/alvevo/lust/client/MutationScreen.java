/*
 * Edits a copy of the player's skin on a 64x64 canvas and sends the result, or the untouched
 * original, together with four body scales. `apri` must open it: it builds the original image
 * `prima`, the working image `lavoro`, and a third copy handed to `ClientMutation` as the 3D
 * preview. Every edit runs through `componi`, which merges `lavoro` with `prima` part by part into
 * the preview canvas, fills see-through base pixels with flesh, and refreshes the preview. `fatto`
 * encodes that canvas and sends it with the scales and a bitmask of changed parts. `removed` frees
 * the images unless the screen is only leaving for the skins gallery.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.LustNetwork;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** Il tavolo da disegno della trasformazione: sei parti della skin, ognuna
 *  con il suo interruttore, tavolozza, galleria delle skin, import PNG e
 *  contagocce, e accanto l'anteprima del proprio corpo ridisegnato. */
public final class MutationScreen extends Screen {
	/**
	 * Picks what a left click does; in `dipingi` the right button always erases and the middle
	 * button always picks, whatever is selected here.
	 */
	private enum Attrezzo { MATITA, GOMMA, CONTAGOCCE }

	/** Tavolozza a 16 colori. */
	private static final int[] TAVOLOZZA = {
		-14148297, -9741686, -7966292, -3312728,
		-865871, -1527734, -7461688, -5234640,
		0xFF000000, 0xFF404040, 0xFF808080, 0xFFFFFFFF,
		-13606720, -13590448, -2043840, -9424880
	};

	/**
	 * Each undo snapshot is a full 4096-int copy of `lavoro`; once there are more than 40, the
	 * oldest is dropped.
	 */
	private static final int ANNULLA_MAX = 40;
	/** Box delle parti (left, top, right, bottom). */
	private static final int[][] BASE = {
		{0, 0, 32, 16}, {16, 16, 40, 32}, {40, 16, 56, 32},
		{32, 48, 48, 64}, {0, 16, 16, 32}, {16, 48, 32, 64}
	};
	/**
	 * Overlay-layer rectangles, indexed like `BASE`, so part p owns both `BASE[p]` and `SOPRA[p]`.
	 */
	private static final int[][] SOPRA = {
		{32, 0, 64, 16}, {16, 32, 40, 48}, {40, 32, 56, 48},
		{48, 48, 64, 64}, {0, 32, 16, 48}, {0, 48, 16, 64}
	};
	/** Quattro tinte di carne, alternate da un hash del pixel. */
	private static final int[] CARNE = {-11922320, -10807160, -9691746, -8510796};

	/**
	 * `push` adds at the front and `removeLast` drops the oldest, so `pop` always returns the
	 * latest snapshot.
	 */
	private final Deque<int[]> annulla = new ArrayDeque<>();

	/** Lo scale da ritoccare (testa, braccia, gambe, corpo). */
	private final float[] scale;

	/**
	 * Never painted; it supplies the pixels of switched-off parts and is the reference for
	 * `partiCambiate`.
	 */
	private final NativeImage prima;
	/**
	 * The painted image, in ABGR order like every `NativeImage`; the player only sees it through
	 * `componi`'s copy into the preview canvas.
	 */
	private final NativeImage lavoro;
	/** Una per parte: a false la parte resta quella originale. */
	private final boolean[] tieni = {true, true, true, true, true, true};
	/** Il pallino "sopra": a false lo strato sopra della parte si svuota. */
	private final boolean[] sopra = {true, true, true, true, true, true};
	/**
	 * Always opaque ARGB, unlike the ABGR pixels it is written into.
	 */
	private int colore = -3312728;

	/** Il selettore HSV (tinta, saturazione, luminosità). */
	private float tinta;
	/**
	 * Saturation and value, each from 0 to 1; together with `tinta` they mirror `colore` for the
	 * picker.
	 */
	private float saturazione;
	private float luce;
	/** Cosa si trascina col mouse: 0 niente, 1 pennello, 2 quadrato, 3 tinta. */
	private int trascina;
	/**
	 * Side in pixels of the saturation/value square and height of the hue bar.
	 */
	private static final int SEL = 50;
	private Attrezzo attrezzo = Attrezzo.MATITA;
	/** A true si rimanda la skin originale: niente png da inviare. */
	private boolean propria;
	/**
	 * Set just before switching to the gallery so `removed` keeps the images alive; `init` clears
	 * it again when the screen comes back.
	 */
	private boolean versoSkins;

	private EditBox hex;

	/**
	 * Layout positions, recomputed by `init` on every resize or return.
	 */
	private int telaX;
	private int telaY;
	private int zoom;
	private int anteprimaX;
	private int colonnaX;
	private int destraX;

	/** I rettangoli della figura (x, y, larghezza, altezza). */
	private final int[][] figura = new int[6][];

	/**
	 * Private: only `apri` builds the images this constructor takes over.
	 */
	private MutationScreen(float[] scale, NativeImage prima, NativeImage lavoro) {
		super(Component.translatable("reauthlust.mutation.title"));
		this.scale = scale;
		this.prima = prima;
		this.lavoro = lavoro;
	}

	/** Apre il tavolo con lo scale attuale del giocatore. */
	public static void apri() {
		Minecraft mc = Minecraft.getInstance();
		// With no player there is no skin or UUID, so nothing opens.
		if (mc.player == null) return;
		float[] adesso = ClientMutation.scaleDi(mc.player.getUUID());
		// The stored scales are cloned, so sliders change only this copy until `fatto` sends it;
		// with no stored scales all four start at 1.
		float[] scale = adesso == null ? new float[] {1f, 1f, 1f, 1f} : adesso.clone();
		NativeImage prima = ClientMutation.copiaSkin(mc.player.getUUID(), skinOriginale());
		NativeImage lavoro = new NativeImage(64, 64, true);
		// `lavoro` starts as an exact copy of `prima`, so before any edit `partiCambiate` compares
		// equal pixels.
		lavoro.copyFrom(prima);
		/* L'anteprima 3D parte da una copia della skin. */
		NativeImage composta = new NativeImage(64, 64, true);
		// This third image goes to the preview; the screen never closes it itself and instead
		// calls `fineAnteprima` in `removed`.
		composta.copyFrom(prima);
		ClientMutation.iniziaAnteprima(composta, scale);
		mc.setScreen(new MutationScreen(scale, prima, lavoro));
	}

	/** La skin del giocatore dalla connessione, o quella di default. */
	private static ResourceLocation skinOriginale() {
		Minecraft mc = Minecraft.getInstance();
		// Uses the skin the connection reports for this player, falling back to the default skin
		// derived from the UUID.
		PlayerInfo info = mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(mc.player.getUUID());
		return info != null ? info.getSkin().texture() : DefaultPlayerSkin.get(mc.player.getUUID()).texture();
	}

	@Override
	protected void init() {
		// Cleared on every init, including the return from the gallery, so a later close does free
		// the images.
		versoSkins = false;
		/* Lo zoom della tela si adatta all'altezza. */
		zoom = Mth.clamp((height - 40) / 64, 2, 5);
		telaX = 10;
		telaY = 24;
		// With zoom 4: 10 + 256 + 45 = 311 for the preview centre, and 366 for `colonnaX`.
		anteprimaX = telaX + 64 * zoom + 45;
		colonnaX = anteprimaX + 55;
		// A separate right column at `colonnaX + 130` is used only when 120 more pixels fit; with
		// `colonnaX` 366 that needs width 616 or more.
		destraX = colonnaX + 130 + 120 <= width ? colonnaX + 130 : colonnaX;

		componiFigura(anteprimaX, telaY);

		// Syncs the HSV picker with `colore` before the hex field exists.
		daColore(colore);
		hex = CapellaStyle.field(font, colonnaX + 24, telaY + 52 + 4, 60, 14, Component.literal("hex"));
		// Seven characters: an optional "#" plus six hex digits.
		hex.setMaxLength(7);
		hex.setValue(esa(colore));
		// Only six-digit input is applied, with alpha forced opaque. When `selettore` sets the
		// text itself, the parsed value already equals `colore`, so `daColore` is skipped and the
		// dragged hue survives a grey colour.
		hex.setResponder(testo -> {
			try {
				String pulito = testo.startsWith("#") ? testo.substring(1) : testo;
				if (pulito.length() == 6) {
					int letto = 0xFF000000 | Integer.parseInt(pulito, 16);
					if (letto != colore) { colore = letto; daColore(colore); }
				}
			} catch (NumberFormatException ignored) {}
		});
		addRenderableWidget(hex);

		// The tool row sits 34 pixels below the hex field.
		int yb = telaY + 52 + 4 + 34;
		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.pencil"),
			b -> attrezzo = Attrezzo.MATITA, colonnaX, yb, 38, 16, () -> attrezzo == Attrezzo.MATITA));
		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.eraser"),
			b -> attrezzo = Attrezzo.GOMMA, colonnaX + 40, yb, 38, 16, () -> attrezzo == Attrezzo.GOMMA));
		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.picker"),
			b -> attrezzo = Attrezzo.CONTAGOCCE, colonnaX + 80, yb, 38, 16, () -> attrezzo == Attrezzo.CONTAGOCCE));

		/* Se manca spazio a destra, i cursori vanno sotto gli attrezzi. */
		int yd = destraX == colonnaX ? yb + 22 : telaY;
		// Order matches the `scale` indices (head, arms, legs, body); each name is the suffix of a
		// slider's translation key.
		String[] nomi = {"head", "arms", "legs", "body"};
		for (int i = 0; i < 4; i++) {
			addRenderableWidget(new Cursore(destraX, yd + i * 18, 118, 16, i, nomi[i]));
		}

		// Below the four 18-pixel slider rows (72) plus a 6-pixel gap.
		int ya = yd + 72 + 6;
		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.import"),
			b -> importa(), destraX, ya, 58, 16));
		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.skins"),
			b -> skins(), destraX + 60, ya, 58, 16));
		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.own"),
			b -> propria(), destraX, ya + 18, 118, 16));

		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.cancel"),
			b -> onClose(), destraX, ya + 40, 58, 18));
		addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.mutation.done"),
			b -> fatto(), destraX + 60, ya + 40, 58, 18));
		// Builds the preview canvas once at start and again on each return from the gallery.
		componi();
	}

	/**
	 * Compone la tela da quello che è acceso: l'originale per le parti spente,
	 * lo strato sopra vuoto se il pallino della parte è spento.
	 */
	private void componi() {
		// The preview canvas may be missing, for example if the preview has ended; then nothing is
		// composed.
		NativeImage fuori = ClientMutation.tela();
		if (fuori == null) return;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				// Pixels outside every part are copied from `lavoro` unchanged.
				int c = lavoro.getPixelRGBA(x, y);
				for (int p = 0; p < 6; p++) {
					// The first part containing the pixel decides. For example, (40,5) lies in
					// `SOPRA[0]`: it comes from `prima` if `tieni[0]` is off, and becomes
					// transparent if only `sopra[0]` is off.
					if (in(BASE[p], x, y) || in(SOPRA[p], x, y)) {
						if (!tieni[p]) c = prima.getPixelRGBA(x, y);
						else if (in(SOPRA[p], x, y) && !sopra[p]) c = 0;
						break;
					}
				}
				fuori.setPixelRGBA(x, y, c);
			}
		}
		/* I pixel trasparenti dello strato base si riempiono di carne. */
		riempiBase(fuori);
		// Refreshes the 3D preview only after the canvas is complete, including the flesh fill.
		ClientMutation.aggiornaAnteprima();
	}

	/** Le parti toccate come bitmask (bit p = parte p, base e strato sopra insieme). */
	private int partiCambiate(NativeImage finale) {
		// Any difference from `prima` sets the part's bit, including flesh added by `riempiBase`
		// and emptied overlays. Painting only the arm at index 2 gives 1 << 2 = 4.
		int parti = 0;
		for (int p = 0; p < 6; p++) {
			if (diversa(finale, BASE[p]) || diversa(finale, SOPRA[p])) parti |= 1 << p;
		}
		return parti;
	}

	/**
	 * Stops at the first differing pixel.
	 */
	private boolean diversa(NativeImage finale, int[] r) {
		for (int x = r[0]; x < r[2]; x++) {
			for (int y = r[1]; y < r[3]; y++) {
				if (finale.getPixelRGBA(x, y) != prima.getPixelRGBA(x, y)) return true;
			}
		}
		return false;
	}

	/**
	 * Takes (left, top, right, bottom), unlike `dentro`, which takes (x, y, width, height).
	 */
	private static boolean in(int[] r, int x, int y) {
		return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
	}

	/**
	 * True inside any base-layer rectangle; the eraser uses it to choose flesh over transparency.
	 */
	private static boolean base(int x, int y) {
		for (int[] r : BASE) if (in(r, x, y)) return true;
		return false;
	}

	/** Carne screziata, deterministica (stesso pixel, stesso colore). */
	private static int carne(int x, int y) {
		// Because y is halved, rows 2k and 2k+1 hash alike, so flesh comes in vertical pairs of
		// pixels.
		int h = (x * 73856093) ^ (y / 2 * 19349663);
		h ^= h >>> 13;
		h *= 1540483477;
		// `floorMod` keeps the index between 0 and 3 even when h is negative.
		return CARNE[Math.floorMod(h ^ (h >>> 15), CARNE.length)];
	}

	private static void riempiBase(NativeImage tela) {
		for (int[] r : BASE) {
			for (int x = r[0]; x < r[2]; x++) {
				for (int y = r[1]; y < r[3]; y++) {
					// Alpha below 128 counts as empty; the flesh colour is converted to ABGR
					// before it is written.
					if (tela.getPixelRGBA(x, y) >>> 24 < 128) tela.setPixelRGBA(x, y, abgr(carne(x, y)));
				}
			}
		}
	}

	/** La figura accanto alla tela: testa, busto, braccia e gambe. */
	private void componiFigura(int centro, int alto) {
		// The head is 12 pixels square. The body and arms start 1 pixel below it, the arms sit 7
		// pixels out from the body, and the legs start 18 pixels below the head.
		int t = 12;
		figura[0] = new int[] {centro - t / 2, alto, t, t};
		figura[1] = new int[] {centro - t / 2, alto + t + 1, t, 16};
		figura[2] = new int[] {centro - t / 2 - 7, alto + t + 1, 6, 16};
		figura[3] = new int[] {centro + t / 2 + 1, alto + t + 1, 6, 16};
		figura[4] = new int[] {centro - t / 2, alto + t + 18, 5, 16};
		figura[5] = new int[] {centro + 1, alto + t + 18, 5, 16};
	}

	/** Il quadratino “sopra”, all’angolo alto della sua parte. */
	private int[] pallino(int p) {
		int[] r = figura[p];
		// A 4x4 square whose left edge is 3 pixels in from the part's right edge and whose top is
		// 1 pixel above the part, so it juts past the corner.
		return new int[] {r[0] + r[2] - 3, r[1] - 1, 4, 4};
	}

	private void disegnaFigura(GuiGraphics gfx, int mouseX, int mouseY) {
		for (int p = 0; p < figura.length; p++) {
			int[] r = figura[p];
			// Warm fill when the part is kept, dark when it reverts to the original.
			CapellaStyle.rect(gfx, r[0], r[1], r[0] + r[2], r[1] + r[3],
				tieni[p] ? CapellaStyle.alpha(-3312728, 0.88f) : CapellaStyle.alpha(-14150616, 0.7f));
			if (dentro(r, mouseX, mouseY)) CapellaStyle.outline(gfx, r[0], r[1], r[0] + r[2], r[1] + r[3], -8887136);
			/* Il pallino “sopra”: riquadrato di scuro, se no sparisce sulla parte. */
			int[] d = pallino(p);
			CapellaStyle.rect(gfx, d[0] - 1, d[1] - 1, d[0] + d[2] + 1, d[1] + d[3] + 1, -15461336);
			CapellaStyle.rect(gfx, d[0], d[1], d[0] + d[2], d[1] + d[3], sopra[p] ? -2313116 : -14150596);
		}
		// Flushes the buffered fills before the hint text is drawn.
		gfx.flush();
		gfx.drawCenteredString(font, Component.translatable("reauthlust.mutation.keep_hint"),
			anteprimaX, telaY + 50, -8887136);
	}

	private static boolean dentro(int[] r, double x, double y) {
		return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
	}

	@Override
	public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		/* Niente sfocatura del vanilla. */
	}

	@Override
	public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		// Draw order: backdrop, title, canvas, figure, then the 3D model, whose feet sit 10 pixels
		// above the canvas bottom.
		CapellaStyle.backdrop(gfx, width, height);
		CapellaStyle.tail(gfx, telaX, telaX + font.width(title) + 40, 19, 0.85f);
		gfx.flush();
		gfx.drawString(font, title, telaX, 8, -2313116);
		disegnaTela(gfx, mouseX, mouseY);
		disegnaFigura(gfx, mouseX, mouseY);
		if (minecraft.player != null) {
			int piedi = telaY + 64 * zoom - 10;
			Anteprima.figura(gfx, anteprimaX, piedi, 45, mouseX, mouseY, minecraft.player);
		}

		// A 4x4 grid of 12-pixel swatches at a 13-pixel pitch; `mouseClicked` repeats the same
		// geometry for hit testing.
		for (int i = 0; i < TAVOLOZZA.length; i++) {
			int x = colonnaX + (i % 4) * 13;
			int y = telaY + (i / 4) * 13;
			gfx.fill(x, y, x + 12, y + 12, TAVOLOZZA[i]);
		}
		int y = telaY + 52 + 4;
		gfx.fill(colonnaX, y, colonnaX + 20, y + 14, 0xFF000000);
		gfx.fill(colonnaX + 1, y + 1, colonnaX + 19, y + 13, colore);
		gfx.drawString(font, Component.translatable("reauthlust.mutation.tool." + attrezzo.name().toLowerCase(Locale.ROOT)),
			colonnaX + 88, y + 3, -1778448);
		disegnaSelettore(gfx);
		// The recent colours run 18 pixels below the current swatch at a 14-pixel pitch, matching
		// `mouseClicked`.
		List<Integer> recenti = SkinRecenti.colori();
		for (int i = 0; i < recenti.size(); i++) {
			int x = colonnaX + i * 14;
			int yr = y + 18;
			gfx.fill(x, yr, x + 12, yr + 12, 0xFF000000);
			gfx.fill(x + 1, yr + 1, x + 11, yr + 11, recenti.get(i));
		}

		// Widgets are drawn last, over the custom drawing.
		super.render(gfx, mouseX, mouseY, partialTick);
	}

	/**
	 * Right of the palette, whose four columns span 52 pixels.
	 */
	private int selX() { return colonnaX + 56; }

	private void disegnaSelettore(GuiGraphics gfx) {
		int x0 = selX();
		int y0 = telaY;
		// Drawn in 2x2 cells, so 625 fills cover the square instead of 2500. Saturation grows left
		// to right and value falls top to bottom.
		for (int i = 0; i < SEL; i += 2) {
			for (int j = 0; j < SEL; j += 2) {
				int c = 0xFF000000 | Mth.hsvToRgb(tinta, i / (float) (SEL - 1), 1f - j / (float) (SEL - 1));
				gfx.fill(x0 + i, y0 + j, x0 + i + 2, y0 + j + 2, c);
			}
		}
		// One 1-pixel row per hue step of 1/50.
		for (int j = 0; j < SEL; j++) {
			gfx.fill(x0 + SEL + 3, y0 + j, x0 + SEL + 11, y0 + j + 1,
				0xFF000000 | Mth.hsvToRgb(j / (float) SEL, 1f, 1f));
		}
		/* Le mire, su quadrato e barra. */
		int mx = x0 + Math.round(saturazione * (SEL - 1));
		int my = y0 + Math.round((1f - luce) * (SEL - 1));
		gfx.fill(mx - 2, my, mx + 3, my + 1, 0xFFFFFFFF);
		gfx.fill(mx, my - 2, mx + 1, my + 3, 0xFFFFFFFF);
		int ty = y0 + Math.round(tinta * (SEL - 1));
		gfx.fill(x0 + SEL + 2, ty, x0 + SEL + 12, ty + 1, 0xFFFFFFFF);
	}

	/** Quadrato o barra: trascina il colore. */
	private boolean selettore(double mouseX, double mouseY, boolean inizio) {
		int x0 = selX();
		int y0 = telaY;
		boolean quadrato = mouseX >= x0 && mouseX < x0 + SEL && mouseY >= y0 && mouseY < y0 + SEL;
		// The bar's hit area is 10 pixels wide, starting 2 pixels right of the square.
		boolean barra = mouseX >= x0 + SEL + 2 && mouseX < x0 + SEL + 12 && mouseY >= y0 && mouseY < y0 + SEL;
		// Only a press can start a drag. While dragging, the pointer may leave the area and the
		// values are just clamped.
		if (inizio) trascina = quadrato ? 2 : barra ? 3 : trascina;
		if (trascina == 2) {
			saturazione = Mth.clamp((float) (mouseX - x0) / (SEL - 1), 0f, 1f);
			luce = 1f - Mth.clamp((float) (mouseY - y0) / (SEL - 1), 0f, 1f);
		} else if (trascina == 3) {
			// Hue is capped just below 1.
			tinta = Mth.clamp((float) (mouseY - y0) / (SEL - 1), 0f, 0.999f);
		} else {
			return false;
		}
		// Setting the text runs the hex responder, which sees the same colour and leaves the HSV
		// values alone.
		colore = 0xFF000000 | Mth.hsvToRgb(tinta, saturazione, luce);
		hex.setValue(esa(colore));
		return true;
	}

	private void daColore(int argb) {
		// Each value runs from 0 to 1; for example opaque pure red gives hue 0, saturation 1,
		// value 1.
		float[] hsv = Color.RGBtoHSB(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, null);
		tinta = hsv[0];
		saturazione = hsv[1];
		luce = hsv[2];
	}

	private void disegnaTela(GuiGraphics gfx, int mouseX, int mouseY) {
		for (int x = 0; x < 64; x += 4) {
			for (int y = 0; y < 64; y += 4) {
				// Checkerboard of 4x4-texel blocks that shows through transparent pixels.
				int c = (((x + y) / 4) % 2 == 0) ? 0xFF2A2A2A : 0xFF353535;
				gfx.fill(telaX + x * zoom, telaY + y * zoom, telaX + (x + 4) * zoom, telaY + (y + 4) * zoom, c);
			}
		}
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				int c = lavoro.getPixelRGBA(x, y);
				// Fully transparent pixels are skipped; partly transparent ones are drawn with
				// their alpha after ABGR-to-ARGB conversion.
				if (c >>> 24 == 0) continue;
				gfx.fill(telaX + x * zoom, telaY + y * zoom, telaX + (x + 1) * zoom, telaY + (y + 1) * zoom, argb(c));
			}
		}
		// A faint grid line every 8 texels, edges included, giving nine lines per axis.
		for (int i = 0; i <= 64; i += 8) {
			gfx.fill(telaX + i * zoom, telaY, telaX + i * zoom + 1, telaY + 64 * zoom, 0x30FFFFFF);
			gfx.fill(telaX, telaY + i * zoom, telaX + 64 * zoom, telaY + i * zoom + 1, 0x30FFFFFF);
		}
		int[] p = pixel(mouseX, mouseY);
		if (p != null) {
			int x = telaX + p[0] * zoom;
			int y = telaY + p[1] * zoom;
			gfx.fill(x, y, x + zoom, y + zoom, 0x60FFFFFF);
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int tasto) {
		// Every press resets the drag state before the hit tests.
		trascina = 0;
		if (pixel(mouseX, mouseY) != null) {
			trascina = 1;
			// One snapshot per press, so a single undo reverts the whole stroke, drags included.
			ricorda();
			dipingi(mouseX, mouseY, tasto);
			// Only left-click pencil use records the colour as recent.
			if (tasto == 0 && attrezzo == Attrezzo.MATITA) SkinRecenti.usaColore(colore);
			return true;
		}
		if (selettore(mouseX, mouseY, true)) return true;
		List<Integer> recenti = SkinRecenti.colori();
		int yr = telaY + 52 + 4 + 18;
		for (int i = 0; i < recenti.size(); i++) {
			int x = colonnaX + i * 14;
			if (mouseX >= x && mouseX < x + 12 && mouseY >= yr && mouseY < yr + 12) {
				scegli(recenti.get(i));
				return true;
			}
		}
		// The overlay dot is checked before the part itself because the dot overlaps the part's
		// corner.
		for (int p = 0; p < figura.length; p++) {
			if (dentro(pallino(p), mouseX, mouseY)) {
				sopra[p] = !sopra[p];
				componi();
				return true;
			}
			if (dentro(figura[p], mouseX, mouseY)) {
				tieni[p] = !tieni[p];
				componi();
				return true;
			}
		}
		for (int i = 0; i < TAVOLOZZA.length; i++) {
			int x = colonnaX + (i % 4) * 13;
			int y = telaY + (i / 4) * 13;
			if (mouseX >= x && mouseX < x + 12 && mouseY >= y && mouseY < y + 12) {
				scegli(TAVOLOZZA[i]);
				return true;
			}
		}
		// Widgets get the click only when none of the custom areas above took it.
		return super.mouseClicked(mouseX, mouseY, tasto);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int tasto, double dx, double dy) {
		if (trascina >= 2) {
			selettore(mouseX, mouseY, false);
			return true;
		}
		// Dragging off the canvas pauses the stroke; coming back resumes it without a new
		// snapshot.
		if (trascina == 1 && pixel(mouseX, mouseY) != null) {
			dipingi(mouseX, mouseY, tasto);
			return true;
		}
		return super.mouseDragged(mouseX, mouseY, tasto, dx, dy);
	}

	@Override
	public boolean keyPressed(int tasto, int scansione, int modificatori) {
		// Ctrl+Z undoes, except while typing in the hex field.
		if (tasto == org.lwjgl.glfw.GLFW.GLFW_KEY_Z && hasControlDown() && !hex.isFocused()) {
			indietro();
			return true;
		}
		return super.keyPressed(tasto, scansione, modificatori);
	}

	private void dipingi(double mouseX, double mouseY, int tasto) {
		int[] p = pixel(mouseX, mouseY);
		if (p == null) return;
		// Button 1 (right) always erases and button 2 (middle) always picks; the left button uses
		// the selected tool.
		Attrezzo usa = tasto == 1 ? Attrezzo.GOMMA : tasto == 2 ? Attrezzo.CONTAGOCCE : attrezzo;
		switch (usa) {
			case MATITA -> lavoro.setPixelRGBA(p[0], p[1], abgr(colore));
			// Erasing a base pixel restores flesh; elsewhere the pixel becomes transparent.
			case GOMMA -> lavoro.setPixelRGBA(p[0], p[1], base(p[0], p[1]) ? abgr(carne(p[0], p[1])) : 0);
			case CONTAGOCCE -> {
				int preso = lavoro.getPixelRGBA(p[0], p[1]);
				// Picking ignores fully transparent pixels, and it returns before `componi` and
				// before clearing `propria`, since nothing changed.
				if (preso >>> 24 == 0) return;
				scegli(argb(preso));
				return;
			}
		}
		// Any paint means the canvas is no longer just the own skin, so `fatto` will send a PNG.
		propria = false;
		componi();
	}

	private void scegli(int argb) {
		colore = argb | 0xFF000000;
		hex.setValue(esa(colore));
		daColore(colore);
	}

	private int[] pixel(double mouseX, double mouseY) {
		// `floor` maps a pointer 1 pixel left of the canvas to -1 and so to null; a plain int cast
		// would truncate it to 0.
		int x = (int) Math.floor((mouseX - telaX) / zoom);
		int y = (int) Math.floor((mouseY - telaY) / zoom);
		return x < 0 || y < 0 || x >= 64 || y >= 64 ? null : new int[] {x, y};
	}

	private void ricorda() {
		int[] foto = new int[64 * 64];
		// Row-major: index i is pixel (i % 64, i / 64).
		for (int i = 0; i < foto.length; i++) foto[i] = lavoro.getPixelRGBA(i % 64, i / 64);
		annulla.push(foto);
		while (annulla.size() > ANNULLA_MAX) annulla.removeLast();
	}

	private void indietro() {
		// Nothing happens on an empty stack. The popped snapshot is not kept, so there is no redo.
		if (annulla.isEmpty()) return;
		int[] foto = annulla.pop();
		for (int i = 0; i < foto.length; i++) lavoro.setPixelRGBA(i % 64, i / 64, foto[i]);
		// Undoing also clears `propria`, even after restoring the own skin.
		propria = false;
		componi();
	}

	private void importa() {
		String file;
		// The filter string and pointer buffer live on the stack only inside this block; the
		// dialog returns null on cancel.
		try (MemoryStack stack = MemoryStack.stackPush()) {
			PointerBuffer filtri = stack.mallocPointer(1);
			filtri.put(stack.UTF8("*.png"));
			filtri.flip();
			file = TinyFileDialogs.tinyfd_openFileDialog(
				Component.translatable("reauthlust.mutation.import").getString(), null, filtri, "PNG", false);
		}
		if (file == null) return;
		try {
			caricaPng(Files.readAllBytes(Path.of(file)));
		} catch (Exception rotta) {
			// Any read or decode failure is logged and shown to the player instead of escaping.
			LustMod.LOGGER.warn("La skin {} non si importa", file, rotta);
			avvisa("reauthlust.mutation.import_bad");
		}
	}

	/** Carica un PNG sulla tela; solo i 64x64 sono accettati. */
	void caricaPng(byte[] png) {
		try {
			// Anything still not 64x64 after `a64` is refused and closed.
			NativeImage letta = ClientMutation.a64(NativeImage.read(png));
			if (letta.getWidth() != 64 || letta.getHeight() != 64) {
				letta.close();
				avvisa("reauthlust.mutation.import_bad");
				return;
			}
			// Goes through `copiaSullaTela`, so an import can be undone.
			copiaSullaTela(letta);
			letta.close();
			propria = false;
		} catch (Exception rotta) {
			avvisa("reauthlust.mutation.import_bad");
		}
	}

	private void propria() {
		// The original skin is copied onto the canvas and closed; `propria` then makes `fatto`
		// send an empty PNG.
		NativeImage sua = ClientMutation.leggi(skinOriginale());
		copiaSullaTela(sua);
		sua.close();
		propria = true;
	}

	private void copiaSullaTela(NativeImage da) {
		// Snapshots first, so a full replace is undoable.
		ricorda();
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) lavoro.setPixelRGBA(x, y, da.getPixelRGBA(x, y));
		}
		componi();
	}

	private void skins() {
		// Must be set before `setScreen`, which calls `removed` on this screen.
		versoSkins = true;
		minecraft.setScreen(new SkinsScreen(this));
	}

	private void fatto() {
		// `finale` is the preview canvas; without it there is nothing to send.
		NativeImage finale = ClientMutation.tela();
		if (finale == null) { onClose(); return; }
		// Recomposes first, so the encoded image matches the current toggles.
		componi();
		byte[] png = new byte[0];
		// The changed-part mask is computed even when the own skin is sent.
		int parti = partiCambiate(finale);
		if (!propria) {
			try {
				png = finale.asByteArray();
			} catch (IOException rotta) {
				/* niente png da mandare: si rifiuta senza far chiudere il tavolo */
				LustMod.LOGGER.warn("La skin ridisegnata non si salva", rotta);
				return;
			}
			/* Oltre 32 KB la skin non si manda. */
			if (png.length > 32768) { avvisa("reauthlust.mutation.too_big"); return; }
			SkinRecenti.aggiungi(png);
		}
		// Sends a clone of the scales together with the PNG, which is empty for the own skin.
		LustNetwork.sendApplicaMutation(png, scale.clone(), parti);
		onClose();
	}

	private void avvisa(String chiave) {
		// The `true` flag shows the message above the hotbar instead of in chat.
		if (minecraft.player != null) minecraft.player.displayClientMessage(Component.translatable(chiave), true);
	}

	@Override
	public void removed() {
		/* Verso la galleria delle skin il tavolo poi torna: non si libera niente. */
		if (!versoSkins) {
			// Ends the preview and frees both images this screen holds.
			ClientMutation.fineAnteprima();
			prima.close();
			lavoro.close();
		}
		super.removed();
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the editor is open.
		return false;
	}

	/** Il cursore dello scale: scorre tra 0,6 e 1,6. */
	private final class Cursore extends AbstractSliderButton {
		/**
		 * Index into `scale`, also the one the label reads.
		 */
		private final int quale;
		private final String nome;

		Cursore(int x, int y, int w, int h, int quale, String nome) {
			// Maps 0.6–1.6 onto 0–1; for example a scale of 1.0 starts the slider at 0.4.
			super(x, y, w, h, Component.empty(), (scale[quale] - 0.6f) / 1.0f);
			this.quale = quale;
			this.nome = nome;
			// Sets the label at once instead of waiting for the first change.
			updateMessage();
		}

		@Override
		protected void updateMessage() {
			// `Locale.ROOT` keeps the decimal point regardless of system locale.
			setMessage(Component.translatable("reauthlust.mutation.scale." + nome,
				String.format(Locale.ROOT, "%.2f", scale[quale])));
		}

		@Override
		public void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
			CapellaStyle.slider(gfx, this, value, isHoveredOrFocused());
		}

		@Override
		protected void applyValue() {
			// Writes straight into the screen's scale array; a slider value of 0.4 gives 0.6 + 0.4
			// × 1.0 = 1.0.
			scale[quale] = (float) Mth.lerp(value, 0.6f, 1.6f);
		}
	}

	/* ARGB da/per ABGR: i pixel delle NativeImage sono ABGR, la tavolozza no. */

	private static int argb(int abgr) {
		// Swaps bytes 0 and 2 and keeps alpha and green: 0xFF112233 becomes 0xFF332211. The mask
		// after the signed shift drops sign bits.
		return (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
	}

	private static int abgr(int argb) {
		// The swap is its own inverse, so one routine serves both directions.
		return argb(argb);
	}

	private static String esa(int argb) {
		// Drops alpha and prints six uppercase digits: 0xFF332211 gives "#332211".
		return String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
	}
}
