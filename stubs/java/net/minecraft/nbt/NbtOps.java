// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: names the tag format for the stand-in codecs.
package net.minecraft.nbt;

public final class NbtOps {
    public static final NbtOps INSTANCE = new NbtOps();
    private NbtOps() {}
}
