// Stand-in for Minecraft's net.minecraft.world.level.ItemLike: something that stands for an item.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
