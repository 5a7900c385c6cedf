// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the kinds of synced value the mod uses, each with a numeric id.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public final class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> ALL = new ArrayList<>();

    public static final EntityDataSerializer<Byte> BYTE = add(new EntityDataSerializer<>(
            (b, v) -> b.writeByte(v), b -> b.readByte(), v -> v));
    public static final EntityDataSerializer<Integer> INT = add(new EntityDataSerializer<>(
            (b, v) -> b.writeVarInt(v), b -> b.readVarInt(), v -> v));
    public static final EntityDataSerializer<Float> FLOAT = add(new EntityDataSerializer<>(
            (b, v) -> b.writeFloat(v), b -> b.readFloat(), v -> v));
    public static final EntityDataSerializer<Boolean> BOOLEAN = add(new EntityDataSerializer<>(
            (b, v) -> b.writeBoolean(v), b -> b.readBoolean(), v -> v));
    public static final EntityDataSerializer<Vector3f> VECTOR3 = add(new EntityDataSerializer<>(
            (b, v) -> { b.writeFloat(v.x()); b.writeFloat(v.y()); b.writeFloat(v.z()); },
            b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat()), Vector3f::new));

    private EntityDataSerializers() {}

    private static <T> EntityDataSerializer<T> add(EntityDataSerializer<T> s) { ALL.add(s); return s; }
    /**
     * Ids are positions in this five-entry list (FLOAT 2, BOOLEAN 3, VECTOR3 4). They therefore
     * differ from the game's, which registers more serializers between these.
     */
    public static int getSerializedId(EntityDataSerializer<?> s) { return ALL.indexOf(s); }
    public static EntityDataSerializer<?> getSerializer(int id) { return id >= 0 && id < ALL.size() ? ALL.get(id) : null; }
}
