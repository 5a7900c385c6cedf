// Stand-in for Minecraft's byte/int/long array tags of net.minecraft.nbt: an array value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * One class stands in for Minecraft's three classes ByteArrayTag, IntArrayTag and LongArrayTag,
 * which are told apart only by id.
 */
public final class ArrayTag implements Tag {
    final byte id;
    final Object array; // byte[], int[] or long[]
    ArrayTag(byte id, Object array) { this.id = id; this.array = array; }

    @Override public byte getId() { return id; }
    @Override public Tag copy() {
        return new ArrayTag(id, array instanceof byte[] b ? b.clone() : array instanceof int[] i ? i.clone() : ((long[]) array).clone());
    }
    @Override public void write(DataOutput out) throws IOException {
        if (array instanceof byte[] b) { out.writeInt(b.length); out.write(b); }
        else if (array instanceof int[] a) { out.writeInt(a.length); for (int v : a) out.writeInt(v); }
        else { long[] a = (long[]) array; out.writeInt(a.length); for (long v : a) out.writeLong(v); }
    }
    @Override public boolean equals(Object o) { return o instanceof ArrayTag t && t.id == id && Arrays.deepEquals(new Object[]{array}, new Object[]{t.array}); }
    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{array}); }
    /**
     * Arrays.toString adds its own brackets and spaces, giving "[B;[1, 2]]" where Minecraft's SNBT
     * gives "[B;1B,2B]".
     */
    @Override public String toString() {
        return array instanceof byte[] b ? "[B;" + Arrays.toString(b) + "]" : array instanceof int[] i ? "[I;" + Arrays.toString(i) + "]" : "[L;" + Arrays.toString((long[]) array) + "]";
    }
}
