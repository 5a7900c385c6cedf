// Stand-in for Minecraft's net.minecraft.world.item.SwordItem: the sword kind of item.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties p) { super(p); }
}
