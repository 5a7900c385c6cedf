// Stand-in for Minecraft's net.minecraft.nbt.IntTag: factory of int tags.
package net.minecraft.nbt;

public final class IntTag {
    private IntTag() {}
    public static NumericTag valueOf(int v) { return NumericTag.of(Tag.TAG_INT, v); }
}
