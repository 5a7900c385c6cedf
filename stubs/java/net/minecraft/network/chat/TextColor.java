// Stand-in for Minecraft's net.minecraft.network.chat.TextColor: an RGB text colour.
package net.minecraft.network.chat;

public record TextColor(int value) {
    public int getValue() { return value; }
}
