// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: a value per accessor id, with its default kept.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Object entity;
    private final Map<Integer, Item<?>> items;

    private SynchedEntityData(Object entity, Map<Integer, Item<?>> items) { this.entity = entity; this.items = items; }

    /** Ids continue from those of the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // There is no upper bound here. The game refuses ids above 254, because an id is written
        // as one byte.
        int id = next(owner);
        NEXT_ID.put(owner, id + 1);
        return serializer.createAccessor(id);
    }

    private static int next(Class<?> c) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) { Integer n = NEXT_ID.get(k); if (n != null) return n; }
        return 0;
    }

    /** Stand-in helper: the ids of {@code owner} start at {@code from} (what the game's own base data takes). */
    public static synchronized void reserve(Class<?> owner, int from) { NEXT_ID.merge(owner, from, Math::max); }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        Item<?> item = items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + key.id() + " for " + entity);
        return (T) item.value;
    }

    @SuppressWarnings("unchecked")
    public <T> void set(EntityDataAccessor<T> key, T value) {
        Item<T> item = (Item<T>) items.get(key.id());
        // An id not defined in the builder is added here, instead of failing as it does in the
        // game. A change also neither marks the entry dirty nor notifies the entity, as the game
        // does.
        if (item == null) items.put(key.id(), new Item<>(key, value));
        else item.value = value;
    }


    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : items.values()) if (!Objects.equals(item.value, item.initial)) out.add(item.toValue());
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            Item item = items.get(v.id());
            // An entry whose serializer differs is skipped silently here. The game throws
            // IllegalStateException for it.
            if (item != null && item.accessor.serializer() == v.serializer()) item.value = v.value();
        }
    }

    static final class Item<T> {
        final EntityDataAccessor<T> accessor; final T initial; T value;
        Item(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.initial = value; this.value = value; }
        DataValue<T> toValue() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    public static class Builder {
        private final Object entity;
        private final Map<Integer, Item<?>> items = new TreeMap<>();
        public Builder(Object entity) { this.entity = entity; }
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (items.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            items.put(key.id(), new Item<>(key, value));
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(entity, items); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        /** Writes the id byte, the serializer id and the value. */
        public void write(RegistryFriendlyByteBuf buf) {
            buf.writeByte(id);
            ((FriendlyByteBuf) buf).writeVarInt(EntityDataSerializers.getSerializedId(serializer));
            serializer.write(buf, value);
        }
        /** Reads what {@link #write} wrote after the id byte. */
        public static DataValue<?> read(RegistryFriendlyByteBuf buf, int id) {
            int kind = ((FriendlyByteBuf) buf).readVarInt();
            EntityDataSerializer<?> s = EntityDataSerializers.getSerializer(kind);
            if (s == null) throw new IllegalStateException("Unknown serializer type " + kind);
            return read(buf, id, s);
        }
        private static <T> DataValue<T> read(RegistryFriendlyByteBuf buf, int id, EntityDataSerializer<T> s) {
            return new DataValue<>(id, s, s.read(buf));
        }
    }
}
