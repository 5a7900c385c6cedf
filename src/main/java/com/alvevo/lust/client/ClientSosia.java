package com.alvevo.lust.client;

import com.mojang.authlib.GameProfile;
import com.alvevo.lust.LustNetwork;
import com.alvevo.lust.Profili;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * I profili ricevuti da {@code SosiaMsg}, per giocatore: una sola fonte per
 * chi li usa.
 */
public final class ClientSosia {
    private ClientSosia() {}

    private static final Map<UUID, GameProfile> PROFILI = new HashMap<>();

    public static void accept(LustNetwork.SosiaMsg msg) {
        // An empty string means the double was cleared.
        GameProfile profilo = msg.profilo().isEmpty() ? null
                : Profili.leggi(msg.profilo());
        // un profilo senza nome non serve: si toglie
        if (profilo == null || profilo.getName() == null)
            PROFILI.remove(msg.who());
        else PROFILI.put(msg.who(), profilo);
    }

    /**
     * Null when the player has no stored profile.
     */
    static GameProfile of(UUID who) { return PROFILI.get(who); }

    /** All'uscita si lascia andare tutto. */
    public static void forget() { PROFILI.clear(); }
}
