package com.alvevo.lust.client;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.LustNetwork;
import com.alvevo.lust.RemagicGate;
import com.alvevo.lust.ShapeScale;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.AABB;

/**
 * Il compositore della trasfigurazione: la griglia delle forme, una barra
 * di ricerca e, nella colonna di destra, la figura a sei zone. Clic
 * sinistro su una zona la accende o la spegne, clic destro la apre alla
 * scelta: un clic su una forma nella griglia ne estrae il pezzo per quella
 * zona, cosi' piu' animali diversi stanno nella stessa figura.
 */
public final class ShapeChooserScreen extends Screen {

    /** I filtri delle categorie: il quarto tiene quello che non e' ostile
     *  ne' passivo. */
    private enum Filter { ALL, HOSTILE, PASSIVE, OTHER }

    /** Le categorie contate come passive. */
    private static final Set<MobCategory> PASSIVE_CATEGORIES = EnumSet.of(
            MobCategory.CREATURE, MobCategory.AMBIENT, MobCategory.WATER_CREATURE,
            MobCategory.WATER_AMBIENT, MobCategory.UNDERGROUND_WATER_CREATURE,
            MobCategory.AXOLOTLS);
    /** I tipi che creano un LivingEntity, calcolati la prima volta che c'e'
     *  un mondo e tenuti per il resto della sessione. */
    private static List<EntityType<?>> wearable;
    private static final int CELL_W = 56;
    private static final int CELL_H = 70;
    private static final int GAP = 6;
    private static final int RIGHT_COLUMN_W = 100;

    /** L'ultimo moltiplicatore scelto, riproposto alla prossima apertura. */
    private static float lastMultiplier = 1.0F;

    /** Le zone accese, tenute tra un'apertura e l'altra. */
    private static final Set<VoxelBodyPart> lastParts = EnumSet.allOf(VoxelBodyPart.class);

    private final Map<EntityType<?>, LivingEntity> preview = new HashMap<>();
    private final Set<EntityType<?>> broken = new HashSet<>();
    private final Map<VoxelBodyPart, int[]> partRects = new EnumMap<>(VoxelBodyPart.class);
    private final LivingEntity guardato;

    /** I pezzi piazzati su ciascuna zona, tenuti tra un'apertura e l'altra. */
    private static final Map<VoxelBodyPart, Pick> lastPicks = new EnumMap<>(VoxelBodyPart.class);

    /** Un pezzo di animale da piazzare su una zona: la forma, la parte da cui
     *  viene e la variante dell'aspetto. */
    private record Pick(EntityType<?> type, String from, String variant) {}

    /** La zona a cui accoppiare la prossima forma scelta, se il click destro
     *  ne ha scelta una. */
    private VoxelBodyPart pickingFor;

    /** Il campo di ricerca. */
    private EditBox search;

    private boolean coda;

    /** Il marcatore fisso in testa alla griglia. */
    private static final Object NONE = new Object();

    /** Il filtro attivo. */
    private Filter filter = Filter.ALL;

    /** L'elenco mostrato, gia' filtrato. */
    private List<Object> shown = List.of();
    /** Le figurine dei giocatori nelle celle. */
    private final Map<UUID, LivingEntity> sosia = new HashMap<>();

    private int scrollPx;
    private int gridTop;
    private int gridBottom;
    private int gridX;
    private int columns = 1;
    private int rightColumnX;

    private ShapeChooserScreen() {
        super(Component.translatable("reauthlust.shape_chooser.title"));
        // Il vivente puntato all'apertura, da cui prendere la variante.
        Entity bersaglio = Minecraft.getInstance().crosshairPickEntity;
        // Taken when the screen is built, so later picks use the entity aimed at on opening.
        this.guardato = bersaglio instanceof LivingEntity l ? l : null;
    }

    /** Apre lo schermo, ricordando il moltiplicatore attuale per lo slider. */
    public static void open(float multiplier) {
        // Static, so the slider starts from this value on the next opening too.
        lastMultiplier = multiplier;
        Minecraft.getInstance().setScreen(new ShapeChooserScreen());
    }

    @Override
    protected void init() {
        int searchW = 200;
        // Il testo cercato resta quando la schermata torna (dopo il "No" su un giocatore).
        String cercato = this.search == null ? "" : this.search.getValue();
        this.search = CapellaStyle.field(this.font, this.width / 2 - searchW / 2, 24, searchW, 16,
                Component.translatable("reauthlust.shape_chooser.search"));
        this.search.setHint(Component.translatable("reauthlust.shape_chooser.search"));
        this.search.setValue(cercato);
        this.search.setResponder(text -> this.refresh());
        this.addRenderableWidget(search);
        this.setInitialFocus(search);

        int bw = 60, bh = 18, bGap = 6;
        // Five buttons of 60 with four gaps of 6 make a 324 px row, centred on the screen.
        int totalB = bw * 5 + bGap * 4;
        int bx = this.width / 2 - totalB / 2;
        int by = 46;
        this.addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.shape_chooser.filter.all"), b -> this.setFilter(Filter.ALL),
                bx, by, bw, bh, () -> this.filter == Filter.ALL));
        this.addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.shape_chooser.filter.hostile"), b -> this.setFilter(Filter.HOSTILE),
                bx + (bw + bGap), by, bw, bh, () -> this.filter == Filter.HOSTILE));
        this.addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.shape_chooser.filter.passive"), b -> this.setFilter(Filter.PASSIVE),
                bx + 2 * (bw + bGap), by, bw, bh, () -> this.filter == Filter.PASSIVE));
        this.addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.shape_chooser.filter.other"), b -> this.setFilter(Filter.OTHER),
                bx + 3 * (bw + bGap), by, bw, bh, () -> this.filter == Filter.OTHER));
        this.addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.shape_chooser.none"), b -> this.choose(null),
                bx + 4 * (bw + bGap), by, bw, bh));

        this.gridTop = by + bh + 8;
        this.gridBottom = this.height - 8;
        this.rightColumnX = this.width - RIGHT_COLUMN_W - 8;

        int gridAreaW = Math.max(CELL_W, rightColumnX - 16);
        // Example: width 480 gives rightColumnX 372, area 356 and 356 / 62 = 5 columns. gridX =
        // (372 - 304) / 2 = 34 centres them left of the figure column.
        this.columns = Math.max(1, gridAreaW / (CELL_W + GAP));
        this.gridX = (rightColumnX - (columns * (CELL_W + GAP) - GAP)) / 2;

        this.addRenderableWidget(new ScaleSlider(this.rightColumnX, this.gridBottom - 20, RIGHT_COLUMN_W, 20, lastMultiplier));

        Minecraft mc = Minecraft.getInstance();
        // Read again on each init, so the toggle matches the current state after a resize.
        this.coda = mc.player != null && ClientCoda.attiva(mc.player.getUUID());
        this.addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.shape_chooser.coda"), b -> {
            this.coda = !this.coda;
            LustNetwork.sendCodaScelta(this.coda);
        }, rightColumnX, gridBottom - 20 - 8 - 20, RIGHT_COLUMN_W, 20, () -> this.coda));

        // Space above the slider (20), a gap (8), the tail button (20) and another gap (8).
        int sopraCoda = gridBottom - 20 - 8 - 20 - 8;
        if (RemagicGate.presente()) {
            this.addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.gate.button"),
                    b -> Minecraft.getInstance().setScreen(new GateScreen(this)), rightColumnX, sopraCoda - 20, RIGHT_COLUMN_W, 20));
            // The gate button takes 20 px plus an 8 px gap, so the figure is laid out above it.
            sopraCoda -= 28;
        }

        layoutFigure(gridTop, sopraCoda);
        this.refresh();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Invio nel campo di ricerca sceglie un giocatore per nome.
        if (this.search.isFocused() && (keyCode == 257 || keyCode == 335)) {
            String scritto = this.search.getValue().trim();
            // solo se ha la forma di un nome da giocatore.
            if (scritto.matches("[A-Za-z0-9_]{3,16}")) {
                Minecraft mc = Minecraft.getInstance();
                mc.setScreen(CapellaStyle.confirm(si -> {
                    if (si) {
                        LustNetwork.sendChoosePlayer(scritto);
                        mc.setScreen(null);
                    } else {
                        // Cancelling returns to this same instance, so filter and search are
                        // kept; init refreshes the grid, and the scroll starts from the top.
                        mc.setScreen(this);
                    }
                }, Component.translatable("reauthlust.shape_chooser.player_confirm", scritto)));
            }
            // Enter is consumed even when the text is not a valid name.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Piazza le sei zone nel riquadro della figura: testa, tronco, braccia
     *  e gambe, come sulla sagoma di un umanoide. */
    private void layoutFigure(int top, int bottom) {
        this.partRects.clear();
        // At least 60 px tall even when the space above the buttons is smaller.
        int h = Math.max(60, bottom - top);
        int w = 100;
        int centerX = this.rightColumnX + w / 2;
        // Head 22%, torso 40%, legs take the rest so rounding leaves no gap. Example: h 200 gives
        // 44, 80 and 76.
        int headH = h * 22 / 100;
        int headW = w * 30 / 100;
        int torsoH = h * 40 / 100;
        int torsoW = w * 36 / 100;
        int legH = h - headH - torsoH;
        int armW = w * 16 / 100;
        int legGap = 4;
        // With w 100 the torso is 36 wide, so each leg is (36 - 4) / 2 = 16 wide.
        int legW = (torsoW - legGap) / 2;

        int headY = top;
        int torsoY = headY + headH;
        int legY = torsoY + torsoH;

        this.partRects.put(VoxelBodyPart.HEAD,      new int[] {centerX - headW / 2, headY, headW, headH});
        this.partRects.put(VoxelBodyPart.BODY,      new int[] {centerX - torsoW / 2, torsoY, torsoW, torsoH});
        // The arms sit 2 px outside the torso: 18 + 16 + 2 = 36 px from the centre, within the 100
        // px column.
        this.partRects.put(VoxelBodyPart.RIGHT_ARM, new int[] {centerX - torsoW / 2 - armW - 2, torsoY, armW, torsoH});
        this.partRects.put(VoxelBodyPart.LEFT_ARM,  new int[] {centerX + torsoW / 2 + 2,        torsoY, armW, torsoH});
        this.partRects.put(VoxelBodyPart.RIGHT_LEG, new int[] {centerX - legGap / 2 - legW,     legY,   legW, legH});
        this.partRects.put(VoxelBodyPart.LEFT_LEG,  new int[] {centerX + legGap / 2,            legY,   legW, legH});
    }

    private void setFilter(Filter chosen) {
        this.filter = chosen;
        this.refresh();
    }

    /** Ricostruisce l'elenco mostrato da filtro e ricerca. */
    private void refresh() {
        // search is still null before init; both sides are lowercased with Locale.ROOT so matching
        // ignores the user's locale.
        String needle = this.search == null ? "" : this.search.getValue().trim().toLowerCase(java.util.Locale.ROOT);
        List<Object> tutti = new ArrayList<>();
        tutti.add(NONE);
        // I giocatori stanno tra le forme solo sotto "tutti".
        net.minecraft.client.multiplayer.ClientPacketListener connessione = Minecraft.getInstance().getConnection();
        if (connessione != null && this.filter == Filter.ALL) {
            UUID io = Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.getUUID();
            // Leaves out the local player; when there is none, io is null and nobody is left out.
            connessione.getOnlinePlayers().stream()
                    .filter(info -> !info.getProfile().getId().equals(io))
                    .filter(info -> info.getProfile().getName().toLowerCase(java.util.Locale.ROOT).contains(needle))
                    .sorted(java.util.Comparator.comparing(info -> info.getProfile().getName().toLowerCase(java.util.Locale.ROOT)))
                    .forEach(tutti::add);
        }
        wearableTypes().stream()
                .filter(t -> this.filter == Filter.ALL || categoryOf(t) == this.filter)
                .filter(t -> matchesSearch(t, needle))
                .forEach(tutti::add);
        this.shown = tutti;
        // The list may have shrunk, so scrolling restarts from the top.
        this.scrollPx = 0;
    }

    private static Filter categoryOf(EntityType<?> type) {
        MobCategory category = type.getCategory();
        if (category == MobCategory.MONSTER) return Filter.HOSTILE;
        if (PASSIVE_CATEGORIES.contains(category)) return Filter.PASSIVE;
        return Filter.OTHER;
    }

    private static boolean matchesSearch(EntityType<?> type, String needle) {
        if (needle.isEmpty()) return true;
        if (type.getDescription().getString().toLowerCase(java.util.Locale.ROOT).contains(needle)) return true;
        // The registry key is matched too, so a namespace such as "minecraft" finds every type in
        // it.
        return EntityType.getKey(type).toString().contains(needle);
    }

    /** Tutti i tipi registrati, tranne giocatore e armor stand, che creano
     *  un LivingEntity. */
    private static List<EntityType<?>> wearableTypes() {
        // Cached across openings only once it has been filled from a world. The empty list
        // returned without a world is not cached, so the next call tries again.
        if (wearable != null) return wearable;
        // fuori da un mondo non si guarda nulla: la prossima volta si riprova.
        net.minecraft.world.level.Level level = Minecraft.getInstance().level;
        if (level == null) return List.of();
        List<EntityType<?>> found = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (type == EntityType.PLAYER || type == EntityType.ARMOR_STAND) continue;
            try {
                // Each type is created once in the current world only to test that it yields a
                // LivingEntity; the instance is then dropped.
                if (type.create(level) instanceof LivingEntity) found.add(type);
            } catch (Throwable nonSiCrea) {
                // un tipo che non si crea resta fuori.
            }
        }
        // Sorted by registry key so the grid order does not depend on registry order.
        found.sort(java.util.Comparator.comparing(t -> EntityType.getKey(t).toString()));
        wearable = List.copyOf(found);
        return wearable;
    }

    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // lo sfondo del gioco resta fuori: qui si disegna tutto.
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        CapellaStyle.backdrop(gfx, this.width, this.height);
        CapellaStyle.tail(gfx, this.width / 2.0f - 90, this.width / 2.0f + 90, 19, 0.85f);
        gfx.flush();

        gfx.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFDCB464);

        // La griglia delle forme, ritagliata alla sua area.
        gfx.enableScissor(0, this.gridTop, this.width, this.gridBottom);
        for (int i = 0; i < this.shown.size(); i++) {
            int row = i / this.columns, col = i % this.columns;
            int cellX = this.gridX + col * (CELL_W + GAP);
            int cellY = this.gridTop + row * (CELL_H + GAP) - this.scrollPx;
            // Cells wholly outside the grid are skipped; the scissor clips those only partly
            // inside.
            if (cellY + CELL_H < this.gridTop || cellY > this.gridBottom) continue;
            renderCell(gfx, this.shown.get(i), cellX, cellY, mouseX, mouseY);
        }
        gfx.disableScissor();

        renderFigure(gfx, mouseX, mouseY);

        super.render(gfx, mouseX, mouseY, partialTick);
    }

    /** La figura a sei zone: ogni riquadro col suo contorno, poi il pezzo
     *  scelto per ciascuna zona. */
    private void renderFigure(GuiGraphics gfx, int mouseX, int mouseY) {
        for (Map.Entry<VoxelBodyPart, int[]> entry : this.partRects.entrySet()) {
            int[] r = entry.getValue();
            boolean on = lastParts.contains(entry.getKey());
            boolean hovered = mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
            CapellaStyle.gradient(gfx, r[0], r[1], r[0] + r[2], r[1] + r[3],
                    on ? CapellaStyle.alpha(0xFF8E24C8, 0.75f) : CapellaStyle.alpha(0xFF281428, 0.60f),
                    on ? CapellaStyle.alpha(0xFFCD73A8, 0.60f) : CapellaStyle.alpha(0xFF141428, 0.60f));
            CapellaStyle.outline(gfx, r[0], r[1], r[0] + r[2], r[1] + r[3],
                entry.getKey() == this.pickingFor ? 0xFFDCB464
                    : hovered ? 0xFF7864A0
                    : on ? CapellaStyle.alpha(0xFFDCB464, 0.7f) : CapellaStyle.alpha(0xFF645078, 0.6f));
        }
        gfx.flush();
        // Il pezzo di ogni zona si disegna dopo le cornici, ritagliato al suo riquadro.
        for (Map.Entry<VoxelBodyPart, Pick> entry : lastPicks.entrySet()) {
            int[] r = this.partRects.get(entry.getKey());
            // Zones whose shape is marked broken are skipped every frame rather than retried.
            if (r == null || this.broken.contains(entry.getValue().type())) continue;
            LivingEntity standIn = this.preview.computeIfAbsent(entry.getValue().type(), this::makeStandIn);
            if (standIn == null) continue;
            // The cell scale is adjusted to the smaller side of the zone against a 48 px
            // reference. Example: previewScale 20 on a 16x80 zone gives 20 * 16 / 48 = 6. The
            // floor of 1 keeps tiny zones drawable.
            int scale = Math.max(1, previewScale(standIn) * Math.min(r[2], r[3]) / 48);
            gfx.enableScissor(r[0], r[1], r[0] + r[2], r[1] + r[3]);
            try {
                Anteprima.figura(gfx, r[0] + r[2] / 2, r[1] + r[3] - 2, scale, mouseX, mouseY, standIn);
            } catch (Throwable brokenRenderer) {
                // A renderer that throws once is marked broken so it is not tried again each
                // frame.
                this.broken.add(entry.getValue().type());
            } finally {
                // Clipping is turned off even after a failure, or it would stay on for the rest of
                // the frame.
                gfx.disableScissor();
            }
        }
        if (this.pickingFor != null) {
            gfx.drawCenteredString(this.font, Component.translatable("reauthlust.chimera.picking",
                    Component.translatable("reauthlust.part." + this.pickingFor.name().toLowerCase(Locale.ROOT))), this.width / 2, 20, 0xFFDCB464);
        }
        // Al passaggio del mouse, da dove viene il pezzo indossato.
        VoxelBodyPart sopra = partAt(mouseX, mouseY);
        Pick sua = sopra == null ? null : lastPicks.get(sopra);
        if (sua != null) {
            // An empty source means the zone itself, so the tooltip shows the zone's own name.
            String da = sua.from().isEmpty() ? sopra.name() : sua.from();
            gfx.renderTooltip(this.font, java.util.List.of(sua.type().getDescription(),
                    Component.translatable("reauthlust.chimera.from",
                            da.toLowerCase(java.util.Locale.ROOT)),
                    Component.translatable("reauthlust.chimera.hint")),
                    java.util.Optional.empty(), mouseX, mouseY);
        }
    }

    /** Da dove una forma puo' dare il pezzo per una zona: la zona stessa
     *  (stringa vuota) se ce l'ha, poi le altre zone e, se ha uno
     *  scheletro, le ossa extra. */
    private List<String> sourcesOf(EntityType<?> type, VoxelBodyPart target) {
        List<String> out = new ArrayList<>();
        LivingEntity standIn = this.preview.computeIfAbsent(type, this::makeStandIn);
        ChimeraRig.Rig rig = standIn == null ? null : ChimeraRig.of(standIn);
        if (rig == null) {
            Set<VoxelBodyPart> zone = standIn == null ? Set.of() : UniversalParts.zonesOf(standIn);
            // The zone itself goes first, so a fresh pick takes the piece from its own zone when
            // the shape has one.
            if (zone.contains(target)) out.add(""); // la zona stessa
            for (VoxelBodyPart part : zone) {
                if (part != target) out.add(part.name().toLowerCase(Locale.ROOT));
            }
            return out;
        }
        if (rig.slots().containsKey(target)) out.add(""); // la zona stessa
        for (VoxelBodyPart part : rig.slots().keySet()) {
            if (part != target) out.add(part.name().toLowerCase(Locale.ROOT));
        }
        for (ChimeraRig.Bone extra : rig.extras()) out.add(extra.name());
        return out;
    }

    /** Mette (o toglie) il pezzo su una zona, avvisando il server e
     *  accendendo la zona se era spenta. */
    private void setPick(VoxelBodyPart part, Pick pick) {
        if (pick == null) {
            lastPicks.remove(part);
            // Empty strings tell the server the zone has no piece.
            LustNetwork.sendChoosePick(part, "", "", "");
            return;
        }
        lastPicks.put(part, pick);
        LustNetwork.sendChoosePick(part, EntityType.getKey(pick.type()).toString(),
                pick.from(), pick.variant());
        // Placing a piece also switches its zone on, sending the new mask.
        if (!lastParts.contains(part)) this.togglePart(part);
    }

    private void renderCell(GuiGraphics gfx, Object voce, int x, int y, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + CELL_W && mouseY >= y && mouseY < y + CELL_H;
        CapellaStyle.box(gfx, x, y, x + CELL_W, y + CELL_H, hovered, voce instanceof PlayerInfo);
        gfx.flush();

        if (voce == NONE) {
            gfx.drawCenteredString(this.font, "\u2205", x + CELL_W / 2, y + CELL_H / 2 - 12, 0xFFDCB464);
            gfx.drawCenteredString(this.font, Component.translatable("reauthlust.shape_chooser.none"), x + CELL_W / 2, y + CELL_H - 10, 0xFFE4DCF0);
            return;
        }

        // I giocatori hanno una cella a parte, con la loro figura.
        if (voce instanceof PlayerInfo info) {
            renderPlayerCell(gfx, info, x, y, mouseX, mouseY);
            return;
        }
        EntityType<?> type = (EntityType<?>) voce;
        if (!this.broken.contains(type)) {
            LivingEntity standIn = this.preview.computeIfAbsent(type, this::makeStandIn);
            if (standIn != null) {
                try {
                    int scale = previewScale(standIn);
                    // ritagliata alla cella.
                    gfx.enableScissor(x, y, x + CELL_W, y + CELL_H);
                    try {
                        Anteprima.figura(gfx, x + CELL_W / 2, y + CELL_H - 20, scale, mouseX, mouseY, standIn);
                    } finally {
                        gfx.disableScissor();
                    }
                } catch (Throwable brokenRenderer) {
                    this.broken.add(type);
                    this.preview.remove(type);
                    LustMod.LOGGER.warn("La griglia della trasfigurazione non disegna {} - il suo renderer ha rifiutato il sostituto, restera' solo il nome", EntityType.getKey(type), brokenRenderer);
                }
            }
        }
        gfx.drawCenteredString(this.font, this.font.plainSubstrByWidth(type.getDescription().getString(), CELL_W - 2), x + CELL_W / 2, y + CELL_H - 10, 0xFFE4DCF0);
    }

    private void renderPlayerCell(GuiGraphics gfx, PlayerInfo info, int x, int y, int mouseX, int mouseY) {
        if (this.minecraft.level != null) {
            LivingEntity figura = this.sosia.computeIfAbsent(info.getProfile().getId(),
                    id -> new net.minecraft.client.player.RemotePlayer(this.minecraft.level, info.getProfile()));
            Anteprima.figura(gfx, x + CELL_W / 2, y + CELL_H - 20, previewScale(figura), mouseX, mouseY, figura);
        }
        gfx.drawCenteredString(this.font, this.font.plainSubstrByWidth(info.getProfile().getName(), CELL_W), x + CELL_W / 2, y + CELL_H - 10, 0xFFDCB464);
    }

    /** Crea la figurina di una forma da disegnare a schermo, sempre
     *  visibile; se non si crea, il tipo finisce tra i rotti. */
    private LivingEntity makeStandIn(EntityType<?> type) {
        net.minecraft.world.level.Level level = this.minecraft.level;
        if (level == null) return null;
        try {
            Entity made = type.create(level);
            if (made instanceof LivingEntity living) {
                // Forced visible so shapes that start invisible still show in the preview.
                living.setInvisible(false);
                return living;
            }
        } catch (Throwable nope) {
            // nessun corpo da posare: la forma resta solo un nome.
        }
        // Reached when creation threw or gave something not living; the type then shows only its
        // name.
        this.broken.add(type);
        return null;
    }

    /** Quanto ingrandire un corpo a schermo: 48 diviso per la sua misura
     *  maggiore, tra 1 e 45. */
    static int previewScale(LivingEntity living) {
        AABB culling = living.getBoundingBoxForCulling();
        float size = (float) Math.max(Math.max(living.getBbHeight(), living.getBbWidth()),
                Math.max(culling.getYsize(), Math.max(culling.getXsize(), culling.getZsize())));
        // The culling box can be non-finite or very large; then only the hitbox counts.
        if (!Float.isFinite(size) || size > 256.0F) size = Math.max(living.getBbHeight(), living.getBbWidth());
        // The floor keeps the division in previewScale finite and caps how far a tiny body is
        // enlarged.
        size = Math.max(size, 0.25F);
        // Example: a 1.8 tall body gives 48 / 1.8 = 26.6, so 26. A 0.25 body would give 192 and is
        // held to 45, and a 50 tall one gives 0.96 and is raised to 1.
        return (int) Mth.clamp(48.0F / size, 1.0F, 45.0F);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so buttons win over the figure and the grid.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        VoxelBodyPart part = partAt(mouseX, mouseY);

        // Il click destro sceglie la zona a cui accoppiare la prossima
        // forma, o la libera se era gia' quella scelta.
        if (button == 1) {
            // Right click outside the figure cancels the pending zone; on the pending zone itself
            // it clears its piece.
            if (part == null) {
                this.pickingFor = null;
            } else if (part == this.pickingFor) {
                this.setPick(part, null);
                this.pickingFor = null;
            } else {
                this.pickingFor = part;
            }
            return true;
        }
        if (button != 0) return false;

        // Il click sinistro sulla figura accende e spegne la zona.
        if (part != null) {
            // A left click on the figure cancels any pending pick before toggling the zone.
            this.pickingFor = null;
            this.togglePart(part);
            return true;
        }

        int index = this.cellIndexAt(mouseX, mouseY);
        if (index < 0 || index >= this.shown.size()) return false;

        if (this.pickingFor != null) {
            // While a zone is waiting, a click on the "none" cell or a player is swallowed and
            // does nothing.
            if (!(this.shown.get(index) instanceof EntityType<?> type)) return true;
            List<String> da = this.sourcesOf(type, this.pickingFor);
            if (da.isEmpty()) {
                if (this.minecraft.player != null) {
                    this.minecraft.player.displayClientMessage(Component.translatable(
                            "reauthlust.chimera.no_parts", type.getDescription()), true);
                }
                return true;
            }
            // La variante viene dall'entita' puntata, se e' della stessa forma.
            String variante = this.guardato != null && this.guardato.getType() == type
                    ? Varianti.di(this.guardato) : "";
            // Takes the first source, which is the zone itself when the shape has it.
            this.setPick(this.pickingFor, new Pick(type, da.get(0), variante));
            this.pickingFor = null;
            return true;
        }

        if (this.shown.get(index) == NONE) {
            LustNetwork.sendChooseNone();
            this.onClose();
        } else if (this.shown.get(index) instanceof PlayerInfo info) {
            LustNetwork.sendChoosePlayer(info.getProfile().getName());
            this.onClose();
        } else {
            this.choose((EntityType<?>) this.shown.get(index));
        }
        return true;
    }

    /** La zona della figura sotto il mouse, se c'e'. */
    private VoxelBodyPart partAt(double mouseX, double mouseY) {
        for (Map.Entry<VoxelBodyPart, int[]> entry : this.partRects.entrySet()) {
            int[] r = entry.getValue();
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) return entry.getKey();
        }
        return null;
    }

    /** Accende e spegne una zona, e manda al server la maschera intera
     *  delle zone accese. */
    private void togglePart(VoxelBodyPart part) {
        // remove returns false when the zone was off, so this one call both switches it off and
        // switches it on.
        if (!lastParts.remove(part)) {
            lastParts.add(part);
        }
        int mask = 0;
        // One bit per zone ordinal, so a zone with ordinal 3 sets bit 3 (value 8). Reordering
        // VoxelBodyPart changes what every mask means on the receiving side.
        for (VoxelBodyPart p : lastParts) mask |= 1 << p.ordinal();
        LustNetwork.sendChooseParts(mask);
    }

    private int cellIndexAt(double mouseX, double mouseY) {
        if (mouseY < this.gridTop || mouseY > this.gridBottom) return -1;
        int localX = (int)mouseX - this.gridX;
        int localY = (int)mouseY - this.gridTop + this.scrollPx;
        if (localX < 0 || localY < 0) return -1;
        int col = localX / (CELL_W + GAP);
        // Clicks in the gap between columns, or right of the last column, hit no cell.
        if (col >= this.columns || localX % (CELL_W + GAP) > CELL_W) return -1;
        int row = localY / (CELL_H + GAP);
        if (localY % (CELL_H + GAP) > CELL_H) return -1;
        // The index can run past the end of the list in the last row, so the caller checks it
        // against shown.size().
        return row * this.columns + col;
    }

    private void choose(EntityType<?> type) {
        // The "none" button passes null, which sends no bones.
        LustNetwork.sendChooseShape(type, type == null ? 0 : this.ossaDi(type));
        this.onClose();
    }

    /** Le ossa che una scelta porta con se': quelle delle zone che la
     *  forma ha da offrire, e nient'altro. */
    private int ossaDi(EntityType<?> type) {
        LivingEntity standIn = this.preview.computeIfAbsent(type, this::makeStandIn);
        ChimeraRig.Rig rig = standIn == null ? null : ChimeraRig.of(standIn);
        Set<VoxelBodyPart> ha = rig != null ? rig.slots().keySet()
                : standIn == null ? Set.of() : UniversalParts.zonesOf(standIn);
        int ossa = 0;
        // Same bit layout as the zone mask in togglePart: one bit per ordinal of each zone the
        // shape can offer.
        for (VoxelBodyPart parte : ha) ossa |= 1 << parte.ordinal();
        return ossa;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Su una zona con un pezzo la rotella cambia la parte d'origine.
        VoxelBodyPart part = partAt(mouseX, mouseY);
        Pick pick = part == null ? null : lastPicks.get(part);
        if (pick != null) {
            List<String> da = this.sourcesOf(pick.type(), part);
            if (!da.isEmpty()) {
                // indexOf gives -1 when the stored source is no longer offered, so the cycle
                // restarts from the first entry.
                int i = Math.max(0, da.indexOf(pick.from()));
                // Wheel down steps to the next source and wheel up to the previous one, wrapping.
                // floorMod keeps the result non-negative: at index 0, wheel up lands on the last
                // entry.
                i = Math.floorMod(i + (delta < 0 ? 1 : -1), da.size());
                this.setPick(part, new Pick(pick.type(), da.get(i), pick.variant()));
            }
            return true;
        }
        // Rounds up: 13 entries in 4 columns make 4 rows.
        int rows = (this.shown.size() + this.columns - 1) / this.columns;
        // The last row has no gap below it.
        int contentHeight = rows == 0 ? 0 : rows * (CELL_H + GAP) - GAP;
        int maxScroll = Math.max(0, contentHeight - (this.gridBottom - this.gridTop));
        // Each wheel notch scrolls 18 px, kept between 0 and the point where the last row reaches
        // the bottom of the grid.
        this.scrollPx = (int)Math.max(0, Math.min(maxScroll, this.scrollPx - delta * 18));
        return true;
    }

    @Override
    public void removed() {
        this.preview.clear();
        this.broken.clear();
        this.sosia.clear();
        super.removed();
    }

    /** Lo slider del moltiplicatore, disegnato da CapellaStyle. */
    private static final class ScaleSlider extends AbstractSliderButton {
        ScaleSlider(int x, int y, int w, int h, float multiplier) {
            super(x, y, w, h, Component.empty(), toProgress(multiplier));
            // Sets the label before the first frame, since the constructor does not.
            this.updateMessage();
        }

        private static double toProgress(float multiplier) {
            float clamped = ShapeScale.clampMultiplier(multiplier);
            // Maps a multiplier in 0.25..3.0 onto the slider's 0..1, the inverse of multiplier()
            // below, so the two ranges must change together. Example: 1.0 gives 0.75 / 2.75, about
            // 0.273.
            return (clamped - 0.25F) / 2.75F;
        }

        private float multiplier() {
            // Example: slider value 0.5 gives 0.25 + 0.5 * 2.75 = 1.625.
            return (float) Mth.lerp(this.value, 0.25, 3.0);
        }

        /** Il moltiplicatore con due decimali. */
        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("reauthlust.shape_chooser.scale",
                    String.format(java.util.Locale.ROOT, "%.2f", multiplier())));
        }

        @Override
        public void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            CapellaStyle.slider(gfx, this, this.value, this.isHoveredOrFocused());
        }

        /** Ricordato per la prossima apertura e mandato subito al server. */
        @Override
        protected void applyValue() {
            lastMultiplier = multiplier();
            // Runs on every change of the slider value, so each change is sent.
            LustNetwork.sendChooseScale(lastMultiplier);
        }
    }
}
