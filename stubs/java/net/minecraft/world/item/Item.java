// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind with a stack size and durability.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize, maxDamage;

    public Item(Properties p) { this.maxStackSize = p.maxStackSize; this.maxDamage = p.maxDamage; }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    @Override public Item asItem() { return this; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    /**
     * Only stack size and durability; Minecraft's properties also set rarity, fire resistance and
     * more.
     */
    public static class Properties {
        int maxStackSize = 64, maxDamage;
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
    }
}
