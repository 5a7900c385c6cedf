// Stand-in for Tensura's io.github.manasmods.tensura.storage.TensuraStorages: each entity's existence
// (magicule and aura pools), kept by UUID.
package io.github.manasmods.tensura.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraStorages {
    public static final class Existence {
        private double magicule, aura;

        public double getMagicule() { return magicule; }
        public void setMagicule(double value) { magicule = value; }
        public double getAura() { return aura; }
        public void setAura(double value) { aura = value; }
    }

    private static final Map<UUID, Existence> EXISTENCES = new HashMap<>();

    private TensuraStorages() {}

    /**
     * Pools sit in a static map keyed by UUID here, not stored with the entity as Tensura does.
     */
    public static Existence getExistenceFrom(LivingEntity entity) { return EXISTENCES.computeIfAbsent(entity.getUUID(), id -> new Existence()); }
}
