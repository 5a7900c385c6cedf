package com.alvevo.lust;

import com.mojang.authlib.GameProfile;

import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

/**
 * Risoluzione online dei profili dei giocatori usati come sosia: scelta della forma, invio della
 * skin e conservazione del profilo scelto nei dati persistenti.
 */
public final class Sosia {

    private static final String TAG = "LustSosia";

    /** Come si presenta un nome valido di Minecraft. */
    private static final Pattern NOME =
            Pattern.compile("^[A-Za-z0-9_]{3,16}$");

    private Sosia() {
    }

    /**
     * Cerca il profilo di un nome; se ha una skin, lo fissa come forma scelta.
     * E' asincrono: il rientro è sul server, e controlla di nuovo che il giocatore sia ancora là.
     */
    public static void scegli(ServerPlayer chi, String nome) {
        // A null name becomes the empty string, which fails the pattern and is reported as invalid
        // instead of throwing.
        String pulito = nome == null ? "" : nome.trim();
        if (!NOME.matcher(pulito).matches()) {
            chi.displayClientMessage(Component.translatable("reauthlust.shape_chooser.player_invalid", pulito), true);
            return;
        }
        chi.displayClientMessage(Component.translatable("reauthlust.shape_chooser.player_looking", pulito), true);
        // The lookup finishes off the main thread. Passing chi.server as the executor runs the
        // rest on the server thread before the player is touched, and the disconnect check drops
        // results for players who left in the meantime.
        SkullBlockEntity.fetchGameProfile(pulito).thenAcceptAsync(trovato -> {
            GameProfile profilo = trovato.orElse(null);
            if (chi.hasDisconnected()) {
                return;
            }
            // A profile counts as found only if it has an id and a textures property. A name that
            // resolves without a skin is reported as not found.
            if (profilo == null || profilo.getId() == null || !profilo.getProperties().containsKey("textures")) {
                chi.displayClientMessage(Component.translatable("reauthlust.shape_chooser.player_not_found", pulito), true);
                return;
            }
            ChosenShape.setPlayer(chi, Profili.scrivi(profilo));
            Metamorphosis.disarm(chi);
            // Il nome vero del profilo, non quello battuto.
            chi.displayClientMessage(Component.translatable("reauthlust.shape_chooser.player_chosen", profilo.getName()), true);
        }, chi.server);
    }

    /**
     * Cerca il profilo di un nome e, se ha una skin, lo manda al giocatore senza cambiarne la forma.
     * Asincrono come {@link #scegli}.
     */
    public static void skinDi(ServerPlayer chi, String nome) {
        String pulito = nome == null ? "" : nome.trim();
        if (!NOME.matcher(pulito).matches()) {
            chi.displayClientMessage(Component.translatable("reauthlust.shape_chooser.player_invalid", pulito), true);
            return;
        }
        chi.displayClientMessage(Component.translatable("reauthlust.shape_chooser.player_looking", pulito), true);
        SkullBlockEntity.fetchGameProfile(pulito).thenAcceptAsync(trovato -> {
            GameProfile profilo = trovato.orElse(null);
            if (chi.hasDisconnected()) {
                return;
            }
            if (profilo == null || profilo.getId() == null || !profilo.getProperties().containsKey("textures")) {
                chi.displayClientMessage(Component.translatable("reauthlust.shape_chooser.player_not_found", pulito), true);
                return;
            }
            LustNetwork.sendProfiloSkin(chi, Profili.scrivi(profilo));
        }, chi.server);
    }

    /** Salva una copia del profilo scelto e la invia. Falso se il giocatore non ha scelto. */
    public static boolean prepara(ServerPlayer chi) {
        CompoundTag profilo = ChosenShape.profiloScelto(chi);
        if (profilo == null) {
            return false;
        }
        // Stores a copy, so later changes to the chosen shape do not alter the saved profile.
        chi.getPersistentData().put(TAG, profilo.copy());
        LustNetwork.sendSosia(chi);
        return true;
    }

    /** Il profilo salvato, oppure {@code null}. */
    public static CompoundTag di(ServerPlayer chi) {
        // Returns null only when the key is absent, never an empty compound.
        return chi.getPersistentData().contains(TAG) ? chi.getPersistentData().getCompound(TAG) : null;
    }
}
