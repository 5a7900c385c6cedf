// Stand-in for Minecraft's net.minecraft.world.entity.animal.Pufferfish: keeps its puff state.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pufferfish extends AbstractFish {
    public Pufferfish(EntityType<? extends Pufferfish> type, Level level) { super(type, level); }
    private int puffState;
    /**
     * Only stores it, while Minecraft also syncs and resizes.
     */
    public void setPuffState(int puffState) { this.puffState = puffState; }
}
