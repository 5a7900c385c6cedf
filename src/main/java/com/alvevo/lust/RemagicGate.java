package com.alvevo.lust;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

/**
 * Lettura e scrittura del gate di Re:Magic, via riflessione, e riduzione della
 * cura in base all'assorbimento trasmutato.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class RemagicGate {

    /**
     * The order matters only for display. `imposta` rejects any gate name missing from this list
     * before `scrivi` passes it to `GateState.valueOf`.
     */
    public static final String[] STATI = {"CLOSED", "PARTIAL", "OPEN", "DAMAGED",
                                          "BROKEN", "NONEXISTENT"};
    /**
     * This order fixes what each index of an affinity array means. `leggi`, `scrivi`,
     * `affinitaTesto` and `affinitaDa` all rely on it.
     */
    public static final String[] ELEMENTI = {"FIRE", "WATER", "WIND", "EARTH", "YIN", "YANG"};
    public static final float FLUSSO_MAX = 100f;
    /**
     * This matches the point where `onCura` reaches its full penalty. Writes are capped here, but
     * they have no lower bound besides the negative "leave it" case.
     */
    public static final float ASSORBE_MAX = 3f;

    /** Tratti esclusi dall'elenco di quelli modificabili. */
    private static final Set<String> POOL = Set.of("overflow");

    /** Distanza massima per toccare il gate di un altro giocatore. */
    public static final double PORTATA = 16;

    /** Istantanea del gate di Re:Magic di un giocatore. */
    public record Stato(String gate, float flusso, float assorbe, int[] affinita,
                        List<String> tratti, List<String> tutti) {}

    private RemagicGate() {}

    /** Re:Magic non è dipendenza: si usa se è caricato. */
    public static boolean presente() {
        return ModList.get().isLoaded("remagic");
    }

    // --- lettura e scrittura del gate --------------------------------------

    private static Object corpo(Player p) throws ReflectiveOperationException {
        return Class.forName("com.alvevo.remagic.state.MagicBody")
                .getMethod("of", Player.class).invoke(null, p);
    }

    /**
     * An unknown name makes `valueOf` throw a `RuntimeException`, which the callers' catch blocks
     * absorb.
     */
    private static Object elemento(String nome) throws ReflectiveOperationException {
        Class<?> e = Class.forName("com.alvevo.remagic.Element");
        return e.getMethod("valueOf", String.class).invoke(null, nome);
    }

    /** Tutti i tratti noti a Re:Magic, esclusi quelli di {@link #POOL}. */
    private static List<String> tutti() throws ReflectiveOperationException {
        List<String> out = new ArrayList<>();
        Class<?> regole = Class.forName("com.alvevo.remagic.spell.TraitRules");
        for (Object t : (java.util.List<?>) regole.getField("ALL").get(null)) {
            String id = (String) t.getClass().getMethod("id").invoke(t);
            if (!POOL.contains(id)) out.add(id);
        }
        return out;
    }

    private static List<String> suoi(Object b, List<String> tutti) throws ReflectiveOperationException {
        List<String> out = new ArrayList<>();
        // `substring(6)` drops the six-character "trait:" prefix. Only ids present in `tutti` are
        // kept, so facts of other kinds and traits excluded by `POOL` never appear.
        for (String f : (Set<String>) b.getClass().getMethod("ownFacts").invoke(b)) {
            if (f.startsWith("trait:") && tutti.contains(f.substring(6))) out.add(f.substring(6));
        }
        return out;
    }

    /** Il gate del giocatore, o {@code null} se Re:Magic non c'è o non si lascia leggere. */
    public static Stato leggi(ServerPlayer p) {
        if (!presente()) return null;
        try {
            Object b = corpo(p);
            Object s = b.getClass().getField("soul").get(b);
            Object a = b.getClass().getField("affinity").get(b);
            Method raw = a.getClass().getMethod("raw",
                    Class.forName("com.alvevo.remagic.Element"));
            int[] aff = new int[ELEMENTI.length];
            for (int i = 0; i < aff.length; i++) aff[i] = (int) raw.invoke(a, elemento(ELEMENTI[i]));
            List<String> tutti = tutti();
            return new Stato(String.valueOf(s.getClass().getMethod("gate").invoke(s)),
                    (float) s.getClass().getMethod("throughput").invoke(s),
                    assorbe(s),
                    aff, suoi(b, tutti), tutti);
        } catch (ReflectiveOperationException | RuntimeException assente) {
            LustMod.LOGGER.warn("Gate di Re:Magic non leggibile", assente);
            return null;
        }
    }

    /**
     * Riduce la cura in proporzione all'assorbimento trasmutato oltre 1,
     * fino alla penalità piena a 3.
     */
    @SubscribeEvent
    public static void onCura(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !presente()) return;
        float a;
        try {
            Object b = corpo(p);
            a = assorbe(b.getClass().getField("soul").get(b));
        } catch (ReflectiveOperationException | RuntimeException assente) {
            return;
        }
        // Values of 1 or less leave healing unchanged. This includes the -1 returned when
        // `transmutedAbsorb` is absent.
        if (a <= 1f) return;
        // Example: with a penalty of 0.5 and a = 2, the factor is 0.5 * (1/2) = 0.25 and healing
        // is multiplied by 0.75. From a = 3 upward the factor stays at 0.5.
        float quanto = (float) (LustTuning.GATE_HEAL_PENALTY.get()
                * Math.min(1f, (a - 1f) / 2f));
        event.setAmount(event.getAmount() * (1f - quanto));
    }

    /**
     * -1 is the "unsupported" marker. `scrivi` checks for it before trying to write the value.
     */
    private static float assorbe(Object soul) {
        try {
            return (float) soul.getClass().getMethod("transmutedAbsorb").invoke(soul);
        } catch (ReflectiveOperationException vecchio) {
            return -1f; // versione di Re:Magic senza transmutedAbsorb
        }
    }

    /**
     * Scrive gate, flusso, assorbimento, affinità e tratti sul giocatore,
     * poi salva e sincronizza tramite Re:Magic.
     *
     * @return se la scrittura è riuscita
     */
    public static boolean scrivi(ServerPlayer p, String gate, float flusso, float assorbe,
                                 int[] affinita, List<String> tratti) {
        if (!presente()) return false;
        try {
            Object b = corpo(p);

            // 1) gate, flusso e assorbimento
            Object s = b.getClass().getField("soul").get(b);
            Class<?> stati = Class.forName("com.alvevo.remagic.mana.GateState");
            s.getClass().getMethod("gate", stati).invoke(s,
                    stati.getMethod("valueOf", String.class).invoke(null, gate));
            s.getClass().getMethod("throughput", float.class)
                    .invoke(s, Math.max(0f, Math.min(FLUSSO_MAX, flusso)));
            // A negative requested value means "leave as it is".
            if (assorbe >= 0f && assorbe(s) >= 0f) {
                // solo se questa versione di Re:Magic lo supporta
                s.getClass().getMethod("transmutedAbsorb", float.class)
                        .invoke(s, Math.min(ASSORBE_MAX, assorbe));
            }

            // 2) AFFINITY
            Object a = b.getClass().getField("affinity").get(b);
            Class<?> el = Class.forName("com.alvevo.remagic.Element");
            // A shorter array leaves the remaining elements untouched. Zero or less removes the
            // affinity, and larger values are capped at 100.
            for (int i = 0; i < ELEMENTI.length && i < affinita.length; i++) {
                Object e = elemento(ELEMENTI[i]);
                if (affinita[i] <= 0) a.getClass().getMethod("without", el).invoke(a, e);
                else a.getClass().getMethod("with", el, int.class)
                        .invoke(a, e, Math.min(100, affinita[i]));
            }

            // 3) i tratti: si tolgono quelli non elencati, si aggiungono gli elencati
            List<String> tutti = tutti();
            // The parameter type is the exact runtime class of the body, so the lookup fails if
            // the method is declared on a supertype.
            java.lang.reflect.Method gained = Class.forName("com.alvevo.remagic.cast.Traits")
                    .getMethod("gained", b.getClass(), String.class);
            // Removals come first and only cover traits listed in `tutti`. Requested ids that are
            // not in `tutti` are ignored.
            for (String t : suoi(b, tutti)) {
                if (!tratti.contains(t)) b.getClass().getMethod("removeFact", String.class)
                        .invoke(b, "trait:" + t);
            }
            for (String t : tratti) {
                if (tutti.contains(t)) gained.invoke(null, b, t);
            }

            // 4) salvare e sincronizzare
            b.getClass().getMethod("save", Player.class).invoke(b, p);
            Class.forName("com.alvevo.remagic.net.RemagicNetwork")
                    .getMethod("syncBody", ServerPlayer.class).invoke(null, p);
            return true;
        } catch (ReflectiveOperationException | RuntimeException rifiuto) {
            LustMod.LOGGER.warn("Gate di Re:Magic non scrivibile", rifiuto);
            return false;
        }
    }

    // --- i comandi al server -----------------------------------------------

    /**
     * Il giocatore di cui lei può toccare il gate: se stessa, o uno entro
     * {@link #PORTATA} se la configurazione lo consente; altrimenti {@code null}.
     */
    public static ServerPlayer bersaglio(ServerPlayer lei, int id) {
        // Authority is required even to touch one's own gate.
        if (!LustAuthority.carries(lei)) return null;
        if (id == lei.getId()) return lei;
        if (!LustTuning.TRANSMUTE_OTHERS_GATE.get()) return null;
        Entity chi = lei.serverLevel().getEntity(id);
        // The target is looked up only in her own level and must be within `PORTATA` blocks.
        return (chi instanceof ServerPlayer altro && altro.distanceTo(lei) <= PORTATA) ? altro : null;
    }

    /** Manda al client lo stato del gate del bersaglio. */
    public static void chiedi(ServerPlayer lei, int id) {
        ServerPlayer chi = bersaglio(lei, id);
        Stato s = (chi == null) ? null : leggi(chi);
        // For an invalid target the requested id is echoed back with an empty name and a `null`
        // state.
        LustNetwork.sendGate(lei, chi == null ? id : chi.getId(),
                chi == null ? "" : chi.getGameProfile().getName(), s,
                LustTuning.TRANSMUTE_OTHERS_GATE.get());
    }

    /** Applica le modifiche richieste, se il bersaglio è valido e il gate è uno stato noto. */
    public static void imposta(ServerPlayer lei, int id, String gate, float flusso,
                               float assorbe,
                               int[] affinita, List<String> tratti) {
        ServerPlayer chi = bersaglio(lei, id);
        if (chi == null || Arrays.stream(STATI).noneMatch(gate::equals)) return;
        // The notice goes only to another player and only after a successful write.
        if (scrivi(chi, gate, flusso, assorbe, affinita, tratti) && chi != lei) {
            chi.displayClientMessage(Component.translatable(
                    "reauthlust.gate.transmuted_by", lei.getDisplayName()), true);
        }
        // The state is sent back even when the write failed, so the client always shows what is
        // actually stored.
        chiedi(lei, id); // rimanda lo stato aggiornato
    }

    // --- conversioni testuali ----------------------------------------------

    public static String unisci(List<String> l) { return String.join(",", l); }

    public static List<String> dividi(String s) {
        List<String> out = new ArrayList<>();
        // Blank pieces are dropped, so "a,,b" yields two items and an empty string yields an empty
        // list.
        for (String x : s.split(",")) if (!x.isBlank()) out.add(x.trim());
        return out;
    }

    public static String affinitaTesto(int[] a) {
        StringBuilder b = new StringBuilder();
        // Example: [10, 0, 55] becomes "10,0,55".
        for (int i = 0; i < a.length; i++) b.append(i == 0 ? "" : ",").append(a[i]);
        return b.toString();
    }

    public static int[] affinitaDa(String s) {
        int[] a = new int[ELEMENTI.length];
        List<String> v = dividi(s);
        for (int i = 0; i < a.length && i < v.size(); i++) {
            // Values are clamped to 0..100, and unparsable or missing positions stay 0. Because
            // blanks are dropped, "10,,20" puts 20 at index 1. "10,x,150" gives [10, 0, 100, 0, 0,
            // 0].
            try { a[i] = Math.max(0, Math.min(100, Integer.parseInt(v.get(i)))); }
            catch (NumberFormatException ignora) {}
        }
        return a;
    }
}
