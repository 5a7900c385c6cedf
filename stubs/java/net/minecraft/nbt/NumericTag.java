// Stand-in for Minecraft's net.minecraft.nbt.NumericTag and its byte/short/int/long/float/double kinds.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public short getAsShort() { return getAsNumber().shortValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    @Override public Tag copy() { return this; }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    /**
     * Prints the bare number; Minecraft's SNBT adds a suffix for each kind except int, for example
     * "1b", "1s", "1L", "1.0f" and "1.0d".
     */
    @Override public String toString() { return getAsNumber().toString(); }

    static NumericTag of(byte id, Number n) {
        return new NumericTag() {
            @Override public Number getAsNumber() { return n; }
            @Override public byte getId() { return id; }
            @Override public void write(DataOutput out) throws IOException {
                switch (id) {
                    case TAG_BYTE -> out.writeByte(n.byteValue());
                    case TAG_SHORT -> out.writeShort(n.shortValue());
                    case TAG_INT -> out.writeInt(n.intValue());
                    case TAG_LONG -> out.writeLong(n.longValue());
                    case TAG_FLOAT -> out.writeFloat(n.floatValue());
                    default -> out.writeDouble(n.doubleValue());
                }
            }
            @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.getId() == id && t.getAsNumber().equals(n); }
        };
    }
}
