package com.alvevo.lust.client;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

/**
 * Il catalogo dell'anatomia: cosa c'e' dentro un corpo, come appare tagliato,
 * da che famiglia anatomica viene.
 *
 * Le zone si decidono sulla cella stessa, dalla distanza dalla parete: verso
 * il centro si passa per grasso, polpa, osso e midollo, con regole proprie per
 * ogni famiglia.
 */
final class Anatomia {

    /** Famiglie anatomiche. */
    enum Tipo {
        MAMMIFERO,               // mammifero: la forma base
        UCCELLO,                 // polpa leggera, corpo stretto
        PESCE,                   // polpa a sfoglie
        MARCIO,                  // muscolo marcio: cervello scurito, osso ingiallito
        OSSA,                    // corpo di scheletro: niente polpa
        CREEPER,                 // TNT con la fascia, polvere dentro
        WARDEN,                  // muscolo buio, tracce sculk nella polpa
        STRIDER                  // poca carne, quasi tutto osso
    }

    /**
     * Registry entity types are single instances, so identity lookup matches the same type.
     */
    private static final Map<EntityType<?>, Tipo> TIPI = new IdentityHashMap<>();
    /** Assegna una famiglia a una lista di entita'. */
    private static void tipo(Tipo t, EntityType<?>... tipi) {
        // A type listed in two calls keeps the family of the later one.
        for (EntityType<?> e : tipi) TIPI.put(e, t);
    }

    static {
        tipo(Tipo.MAMMIFERO, EntityType.COW, EntityType.MOOSHROOM, EntityType.PIG, EntityType.SHEEP, EntityType.GOAT,
                EntityType.CAMEL, EntityType.HORSE, EntityType.DONKEY, EntityType.MULE, EntityType.LLAMA,
                EntityType.TRADER_LLAMA, EntityType.WOLF, EntityType.FOX, EntityType.CAT, EntityType.OCELOT,
                EntityType.PANDA, EntityType.POLAR_BEAR, EntityType.DOLPHIN, EntityType.HOGLIN, EntityType.SNIFFER,
                EntityType.RAVAGER, EntityType.RABBIT, EntityType.VILLAGER, EntityType.WANDERING_TRADER,
                EntityType.WITCH, EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER, EntityType.ILLUSIONER,
                EntityType.PIGLIN, EntityType.PIGLIN_BRUTE, EntityType.GIANT);
        tipo(Tipo.UCCELLO, EntityType.CHICKEN, EntityType.PARROT, EntityType.BAT);
        tipo(Tipo.PESCE, EntityType.COD, EntityType.SALMON, EntityType.TROPICAL_FISH, EntityType.PUFFERFISH);
        tipo(Tipo.MARCIO, EntityType.ZOMBIE, EntityType.ZOMBIE_VILLAGER, EntityType.HUSK, EntityType.ZOMBIFIED_PIGLIN,
                EntityType.ZOGLIN, EntityType.ZOMBIE_HORSE, EntityType.DROWNED);
        tipo(Tipo.OSSA, EntityType.SKELETON, EntityType.STRAY, EntityType.SKELETON_HORSE, EntityType.WITHER_SKELETON);
        tipo(Tipo.CREEPER, EntityType.CREEPER);
        tipo(Tipo.WARDEN, EntityType.WARDEN);
        tipo(Tipo.STRIDER, EntityType.STRIDER);
    }

    /** Famiglia di un tipo di entita': per ora sempre null. */
    static Tipo di(EntityType<?> tipo) {
        return null;
    }

    private Anatomia() {}

    // Palette dell'anatomia.
    static final int GRASSO = 0xE6C79C;            // grasso sottocute
    static final int OSSO = 0xCFC8B4;              // osso
    static final int OSSO_GIALLO = 0xB8B08A;       // osso ingiallito
    static final int MIDOLLO = 0x9A3A30;           // cavita' centrale delle ossa
    static final int TENDINE = 0xD9CFC0;           // tendini alle estremita' dell'asse lungo
    static final int CERVELLO = 0xD49AA4;          // cervello
    static final int CERVELLO_PIEGA = 0xA8607A;    // i solchi del cervello
    static final int TNT = 0xDB3A2A;               // il TNT del creeper
    static final int TNT_FASCIA = 0xE8E8E8;        // la fascia attorno al TNT
    static final int POLVERE = 0x3E4A3A;           // polvere da sparo
    static final int CAVO = 0x1A1414;              // vuoti scuri
    static final int SCULK = 0x0E2A2E;             // tracce buie nel dentro del Warden
    static final int SCULK_VENA = 0x2BC4C4;        // venature accese

    /** La geometria anatomica cambia ancora. */
    static final boolean WIP = true;

    /**
     * Colore interno di una cella.
     *
     * @param carne  tinta della polpa
     * @param i,j,k  posizione nella maglia (j dal basso)
     * @param sx,sy,sz dimensione della parte, in celle
     * @param rumore  valore in [0,1) per le fibre irregolari
     * @return il colore RGB della cella
     */
    static int colore(Tipo t, int carne, int i, int j, int k, int sx, int sy, int sz, float rumore) {
        // d is the distance in cells from the nearest face: 0 on the wall, growing toward the
        // centre. Each coordinate must lie in 0..size-1, or d goes negative.
        int d = Math.min(Math.min(i, sx - 1 - i), Math.min(j, sy - 1 - j));
        d = Math.min(d, Math.min(k, sz - 1 - k));
        // m is the deepest d the thinnest side allows. It is at least 1, so parts one or two cells
        // thick never divide by zero, and f stays in [0,1]. Example: 12x18x10 gives m = 4, and the
        // centre cell (5,9,5) has d = 4, f = 1.
        int m = Math.max(1, (Math.min(sx, Math.min(sy, sz)) - 1) / 2);
        float f = (float) d / m;
        // Asse lungo: la dimensione maggiore (a parita' vince y, poi x);
        // a e b sono le coordinate sulle altre due.
        int lungo;
        int quanto;
        int a;
        int b;
        // Example: 8x12x4 takes y as the long axis, so lungo = j and quanto = 12.
        if (sy >= sx && sy >= sz) { lungo = j; quanto = sy; a = i; b = k; }
        else if (sx >= sz) { lungo = i; quanto = sx; a = j; b = k; }
        else { lungo = k; quanto = sz; a = i; b = j; }
        // Forme lette dall'ingombro: il busto e' alto e largo, la testa e' un
        // cubo quasi regolare di lato tra 6 e 10.
        boolean busto = sy >= 10 && Math.max(sx, sz) >= 6;
        // A head needs !busto, so a 10x10x10 cube counts as a torso, not a head.
        boolean testa = !busto
                && Math.abs(sx - sy) <= 1 && Math.abs(sy - sz) <= 1
                && sx >= 6 && sx <= 10;
        switch (t) {
            case UCCELLO:
                if (testa && f > 0.4F) return CERVELLO;
                if (f > 0.85F) return CAVO;
                if (f > 0.6F) return OSSO;
                return fibre(carne, a, b, rumore);
            case PESCE:
                if (f > 0.85F) return OSSO;                   // colonna vertebrale
                // polpa a sfoglie: ogni 3 celle lungo il corpo una fetta piu' scura
                return lungo % 3 == 0 ? scuro(carne, 0.86F) : carne;
            case MARCIO:
                if (testa && f > 0.4F) return scuro(CERVELLO, 0.7F);
                if (f > 0.65F) return OSSO_GIALLO;
                return fibre(carne, a, b, rumore);
            case OSSA:
                // niente polpa: nel busto costole alternate a vuoti
                if (busto) return lungo % 3 == 0 ? OSSO : CAVO;
                return f > 0.7F ? 0x5A3A30 : OSSO;
            case CREEPER:
                if (busto && f > 0.34F)
                    return Math.abs(lungo - quanto / 2) <= 1 ? TNT_FASCIA : TNT;
                if (testa && f > 0.34F) return rumore < 0.3F ? CERVELLO_PIEGA : CERVELLO;
                return f > 0.5F ? OSSO : POLVERE;
            case WARDEN:
                if (busto && f > 0.3F)
                    // busto: osso a strati, sculk venato in mezzo
                    return lungo % 3 == 0 ? OSSO : (rumore < 0.12F ? SCULK_VENA : SCULK);
                return rumore < 0.08F ? SCULK_VENA : carne;
            case STRIDER:
                // poca carne: dentro e' quasi tutto osso
                return f > 0.4F ? OSSO : fibre(carne, a, b, rumore);
            default: // MAMMIFERO
                if (testa) return f > 0.4F ? (rumore < 0.3F ? CERVELLO_PIEGA : CERVELLO) : OSSO;
                // Fat appears only on the first inner layer, and only in parts at least 7 cells
                // thick (m >= 3). Thinner parts go straight to bone or flesh.
                if (d == 1 && m >= 3) return GRASSO;   // sottopelle
                if (f > 0.88F && m >= 3) return MIDOLLO;
                // Example: a 4x12x4 leg has m = 1, so every cell one in from the wall has f = 1
                // and is bone.
                if (f > 0.65F) return OSSO;
                // Tendons sit on the second layer from each end of the long axis, and only when
                // that axis is at least 8 cells.
                if ((lungo == 1 || lungo == quanto - 2) && quanto >= 8) return TENDINE;
                return fibre(carne, a, b, rumore);
        }
    }

    /**
     * Polpa a fibre: una striscia scura ogni tre, con qualche cella piu'
     * chiara sparsa secondo il rumore.
     */
    static int fibre(int carne, int i, int j, float rumore) {
        // Diagonal stripes: one cell in three, where i + 2j is a multiple of 3. Coordinates are
        // expected to be non-negative, since a negative sum gives a negative remainder.
        if ((i + 2 * j) % 3 == 0) return scuro(carne, 0.8F);
        // A factor above 1 lightens the colour; scuro clamps each channel at 255.
        if (rumore < 0.15F) return scuro(carne, 1.12F);
        return carne;
    }

    /** Scala i canali RGB di k, troncati a 255. */
    static int scuro(int rgb, float k) {
        // Channels are truncated, not rounded: 142 * 0.8 = 113.6 becomes 113.
        int r = Math.min(255, (int) (((rgb >> 16) & 255) * k));
        int g = Math.min(255, (int) (((rgb >> 8) & 255) * k));
        int bl = Math.min(255, (int) ((rgb & 255) * k));
        return (r << 16) | (g << 8) | bl;
    }

    /** Controlla le regole su casi di riferimento: se una cambia, lancia
     *  AssertionError. */
    static void check() {
        int carne = 0x8E2B2B;
        // The leg cell has d = 1, m = 1 and f = 1. It gets no fat because m < 3, so it is bone.
        if (colore(Tipo.MAMMIFERO, carne, 1, 6, 1, 4, 12, 4, 0.5F) != OSSO)
            throw new AssertionError("osso gamba");
        if (colore(Tipo.MAMMIFERO, carne, 1, 9, 5, 12, 18, 10, 0.5F) != GRASSO)
            throw new AssertionError("grasso");
        if (colore(Tipo.MAMMIFERO, carne, 5, 9, 5, 12, 18, 10, 0.5F) != MIDOLLO)
            throw new AssertionError("midollo");
        // The creeper torso cell (3,6,1) has f = 1 and sits at j = quanto / 2 = 6, inside the
        // band. Layer j = 2 is four layers away, so it is TNT.
        if (colore(Tipo.CREEPER, carne, 3, 6, 1, 8, 12, 4, 0.5F) != TNT_FASCIA)
            throw new AssertionError("fascia");
        if (colore(Tipo.CREEPER, carne, 3, 2, 1, 8, 12, 4, 0.5F) != TNT)
            throw new AssertionError("tnt");
        // 8x8x8 is a head, not a torso (sy < 10), and its centre has f = 1.
        if (colore(Tipo.CREEPER, carne, 3, 3, 3, 8, 8, 8, 0.5F) != CERVELLO)
            throw new AssertionError("cervello");
        // With y as the long axis, layer 3 is a rib and layer 4 a gap.
        if (colore(Tipo.OSSA, carne, 3, 3, 1, 8, 12, 4, 0.5F) != OSSO
                || colore(Tipo.OSSA, carne, 3, 4, 1, 8, 12, 4, 0.5F) != CAVO)
            throw new AssertionError("costole");
    }
}
