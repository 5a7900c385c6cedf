// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: factory of float tags.
package net.minecraft.nbt;

public final class FloatTag {
    private FloatTag() {}
    public static NumericTag valueOf(float v) { return NumericTag.of(Tag.TAG_FLOAT, v); }
}
