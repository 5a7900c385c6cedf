package com.alvevo.lust.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.LustNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * La forma vista dagli altri: scale dello scheletro e skin già ridisegnata,
 * più l'anteprima viva della propria mentre si dipinge.
 */
public final class ClientMutation {
    /**
     * Static holder only; every field is shared client state.
     */
    private ClientMutation() {}

    private record Stato(ResourceLocation skin, DynamicTexture texture,
                         float[] scale) {}

    /**
     * One entry per player, keyed by UUID. The entry still exists when there is no repainted skin,
     * so the scales survive.
     */
    private static final Map<UUID, Stato> TUTTI = new HashMap<>();

    public static void accept(LustNetwork.MutationMsg msg) {
        // The old entry is removed and its texture released before anything is registered again
        // under the same "mutation/<who>" location. This happens even when the new message carries
        // no image.
        Stato vecchio = TUTTI.remove(msg.who());
        if (vecchio != null && vecchio.skin() != null)
            Minecraft.getInstance().getTextureManager()
                    .release(vecchio.skin()); // la skin dell'uomo torna com'era

        ResourceLocation skin = null;
        DynamicTexture texture = null;
        // An empty png means no repainted skin; the entry keeps only the scales.
        if (msg.png().length > 0) {
            try {
                NativeImage immagine = NativeImage.read(msg.png());
                // la texture resta: copiaSkin ne riparte per ridipingere
                texture = new DynamicTexture(immagine);
                skin = ResourceLocation.fromNamespaceAndPath(
                        "reauthlust", "mutation/" + msg.who());
                Minecraft.getInstance().getTextureManager()
                        .register(skin, texture);
            } catch (Exception rotta) {
                LustMod.LOGGER.warn("La skin ridisegnata di {} non si legge: "
                        + "resta la sua", msg.who(), rotta);
                // On any read or register failure, both are reset so the entry never points at a
                // half-made texture.
                skin = null;
                texture = null;
            }
        }
        // The scales are cloned so later writes to the message array cannot change what is drawn.
        TUTTI.put(msg.who(), new Stato(skin, texture,
                msg.scale().clone()));
    }

    /** La skin ridisegnata da mettere al modello, o null se non si trasforma.
     *  Se è la propria, vince l'anteprima viva: più giovane della rete. */
    public static ResourceLocation skinDi(java.util.UUID chi) {
        Minecraft mc = Minecraft.getInstance();
        // The live preview overrides only the local player's own entry. Everyone else always reads
        // TUTTI.
        if (anteprimaSkin != null && mc.player != null
                && mc.player.getUUID().equals(chi))
            return anteprimaSkin;
        Stato stato = TUTTI.get(chi);
        return stato == null ? null : stato.skin();
    }

    /** Le scale dello scheletro, o null. Se è la propria, vince
     *  l'anteprima viva. */
    public static float[] scaleDi(java.util.UUID chi) {
        Minecraft mc = Minecraft.getInstance();
        if (anteprimaScale != null && mc.player != null
                && mc.player.getUUID().equals(chi))
            return anteprimaScale;
        Stato stato = TUTTI.get(chi);
        return stato == null ? null : stato.scale();
    }

    // ---- copia della skin da ridipingere ---------------------------------

    /** Una copia della tela della texture di chi, in 64×64: se si ha già la
     *  skin ridisegnata da ridipingere, si parte da quella; altrimenti si
     *  rilegge la vanilla/custom del giocatore. */
    static NativeImage copiaSkin(java.util.UUID chi,
                                  ResourceLocation originale) {
        Stato stato = TUTTI.get(chi);
        if (stato != null && stato.texture() != null
                && stato.texture().getPixels() != null) {
            // Brushes paint on a fresh copy, so the skin others see stays unchanged until a new
            // MutationMsg arrives.
            NativeImage copia = new NativeImage(64, 64, true);
            copia.copyFrom(stato.texture().getPixels());
            return copia;
        }
        return leggi(originale);
    }

    /** Rilegge una skin: dalla cartella delle skin scaricate se è lì,
     *  altrimenti dalle risorse. Se non si legge, una tela vuota. */
    static NativeImage leggi(ResourceLocation dove) {
        try {
            // Downloaded skins live under a subfolder named by the hash's first two characters,
            // e.g. "skins/ab12…" is read from <folder>/ab/ab12….
            if (dove.getPath().startsWith("skins/")) {
                File cartella = MobVoxel.cartellaSkin();
                String hash = dove.getPath().substring("skins/".length());
                File file = new File(
                        new File(cartella, hash.substring(0, 2)),
                        hash);
                try (FileInputStream in =
                             new FileInputStream(file)) {
                    return a64(NativeImage.read(in));
                }
            }
            try (InputStream in = Minecraft.getInstance().getResourceManager()
                    .open(dove)) {
                return a64(NativeImage.read(in));
            }
        } catch (Exception rotta) {
            LustMod.LOGGER.warn("La skin {} non si legge: si parte da una "
                    + "tela vuota", dove, rotta);
            return new NativeImage(64, 64, true);
        }
    }

    /** Le vecchie skin 64×32 non hanno gamba e braccio sinistri: si copiano
     *  da quelli destri. Il risultato è sempre 64×64. */
    static NativeImage a64(NativeImage immagine) {
        if (immagine.getWidth() == 64 && immagine.getHeight() == 64)
            return immagine;
        NativeImage nuova = new NativeImage(64, 64, true);
        // Only the top 64×32 half is copied; anything beyond is dropped.
        for (int x = 0; x < Math.min(64, immagine.getWidth()); x++)
            for (int y = 0; y < Math.min(32, immagine.getHeight()); y++)
                nuova.setPixelRGBA(x, y, immagine.getPixelRGBA(x, y));
        // The 16×16 blocks are copied unmirrored: right leg (0,16) to left leg (16,48), and right
        // arm (40,16) to left arm (32,48).
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++) {
                nuova.setPixelRGBA(16 + x, 48 + y,
                        nuova.getPixelRGBA(x, 16 + y));
                nuova.setPixelRGBA(32 + x, 48 + y,
                        nuova.getPixelRGBA(40 + x, 16 + y));
            }
        immagine.close(); // da chiudere qui: nessuno lo farà più
        return nuova;
    }

    // ---- l'anteprima viva ------------------------------------------------

    private static DynamicTexture anteprima;
    private static ResourceLocation anteprimaSkin;
    private static float[] anteprimaScale;  // le scale da vedere subito

    /** Apre l'anteprima con la tela già messa: pennelli e preview condividono
     *  questa texture. */
    static void iniziaAnteprima(NativeImage tela, float[] scale) {
        // The previous preview is closed first, because the preview always reuses the same fixed
        // location.
        fineAnteprima();
        anteprima = new DynamicTexture(tela);
        anteprimaSkin = ResourceLocation.fromNamespaceAndPath(
                "reauthlust", "mutation/anteprima");
        Minecraft.getInstance().getTextureManager()
                .register(anteprimaSkin, anteprima);
        // Kept by reference, so the caller's later edits to the array show at once.
        anteprimaScale = scale;
    }

    /** Manda la tela alla GPU dopo ogni pennellata. */
    static void aggiornaAnteprima() {
        if (anteprima != null) anteprima.upload();
    }

    /** La tela viva su cui dipingono i pennelli, o null. */
    static NativeImage tela() {
        return anteprima == null ? null : anteprima.getPixels();
    }

    /** Chiude l'anteprima: la propria skin torna quella di prima. */
    static void fineAnteprima() {
        // After this, tela() returns null, and the local player falls back to TUTTI.
        if (anteprimaSkin != null)
            Minecraft.getInstance().getTextureManager().release(anteprimaSkin);
        anteprima = null;
        anteprimaSkin = null;
        anteprimaScale = null;
    }

    /** All'uscita si lascia andare tutto. */
    public static void forget() {
        // Each registered skin must be released before clearing, or its texture stays in the
        // manager.
        for (Stato stato : TUTTI.values())
            if (stato.skin() != null)
                Minecraft.getInstance().getTextureManager()
                        .release(stato.skin());
        TUTTI.clear();
        fineAnteprima();
    }
}
