// Stand-in for Minecraft's EntityAnchorArgument: only the Anchor (feet or eyes of an entity) is used.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET, EYES;

        public Vec3 apply(Entity entity) { return this == EYES ? entity.getEyePosition() : entity.position(); }
    }
}
