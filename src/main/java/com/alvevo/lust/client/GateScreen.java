/*
 * A client screen for editing one entity's Gate settings, with the target entity id held in chi.
 * On init it asks the server for that target's values, and ricevi copies the reply into the
 * screen's fields and rebuilds the widgets. Until a reply with ok() arrives, only the back button
 * and the row of targets are built. The sliders and toggle buttons write straight into stato,
 * flusso, assorbe, affinita and tratti, and nothing goes to the server until the apply button
 * sends them all in one message.
 */
package com.alvevo.lust.client;

import com.alvevo.lust.LustNetwork;
import com.alvevo.lust.RemagicGate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * The Gate, done in 2D: pick the entity being edited, its nature, how much
 * magic it moves and in what elements, and which traits it carries.
 */
public final class GateScreen extends Screen {
    private final Screen indietro;
    private int chi;
    private LustNetwork.GateMsg dati;

    /**
     * Index into RemagicGate.STATI, kept in range by ricevi's clamp and by the modulo in the cycle
     * button.
     */
    private int stato;
    private float flusso;
    /**
     * A negative value hides the absorb slider. This covers the initial -1 and any negative value
     * the server sends, and the apply button sends it back unchanged.
     */
    private float assorbe = -1f;
    private int[] affinita = new int[RemagicGate.ELEMENTI.length];
    /**
     * tratti holds the trait ids that are switched on, and tutti holds every id the server offers
     * as a button.
     */
    private final List<String> tratti = new ArrayList<>();
    private List<String> tutti = List.of();

    GateScreen(Screen indietro) {
        super(Component.translatable("reauthlust.gate.title"));
        this.indietro = indietro;
        // The target starts as the local player's entity id, or -1 when there is no player.
        this.chi = Minecraft.getInstance().player == null ? -1 : Minecraft.getInstance().player.getId();
    }

    /** The server answered (or confirmed a change). */
    public static void ricevi(LustNetwork.GateMsg msg) {
        // A reply is dropped if the screen is not open, or if its target no longer matches chi,
        // for example after verso switched targets before the old answer arrived.
        if (!(Minecraft.getInstance().screen instanceof GateScreen g) || g.chi != msg.chi()) return;
        g.dati = msg;
        // A gate name that is not in STATI gives indexOf -1, which is clamped to 0, so stato is
        // always a valid index.
        g.stato = Math.max(0, Arrays.asList(RemagicGate.STATI).indexOf(msg.gate()));
        g.flusso = msg.flusso();
        g.assorbe = msg.assorbe();
        g.affinita = RemagicGate.affinitaDa(msg.affinita());
        g.tratti.clear();
        g.tratti.addAll(RemagicGate.dividi(msg.tratti()));
        g.tutti = RemagicGate.dividi(msg.tutti());
        // rebuildWidgets reruns init, which now sees dati set and so does not send another
        // request.
        g.rebuildWidgets();
    }

    private boolean mio() {
        Player io = Minecraft.getInstance().player;
        return io != null && chi == io.getId();
    }

    /**
     * Clearing dati makes the rebuilt screen show the waiting text, and it makes init request the
     * new target's data.
     */
    private void verso(int id) {
        this.chi = id;
        this.dati = null;
        rebuildWidgets();
    }

    @Override
    protected void init() {
        // The request is sent only while there is no data, so rebuilds caused by replies or by
        // clicks on the nature button do not ask again.
        if (dati == null) LustNetwork.sendGateChiedi(chi);

        addRenderableWidget(CapellaStyle.button(Component.translatable("gui.back"), b -> onClose(),
                8, height - 26, 60, 18));

        bersagli();

        if (dati == null || !dati.ok()) return;

        int w = 200;
        int x = width / 2 - w - 12;
        int y = 40;

        // Nature: cycles through the Gate states.
        addRenderableWidget(CapellaStyle.button(
                Component.translatable("reauthlust.gate.state", RemagicGate.STATI[stato]),
                b -> {
                    // The index wraps around; with three states, 2 goes back to 0. The rebuild
                    // refreshes the button's label.
                    stato = (stato + 1) % RemagicGate.STATI.length;
                    rebuildWidgets();
                }, x, y, w, 18));

        // How much magic moves, 0..100.
        addRenderableWidget(new Cursore(x, y + 22, w, flusso / 100.0F,
                v -> flusso = (float) v * 100.0F,
                v -> Component.translatable("reauthlust.gate.throughput",
                        String.format(Locale.ROOT, "%.1f", v * 100.0))));

        // How much the Gate itself absorbs, 0..3; only shown when the server sends a value.
        int sotto = 0;
        // The slider's 0..1 maps to 0..3. For example, 0.5 shows 1.50, and anything above 1.001
        // switches to the absorb_over label.
        if (assorbe >= 0f) {
            addRenderableWidget(new Cursore(x, y + 44, w, assorbe / 3.0F,
                    v -> assorbe = (float) v * 3.0F,
                    v -> Component.translatable(
                            v * 3.0 > 1.001 ? "reauthlust.gate.absorb_over" : "reauthlust.gate.absorb",
                            String.format(Locale.ROOT, "%.2f", v * 3.0))));
            // Shifts the affinity rows and the apply button down one row, but only when the absorb
            // slider exists.
            sotto = 22;
        }

        // Affinities, as sliders 0..100.
        for (int i = 0; i < RemagicGate.ELEMENTI.length; i++) {
            final int e = i;
            Component nome = Component.translatable("remagic.element." + RemagicGate.ELEMENTI[i].toLowerCase(Locale.ROOT));
            // Row i sits at y + 52 + sotto + i * 22. Values are stored as rounded ints, so a
            // slider at 0.456 stores 46.
            addRenderableWidget(new Cursore(x, y + 52 + sotto + i * 22, w, affinita[i] / 100.0,
                    v -> affinita[e] = (int) Math.round(v * 100.0),
                    v -> Component.translatable("reauthlust.gate.affinity", nome, Math.round(v * 100.0))));
        }

        addRenderableWidget(CapellaStyle.button(Component.translatable("reauthlust.gate.apply"), b ->
                LustNetwork.sendGateImposta(chi, RemagicGate.STATI[stato], flusso, assorbe,
                        RemagicGate.affinitaTesto(affinita), RemagicGate.unisci(tratti)),
                x, y + 52 + sotto + RemagicGate.ELEMENTI.length * 22 + 6, w, 20));

        // Traits, toggleable, each with its description as tooltip.
        int tx = width / 2 + 12;
        int colonne = 3, bw = 74, bh = 14;
        // Laid out three per row, so trait index 4 lands in column 1 of row 1.
        for (int i = 0; i < tutti.size(); i++) {
            final String id = tutti.get(i);
            // A click removes the id if it is present and adds it otherwise. The last argument
            // lights the button while the id is in tratti.
            Button t = CapellaStyle.button(Component.translatable("remagic.trait." + id),
                    b -> { if (!tratti.remove(id)) tratti.add(id); },
                    tx + (i % colonne) * (bw + 2), y + 12 + (i / colonne) * (bh + 2), bw, bh,
                    () -> tratti.contains(id));
            t.setTooltip(Tooltip.create(Component.translatable("remagic.trait." + id + ".desc")));
            addRenderableWidget(t);
        }
    }

    /** Who to edit: yourself and, when the server allows it, who stands near you. */
    private void bersagli() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int x = 76, y = height - 26;
        Button mioB = CapellaStyle.button(Component.translatable("reauthlust.gate.mine"),
                b -> verso(mc.player.getId()), x, y, 90, 18, this::mio);
        addRenderableWidget(mioB);
        x += 94;

        // Before any reply this is false, so only the disabled placeholder is shown beside the
        // own-self button.
        boolean altri = dati != null && dati.altri();
        if (!altri) {
            Button spento = CapellaStyle.button(Component.translatable("reauthlust.gate.others_off"),
                    b -> {}, x, y, 240, 18);
            spento.active = false;
            addRenderableWidget(spento);
            return;
        }
        // Only players within 16 blocks, as many as fit on the row.
        for (Player p : mc.level.players()) {
            if (p == mc.player) continue;
            if (p.distanceTo(mc.player) > 16) continue;
            // The loop stops when the next 90-wide button plus its 4-pixel gap would pass the
            // right edge of the screen.
            if (x + 94 > width) break;
            final int id = p.getId();
            addRenderableWidget(CapellaStyle.button(p.getName(), b -> verso(id), x, y, 90, 18, () -> chi == id));
            x += 94;
        }
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        CapellaStyle.backdrop(gfx, width, height);
        CapellaStyle.tail(gfx, width / 2f - 90f, width / 2f + 90f, 19f, 0.85f);
        gfx.flush();
        // The target's name appears in the title only when data is present and the target is not
        // the local player.
        Component titolo = dati == null || mio() ? title
                : Component.translatable("reauthlust.gate.title_of", dati.nome());
        gfx.drawCenteredString(font, titolo, width / 2, 8, 0xFFDCB464);

        if (dati == null) {
            gfx.drawCenteredString(font, Component.translatable("reauthlust.gate.waiting"), width / 2, 60, 0xFFE4DCF0);
        } else if (!dati.ok()) {
            gfx.drawCenteredString(font, Component.translatable("reauthlust.gate.none"), width / 2, 60, 0xFFE4DCF0);
        } else {
            gfx.drawString(font, Component.translatable("reauthlust.gate.traits"), width / 2 + 12, 40, 0xFFDCB464);
        }

        // Widgets are drawn last, on top of the backdrop and the status text.
        super.render(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty, so the backdrop drawn in render is the only background.
     */
    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void onClose() { Minecraft.getInstance().setScreen(indietro); }

    @Override public boolean isPauseScreen() { return false; }

    /** A {@link AbstractSliderButton} whose value reads {@code 0..1}. */
    private static final class Cursore extends AbstractSliderButton {
        private final DoubleConsumer cambia;
        private final Function<Double, Component> testo;

        /**
         * The starting value is clamped to 0..1, and the label is set right away from that value.
         */
        Cursore(int x, int y, int w, double valore, DoubleConsumer cambia, Function<Double, Component> testo) {
            super(x, y, w, 18, Component.empty(), Mth.clamp(valore, 0.0, 1.0));
            this.cambia = cambia;
            this.testo = testo;
            updateMessage();
        }

        /**
         * The null check covers any call that comes before testo is assigned.
         */
        @Override protected void updateMessage() { if (testo != null) setMessage(testo.apply(value)); }

        /**
         * Passes the raw 0..1 value to the screen, where each lambda scales it into its own field.
         */
        @Override protected void applyValue() { cambia.accept(value); }

        @Override
        public void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            CapellaStyle.slider(gfx, this, value, isHoveredOrFocused());
        }
    }
}
