/*
 * Shows the player's recent skins as a grid of faces with a star under each. The player can pick a
 * skin, toggle its star, or type a player name to fetch that player's skin. init decodes each
 * saved PNG into a texture kept in a list parallel to the entries, and render and mouseClicked
 * share the cellaX/cellaY grid. Every exit goes through torna, which returns to the editor and
 * hands it the chosen PNG. A name lookup is sent over the network and its answer comes back
 * through profiloArrivato, which acts only if this screen is still open.
 */
package com.alvevo.lust.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.LustNetwork;
import com.alvevo.lust.Profili;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Le skin recenti del giocatore; con la stella si segnano le preferite. */
public final class SkinsScreen extends Screen {

    /**
     * Screen to return to on every exit; it receives the chosen PNG only after it has been shown
     * again.
     */
    private final MutationScreen editor;
    /**
     * Entries are read once when the screen is built, so the grid, the star toggles and the click
     * indices all refer to this one list.
     */
    private final List<SkinRecenti.Voce> voci = SkinRecenti.tutte();
    /**
     * One texture per entry at the same index as voci; a null slot keeps the indices aligned when
     * a PNG is missing or unreadable.
     */
    private final List<ResourceLocation> visi = new ArrayList<>();
    private EditBox nome;

    SkinsScreen(MutationScreen editor) {
        super(Component.translatable("reauthlust.mutation.skins"));
        this.editor = editor;
    }

    @Override
    protected void init() {
        // init runs again when the window is resized, so the previous textures are released and
        // the list emptied before it is refilled; the locations archivio_0, archivio_1 and so on
        // are reused each time.
        liberaVisi();
        for (int i = 0; i < voci.size(); i++) {
            // Si rilegge il PNG salvato. Se non si legge più, resta la casella vuota.
            ResourceLocation dove = null;
            byte[] png = SkinRecenti.leggi(voci.get(i));
            if (png != null) {
                try {
                    dove = ResourceLocation.fromNamespaceAndPath(
                            "reauthlust", "mutation/archivio_" + i);
                    Minecraft.getInstance().getTextureManager().register(dove,
                            new DynamicTexture(NativeImage.read(png)));
                } catch (Exception rotta) {
                    dove = null;
                }
            }
            visi.add(dove);
        }

        nome = CapellaStyle.field(font, width / 2 - 80, height - 50, 160, 16,
                Component.translatable("reauthlust.mutation.player_skin"));
        nome.setHint(Component.translatable("reauthlust.mutation.player_skin"));
        // Sixteen characters matches the upper bound of the name pattern checked in keyPressed.
        nome.setMaxLength(16);
        addRenderableWidget(nome);

        addRenderableWidget(CapellaStyle.button(
                Component.translatable("reauthlust.mutation.back"),
                b -> torna(null),
                width / 2 - 40, height - 28, 80, 18));
    }

    // Una cella per skin, in righe di COLONNE
    private static final int CELLA = 48;
    private static final int COLONNE = 5;

    /**
     * Each cell takes CELLA plus 8 pixels of gap, and the row of COLONNE cells is centred: with
     * width 400 the row spans 280 pixels from x 60, so entry 7 (column 2) starts at 60 + 2·56 =
     * 172.
     */
    private int cellaX(int i) { return width / 2 - (COLONNE * (CELLA + 8)) / 2 + (i % COLONNE) * (CELLA + 8); }
    /**
     * Rows are CELLA + 18 apart to leave room for the star under each face; entry 7 sits in row 1
     * at y 34 + 66 = 100.
     */
    private int cellaY(int i) { return 34 + (i / COLONNE) * (CELLA + 18); }

    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Lo sfondo lo disegna render().
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        CapellaStyle.backdrop(gfx, width, height);
        CapellaStyle.tail(gfx, width / 2f - 70, width / 2f + 70, 23, 0.85f);
        gfx.flush();

        gfx.drawCenteredString(font, title, width / 2, 12, 0xFFDCB464);
        if (voci.isEmpty()) {
            gfx.drawCenteredString(font,
                    Component.translatable("reauthlust.mutation.skins_empty"),
                    width / 2, 60, 0xFF7864A0);
        }

        for (int i = 0; i < voci.size(); i++) {
            int x = cellaX(i), y = cellaY(i);
            boolean sopra = mouseX >= x && mouseX < x + CELLA
                    && mouseY >= y && mouseY < y + CELLA;
            CapellaStyle.box(gfx, x - 2, y - 2, x + CELLA + 2, y + CELLA + 2, sopra,
                    voci.get(i).stella);
            // Pending draws are flushed before the face is blitted, so the face ends up above the
            // box.
            gfx.flush();

            ResourceLocation viso = visi.get(i);
            if (viso != null) {
                // Two 8×8 regions of the 64×64 skin are scaled to the cell: the face at (8,8),
                // then the hat layer at (40,8) over it, following the standard skin layout.
                gfx.blit(viso, x, y, CELLA, CELLA, 8, 8, 8, 8, 64, 64);
                gfx.blit(viso, x, y, CELLA, CELLA, 40, 8, 8, 8, 64, 64);
            }

            // La stella sotto alla casella: cliccandoci si segna o si toglie
            boolean accesa = voci.get(i).stella;
            gfx.drawCenteredString(font, accesa ? "\u2605" : "\u2606", x + CELLA / 2, y + CELLA + 4,
                    accesa ? 0xFFDCB464 : 0xFF645078);
        }

        // The widgets (name field and back button) are drawn last, over the grid.
        super.render(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(int tasto, int scansione, int modificatori) {
        // 257 and 335 are the GLFW codes for Enter and keypad Enter; they are handled here only
        // while the name field has focus.
        if (nome != null && nome.isFocused()
                && (tasto == 257 || tasto == 335)) {
            String scritto = nome.getValue().trim();
            // Only three to sixteen letters, digits or underscores are sent; anything else is
            // dropped silently, but the key is still consumed.
            if (scritto.matches("[A-Za-z0-9_]{3,16}")) {
                LustNetwork.sendSkinDi(scritto);
            }
            return true;
        }
        return super.keyPressed(tasto, scansione, modificatori);
    }

    /** Il profilo chiesto col nome è arrivato: se ne prende la skin e si torna all'editor. */
    public static void profiloArrivato(CompoundTag dati) {
        Minecraft mc = Minecraft.getInstance();
        GameProfile profilo = Profili.leggi(dati);
        // Unreadable profile data ends the lookup with no change.
        if (profilo == null) return;

        // Il client vanilla scarica la skin nel suo thread: poi si torna sul
        // Minecraft thread, che è l'unico che può toccare la texture manager.
        mc.getSkinManager().getOrLoad(profilo).thenAcceptAsync(pelle -> {
            // This runs on the client thread; if the player has left this screen in the meantime,
            // the skin is discarded.
            if (!(mc.screen instanceof SkinsScreen schermo)) return;
            NativeImage skin = ClientMutation.leggi(pelle.texture());
            try {
                byte[] png = skin.asByteArray();
                schermo.torna(png);
            } catch (IOException rotta) {
                LustMod.LOGGER.warn("La skin di {} non si legge", profilo.getName(), rotta);
            } finally {
                // The image is closed whether or not encoding succeeded; torna keeps only the byte
                // array.
                skin.close();
            }
        }, mc);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int tasto) {
        for (int i = 0; i < voci.size(); i++) {
            int x = cellaX(i), y = cellaY(i);
            // clicca sulla stella
            if (mouseX >= x && mouseX < x + CELLA && mouseY >= y + CELLA + 2 && mouseY < y + CELLA + 14) {
                // The new value is the inverse of the entry's current stella field, which render
                // reads every frame to draw the star and the box.
                SkinRecenti.stella(voci.get(i), !voci.get(i).stella);
                return true;
            }
            // clicca sulla faccia
            if (mouseX >= x && mouseX < x + CELLA && mouseY >= y && mouseY < y + CELLA) {
                // The PNG is read again from storage rather than from the texture; a null result
                // returns to the editor with nothing loaded.
                torna(SkinRecenti.leggi(voci.get(i)));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, tasto);
    }

    /** Torna all'editor: con un PNG se ne è stata scelta una, a mani vuote se no. */
    private void torna(byte[] png) {
        // Switching screens first makes Minecraft call removed() on this screen, which releases
        // the face textures; the editor then receives the PNG as the current screen.
        minecraft.setScreen(editor);
        if (png != null) editor.caricaPng(png);
    }

    @Override
    public void onClose() {
        // Escape, or any other close request, goes back to the editor instead of leaving the
        // screen.
        torna(null);
    }

    @Override
    public void removed() {
        // Frees the registered face textures; a later init rebuilds them.
        liberaVisi();
        super.removed();
    }

    private void liberaVisi() {
        for (ResourceLocation viso : visi) {
            if (viso != null) Minecraft.getInstance().getTextureManager().release(viso);
        }
        visi.clear();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind this screen in singleplayer.
        return false;
    }
}
