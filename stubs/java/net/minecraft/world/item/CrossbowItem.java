// Stand-in for Minecraft's net.minecraft.world.item.CrossbowItem: the crossbow kind of item.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties p) { super(p); }
}
