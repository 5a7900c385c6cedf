// Stand-in for Minecraft's net.minecraft.network.chat.Style: colour and text formats, immutable.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final TextColor color;
    private final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }

    public TextColor getColor() { return color; }
    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(TextColor c) { return new Style(c, formats); }
    public Style withColor(int rgb) { return withColor(new TextColor(rgb)); }
    public Style withColor(ChatFormatting f) { return f == null || f.getColor() == null ? withColor((TextColor) null) : withColor(f.getColor()); }
    private Style with(ChatFormatting f, Boolean on) {
        Set<ChatFormatting> s = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (Boolean.TRUE.equals(on)) s.add(f); else s.remove(f);
        return new Style(color, s);
    }
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.isColor() ? withColor(f) : with(f, true);
    }
    public Style applyFormats(ChatFormatting... fs) { Style s = this; for (ChatFormatting f : fs) s = s.applyFormat(f); return s; }
    /** This style laid over another: what this one sets wins. */
    public Style applyTo(Style other) {
        // Formats are only ever added here, so any format set on the other style stays on. In the
        // game, each format this style leaves unset is inherited, and one it sets explicitly off
        // overrides the other style's.
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(other.formats); s.addAll(formats);
        return new Style(color != null ? color : other.color, s);
    }

    @Override public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.formats.equals(formats); }
    @Override public int hashCode() { return java.util.Objects.hash(color, formats); }
    @Override public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
