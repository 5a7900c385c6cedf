// Stand-in for Minecraft's net.minecraft.nbt.LongTag: factory of long tags.
package net.minecraft.nbt;

public final class LongTag {
    private LongTag() {}
    public static NumericTag valueOf(long v) { return NumericTag.of(Tag.TAG_LONG, v); }
}
