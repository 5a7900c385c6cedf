// Stand-in for the core mod's com.alvevo.authcore.voxel.common.VoxelDamageState: per part the voxels still
// present (shell, flesh, skeleton; a set bit is present) and a blood shade per voxel, plus the blood tint.
package com.alvevo.authcore.voxel.common;

import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.Map;

public class VoxelDamageState {
    private static final class Part {
        BitSet shell, flesh, skeleton;
        byte[] blood;
    }

    private final Map<VoxelBodyPart, Part> parts = new EnumMap<>(VoxelBodyPart.class);
    private int bloodTint;

    public VoxelDamageState() {
        for (VoxelBodyPart p : VoxelBodyPart.values()) parts.put(p, new Part());
        reset();
    }

    public BitSet shell(VoxelBodyPart part) { return parts.get(part).shell; }
    public BitSet flesh(VoxelBodyPart part) { return parts.get(part).flesh; }
    public BitSet skeleton(VoxelBodyPart part) { return parts.get(part).skeleton; }
    public byte[] blood(VoxelBodyPart part) { return parts.get(part).blood; }

    /** Every part intact and clean; the tint stays. */
    public void reset() {
        for (VoxelBodyPart p : VoxelBodyPart.values()) resetPart(p);
    }

    void resetPart(VoxelBodyPart p) {
        Part s = parts.get(p);
        s.shell = p.createFreshShellMask(); s.flesh = p.createFreshFleshMask(); s.skeleton = p.skeletonMask();
        s.blood = new byte[p.volume()];
    }

    public boolean hasDamage() {
        for (VoxelBodyPart p : VoxelBodyPart.values()) if (!intact(p)) return true;
        return false;
    }

    /** All voxels present and no blood on the part. */
    boolean intact(VoxelBodyPart p) {
        Part s = parts.get(p);
        for (byte b : s.blood) if (b != 0) return false;
        return s.shell.equals(p.createFreshShellMask()) && s.flesh.equals(p.createFreshFleshMask())
                && s.skeleton.equals(p.skeletonMask());
    }

    public int bloodTint() { return bloodTint; }
    public void setBloodTint(int rgb) { bloodTint = rgb; }

    public VoxelDamageState copy() {
        VoxelDamageState c = new VoxelDamageState();
        c.bloodTint = bloodTint;
        for (VoxelBodyPart p : VoxelBodyPart.values()) {
            Part from = parts.get(p), to = c.parts.get(p);
            to.shell = (BitSet) from.shell.clone(); to.flesh = (BitSet) from.flesh.clone();
            to.skeleton = (BitSet) from.skeleton.clone(); to.blood = Arrays.copyOf(from.blood, from.blood.length);
        }
        return c;
    }

    /** Deterministic per-voxel value in [0, 1). */
    public static double normalizedHashFor(VoxelBodyPart part, int index) {
        int h = (part.ordinal() + 1) * 0x9E3779B9 ^ index * 0x85EBCA6B;
        h ^= h >>> 15; h *= 0x2C1B3C6D; h ^= h >>> 12; h *= 0x297A2D39; h ^= h >>> 15;
        return (h >>> 8) / (double) (1 << 24);
    }
}
