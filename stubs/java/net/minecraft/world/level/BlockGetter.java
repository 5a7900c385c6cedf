// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: reads block states; rays walk block by block.
package net.minecraft.world.level;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** The first block along the ray that stops it, or a miss at the ray's end. */
    default BlockHitResult clip(ClipContext ctx) { return walk(this, ctx.getFrom(), ctx.getTo(), ctx::stopsAt); }
    default BlockHitResult isBlockInLine(ClipBlockStateContext ctx) { return walk(this, ctx.getFrom(), ctx.getTo(), ctx.isTargetBlock()); }

    /** Voxel walk from..to (full-cube blocks). */
    static BlockHitResult walk(BlockGetter g, Vec3 from, Vec3 to, Predicate<BlockState> stops) {
        // Every stopping block is treated as a full cube, so hits land on cube faces, unlike
        // Minecraft, whose clip tests each block's collision, outline or fluid shape as the
        // context asks.
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx), tdy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy), tdz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        double t = 0;
        Direction face = null;
        for (int guard = 0; guard < 100_000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (stops.test(g.getBlockState(pos))) {
                Vec3 at = from.add(dx * t, dy * t, dz * t);
                return face == null ? new BlockHitResult(at, nearest(-dx, -dy, -dz), pos, true) : new BlockHitResult(at, face, pos, false);
            }
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.miss(to, nearest(dx, dy, dz), BlockPos.containing(to));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
