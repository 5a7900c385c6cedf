// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: text (literal or translatable),
// a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /**
     * This pattern also matches %d, which the game's translation pattern rejects. In the game, a
     * pattern with any conversion other than %s or %% is shown untranslated.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String key, literal;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String key, String literal, Object... args) { this.key = key; this.literal = literal; this.args = args; }

    public String getKey() { return key; }

    /** This component's own text, without siblings. */
    public String contents() {
        if (key == null) return literal;
        String pattern = Language.get(key);
        if (pattern == null) return key;
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int next = 0, last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) { out.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Here, an index with no argument (such as %3$s with two arguments) is simply dropped.
            // The game instead rejects the whole pattern and shows it untranslated.
            if (i >= 0 && i < args.length) out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return out.append(pattern.substring(last)).toString();
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(contents());
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(key, literal, args);
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }
    @Override public MutableComponent plainCopy() { return new MutableComponent(key, literal, args); }

    public MutableComponent withStyle(Style s) { style = s.applyTo(style); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent withStyle(ChatFormatting... formats) { style = style.applyFormats(formats); return this; }
    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(c.key, key) && java.util.Objects.equals(c.literal, literal)
                && Arrays.equals(c.args, args) && c.siblings.equals(siblings) && c.style.equals(style);
    }
    @Override public int hashCode() { return getString().hashCode(); }
    @Override public String toString() { return getString(); }
}
