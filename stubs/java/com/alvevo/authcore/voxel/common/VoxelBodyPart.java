// Stand-in for the core mod's com.alvevo.authcore.voxel.common.VoxelBodyPart: the six parts of the voxel body,
// in skin-pixel sizes. Index runs x fastest, then y (0 = top row), then z (0 = front face).
// Shell = the surface voxels, flesh = the whole volume, skeleton = the core under the shell.
package com.alvevo.authcore.voxel.common;

import java.util.BitSet;

public enum VoxelBodyPart {
    HEAD(8, 8, 8), BODY(8, 12, 4), RIGHT_ARM(4, 12, 4), LEFT_ARM(4, 12, 4), RIGHT_LEG(4, 12, 4), LEFT_LEG(4, 12, 4);

    private final int sx, sy, sz;
    private final BitSet shell = new BitSet(), flesh = new BitSet(), skeleton = new BitSet();

    VoxelBodyPart(int sx, int sy, int sz) {
        this.sx = sx; this.sy = sy; this.sz = sz;
        for (int z = 0; z < sz; z++) for (int y = 0; y < sy; y++) for (int x = 0; x < sx; x++) {
            int i = index(x, y, z);
            boolean surface = x == 0 || y == 0 || z == 0 || x == sx - 1 || y == sy - 1 || z == sz - 1;
            flesh.set(i);
            (surface ? shell : skeleton).set(i);
        }
    }

    public int sizeX() { return sx; }
    public int sizeY() { return sy; }
    public int sizeZ() { return sz; }
    public int volume() { return sx * sy * sz; }
    public int index(int x, int y, int z) { return x + sx * (y + sy * z); }
    public BitSet createFreshShellMask() { return (BitSet) shell.clone(); }
    public BitSet createFreshFleshMask() { return (BitSet) flesh.clone(); }
    public BitSet skeletonMask() { return (BitSet) skeleton.clone(); }
}
