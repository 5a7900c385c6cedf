// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: factory of byte tags.
package net.minecraft.nbt;

public final class ByteTag {
    private ByteTag() {}
    public static NumericTag valueOf(byte b) { return NumericTag.of(Tag.TAG_BYTE, b); }
    public static NumericTag valueOf(boolean b) { return valueOf((byte) (b ? 1 : 0)); }
}
