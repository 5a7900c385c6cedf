// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: factory of double tags.
package net.minecraft.nbt;

public final class DoubleTag {
    private DoubleTag() {}
    public static NumericTag valueOf(double v) { return NumericTag.of(Tag.TAG_DOUBLE, v); }
}
