// Stand-in for Minecraft's Gui (the HUD): only the left column height the mod reads.
package net.minecraft.client.gui;

public class Gui {
    public int leftHeight = 39;
}
