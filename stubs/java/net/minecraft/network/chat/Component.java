// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text; translatable text resolves its key
// from assets/<ns>/lang/en_us.json on the classpath, falling back to the key.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();
    Style getStyle();
    List<Component> getSiblings();
    MutableComponent copy();
    default MutableComponent plainCopy() { return copy(); }

    static MutableComponent empty() { return new MutableComponent(null, ""); }
    static MutableComponent literal(String text) { return new MutableComponent(null, text); }
    static MutableComponent translatable(String key) { return new MutableComponent(key, null); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, null, args); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return Language.has(key) ? translatable(key, args) : literal(fallback);
    }
    static Component nullToEmpty(String text) { return text == null ? empty() : literal(text); }
}
