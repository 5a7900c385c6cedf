// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: a ray from..to and what stops it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }
    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Entity getEntity() { return entity; }

    /** Whether the ray stops at this state: any solid block (COLLIDER needs a collision box), fluids as asked. */
    boolean stopsAt(BlockState s) {
        if (s.isAir()) return false;
        if (!s.getFluidState().isEmpty()) return fluid != Fluid.NONE;
        return block != Block.COLLIDER && block != Block.FALLDAMAGE_RESETTING || s.hasCollision();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
