// Stand-in for Minecraft's net.minecraft.world.entity.monster.Slime: keeps its size; drops items as item entities in its level.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }
    private int size = 1;
    /**
     * Always 1 in this stub, since nothing sets it; Minecraft's slime has a synced size that can
     * be set.
     */
    public int getSize() { return size; }

    public ItemEntity spawnAtLocation(ItemLike item) {
        ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(item));
        level().addFreshEntity(drop);
        return drop;
    }

    @Override protected void registerGoals() {
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }
}
