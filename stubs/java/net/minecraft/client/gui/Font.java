// Stand-in for Minecraft's Font: measures text plainly, 6 px a character; draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(Component text) { return text == null ? 0 : width(text.getString()); }

    /** The longest prefix of text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
