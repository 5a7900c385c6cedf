// Stand-in for Minecraft's net.minecraft.world.entity.projectile.LlamaSpit: a llama spit.
package net.minecraft.world.entity.projectile;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class LlamaSpit extends Projectile {
    static final EntityType<LlamaSpit> TYPE = EntityType.Builder.<LlamaSpit>of(LlamaSpit::new, MobCategory.MISC).build("llama_spit");

    public LlamaSpit(EntityType<? extends LlamaSpit> type, Level level) { super(type, level); }
    /**
     * Minecraft's takes a llama and starts slightly in front of it, not centred.
     */
    public LlamaSpit(Level level, LivingEntity owner) { this(TYPE, level); setOwner(owner); setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ()); }
}
