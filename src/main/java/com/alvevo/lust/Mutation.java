package com.alvevo.lust;

import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.BloodEffects;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Il corpo che muta: la pelle e le scale nuove.
 *
 * <p>Se ci sono parti da spellare, prima la pelle cade da quelle parti tick
 * dopo tick, poi la mutazione si salva e il corpo si rigenera. Altrimenti si
 * salva subito.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Mutation {

    private static final String TAG = "LustMutation";

    /** Il PNG più grande che si accetta, in byte. */
    public static final int MASSIMO_PNG = 32 * 1024;

    /** I limiti della scala di ogni parte. */
    public static final float SCALA_MIN = 0.6f;
    public static final float SCALA_MAX = 1.6f;

    /** Gli indici delle scale. */
    public static final int TESTA = 0;
    public static final int BRACCIA = 1;
    public static final int GAMBE = 2;
    public static final int BUSTO = 3;

    /** Quanti tick dura la spellatura. */
    private static final int SPELLA = 26;

    private record Muta(CompoundTag nuova, int parti, int inizio) {
    }

    private static final Map<UUID, Muta> IN_CORSO = new HashMap<>();

    private Mutation() {
    }

    /** Applica la pelle e le scale scelte.
     *  @param parti bitmask delle parti del corpo da spellare prima di mutare. */
    public static void applica(final ServerPlayer player, final byte[] png, final float[] scale,
            final int parti) {
        // Requests are dropped for non-carriers, for an image over 32 KiB, and when there are not
        // exactly four scales.
        if (!LustAuthority.carries(player)
                || png.length > Mutation.MASSIMO_PNG
                || scale.length != 4) {
            return;
        }
        final CompoundTag tag = new CompoundTag();
        // An empty image writes no Skin key, so skin() later gives an empty array.
        if (png.length > 0) {
            tag.putByteArray("Skin", png);
        }
        for (int i = 0; i < 4; i++) {
            // NaN and infinities become 1, then the value is clamped. For example, 2.0 becomes 1.6
            // and 0.3 becomes 0.6.
            tag.putFloat("Scala" + i, Mth.clamp(Float.isFinite(scale[i]) ? scale[i] : 1f,
                    SCALA_MIN, SCALA_MAX));
        }
        // Only the low six bits count, one per body part. With no parts, or with a peel already
        // running for this player, the mutation is saved and sent at once.
        if ((parti & 0b111111) == 0 || IN_CORSO.containsKey(player.getUUID())) {
            player.getPersistentData().put(TAG, tag);
            IN_CORSO.computeIfPresent(player.getUUID(), (id, m) -> new Muta(tag, m.parti(), m.inizio()));
            LustNetwork.sendMutation(player);
            return;
        }
        // The starting tick is kept so tick() can count the ticks since the start.
        IN_CORSO.put(player.getUUID(), new Muta(tag, parti & 0b111111, player.tickCount));
        player.serverLevel().playSound(null, player.blockPosition(),
                LustSounds.CARNE_MUTATION.get(), SoundSource.PLAYERS, 1f, 1f);
    }

    /**
     * Un tick della spellatura in corso. Alla fine salva la mutazione, la
     * manda e fa rigenerare il corpo.
     */
    public static void tick(final ServerPlayer player) {
        final Muta muta = IN_CORSO.get(player.getUUID());
        if (muta == null) {
            return;
        }
        // t is 0 on the first tick after the start.
        final int t = player.tickCount - muta.inizio();
        final VoxelDamageState corpo = VoxelDamageManager.serverState(player.getUUID());
        // The overall progress goes from 1/26 at t = 0 and reaches 1 at t = 25.
        final float quanto = Math.min(1f, (t + 1) / (float) Mutation.SPELLA);
        // La testa si spella per prima, poi busto e braccia, poi il resto.
        for (final VoxelBodyPart parte : VoxelBodyPart.values()) {
            // The mask bit for a part is its ordinal, so only the first six parts can be selected.
            if ((muta.parti() & (1 << parte.ordinal())) == 0) {
                continue;
            }
            final float da = switch (parte) {
                case HEAD -> 0f;
                case BODY, RIGHT_ARM, LEFT_ARM -> 0.25f;
                default -> 0.55f;
            };
            // Each part peels over 0.45 of the overall progress from its own start. At an overall
            // progress of 0.5, the head is at 1, body and arms at about 0.56, and the rest at 0.
            final float suo = Mth.clamp((quanto - da) / 0.45f, 0f, 1f);
            spella(corpo, parte, suo);
        }
        // Ogni tick lo stato del corpo va a sé e a chi lo guarda.
        VoxelDamageManager.syncTrackingAndSelf(player, player.getUUID());
        // Qualche goccia ogni tre tick.
        if (t % 3 == 0) {
            BloodEffects.spawnBleedingDrip(player.serverLevel(),
                    player.position().add(0, player.getBbHeight() * 0.6, 0), 3f,
                    LifeEvents.LUST_BLOOD);
        }
        // At t = 26 every selected part has already peeled fully. The mutation is saved, sent and
        // regeneration starts, in that order.
        if (t >= Mutation.SPELLA) {
            IN_CORSO.remove(player.getUUID());
            player.getPersistentData().put(TAG, muta.nuova());
            LustNetwork.sendMutation(player);
            Regeneration.start(player.getUUID(), 1f, ShapeParts.partsOf(player));
        }
    }

    /**
     * Toglie i voxel del guscio della parte dall'alto in basso, con un po' di
     * disordine, fino a {@code quanto}.
     */
    private static void spella(final VoxelDamageState corpo, final VoxelBodyPart parte,
            final float quanto) {
        if (quanto <= 0f) {
            return;
        }
        final BitSet pelle = corpo.shell(parte);
        for (int i = pelle.nextSetBit(0); i >= 0; i = pelle.nextSetBit(i + 1)) {
            // The index runs along x first, then y, so y is the row within the part.
            final int y = (i / parte.sizeX()) % parte.sizeY();
            // Each voxel peels at its row fraction plus up to ±0.075 of jitter. For example, with
            // 8 rows, row 0 goes at about 0.06 ± 0.075.
            final double tardi = (y + 0.5) / parte.sizeY()
                    + (VoxelDamageState.normalizedHashFor(parte, i) - 0.5) * 0.15;
            if (tardi <= quanto) {
                pelle.clear(i);
            }
        }
    }

    /** Se n'e' andato senza finire di mutare. */
    public static void forget(final ServerPlayer player) {
        // The peel is dropped and nothing is saved.
        IN_CORSO.remove(player.getUUID());
    }

    public static byte[] skin(final Player player) {
        // With no mutation this is an empty array.
        return player.getPersistentData().getCompound(TAG).getByteArray("Skin");
    }

    public static float[] scale(final Player player) {
        final CompoundTag tag = player.getPersistentData().getCompound(TAG);
        final float[] s = new float[4];
        for (int i = 0; i < 4; i++) {
            // A missing scale counts as 1.
            s[i] = tag.contains("Scala" + i) ? tag.getFloat("Scala" + i) : 1f;
        }
        return s;
    }

    public static boolean ha(final Player player) {
        return player.getPersistentData().contains(TAG);
    }

    // ── Ognuno deve sapere di ciascuno ───────────────────────────────────────

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && ha(player)) {
            LustNetwork.sendMutation(player);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(final PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer subject
                && ha(subject)) {
            LustNetwork.sendMutationTo(viewer, subject);
        }
    }

    @SubscribeEvent
    public static void onClone(final PlayerEvent.Clone event) {
        final CompoundTag vecchio = event.getOriginal().getPersistentData();
        if (vecchio.contains(TAG)) {
            // The new player gets its own copy of the tag, not the same tag shared with the old
            // one.
            event.getEntity().getPersistentData().put(TAG, vecchio.getCompound(TAG).copy());
        }
    }

    @SubscribeEvent
    public static void onRespawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && ha(player)) {
            LustNetwork.sendMutation(player);
        }
    }
}
