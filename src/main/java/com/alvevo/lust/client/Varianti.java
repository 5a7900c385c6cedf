package com.alvevo.lust.client;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.connection.ConnectionType;

/**
 * Copia la variante di un mob (i suoi dati sincronizzati non di default) su un sosia, passando
 * per una stringa Base64.
 */
final class Varianti {

    /** Gli id di dati fino a questo compreso non vengono copiati. */
    private static final int BASE = 15;
    /** Marcatore di fine lista. */
    private static final int FINE = 0xFF;

    private Varianti() {}

    /**
     * I dati sincronizzati non di default del mob con id oltre {@code BASE}, codificati in Base64;
     * stringa vuota se non ce ne sono, se sono troppi o se non si lasciano scrivere.
     */
    static String di(LivingEntity mob) {
        List<SynchedEntityData.DataValue<?>> valori = mob.getEntityData().getNonDefaultValues();
        if (valori == null || valori.isEmpty()) return "";
        // Registry access is passed because some data serializers encode registry entries.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                mob.registryAccess(), ConnectionType.NEOFORGE);
        try {
            int scritti = 0;
            for (SynchedEntityData.DataValue<?> v : valori) {
                // For example id 15 is skipped and id 16 is copied.
                if (v.id() <= BASE) continue;
                // Each value writes its own id byte first, and applica reads that byte back as the
                // loop key.
                v.write(buf);
                scritti++;
            }
            // Returning here skips the end marker, but the finally block still releases the
            // buffer.
            if (scritti == 0) return "";
            buf.writeByte(FINE);
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            String out = Base64.getEncoder().encodeToString(bytes);
            // Oltre 8000 caratteri si rinuncia alla variante.
            return out.length() > 8000 ? "" : out;
        } catch (RuntimeException rotto) {
            return "";   // una creatura che non si lascia serializzare resta senza variante
        } finally {
            buf.release();
        }
    }

    /** Riapplica al sosia i dati codificati da {@link #di}. */
    static void applica(LivingEntity sosia, String variante) {
        if (variante == null || variante.isEmpty()) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(Base64.getDecoder().decode(variante)),
                sosia.registryAccess(), ConnectionType.NEOFORGE);
        try {
            List<SynchedEntityData.DataValue<?>> valori = new ArrayList<>();
            int id;
            while ((id = buf.readUnsignedByte()) != FINE) valori.add(SynchedEntityData.DataValue.read(buf, id));
            // Values are assigned only after the whole list has been read, so a half-read string
            // changes nothing.
            sosia.getEntityData().assignValues(valori);
        } catch (RuntimeException ignora) {
            // Dati illeggibili: il sosia resta senza variante.
        } finally {
            buf.release();
        }
    }
}
