// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: writes and reads a compound in the binary tag layout.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    /** A compound without a name (the network form): type byte, then the payload. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException { out.writeByte(tag.getId()); if (tag.getId() != Tag.TAG_END) tag.write(out); }
    /**
     * Unlike Minecraft, whose write puts an empty name string between the type byte and the
     * payload, this stub writes no name, and read expects none.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeAnyTag(tag, out); }
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) return null;
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, got " + type);
        return (CompoundTag) payload(type, in, 0);
    }

    /**
     * Only nesting depth is limited here; Minecraft's reader also counts bytes against a quota and
     * fails when that quota is exceeded.
     */
    static Tag payload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case Tag.TAG_BYTE: return NumericTag.of(type, in.readByte());
            case Tag.TAG_SHORT: return NumericTag.of(type, in.readShort());
            case Tag.TAG_INT: return NumericTag.of(type, in.readInt());
            case Tag.TAG_LONG: return NumericTag.of(type, in.readLong());
            case Tag.TAG_FLOAT: return NumericTag.of(type, in.readFloat());
            case Tag.TAG_DOUBLE: return NumericTag.of(type, in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ArrayTag(type, a); }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ArrayTag(type, a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ArrayTag(type, a); }
            case Tag.TAG_LIST: {
                byte el = in.readByte(); int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(payload(el, in, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) { String k = in.readUTF(); c.put(k, payload(t, in, depth + 1)); }
                return c;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
