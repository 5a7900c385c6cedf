// Stand-in for Minecraft's net.minecraft.world.item.AxeItem: the axe kind of item.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties p) { super(p); }
}
