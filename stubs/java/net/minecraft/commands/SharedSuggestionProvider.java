// Stand-in for Minecraft's SharedSuggestionProvider: the static helpers that fill a SuggestionsBuilder.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {

    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        // Only prefixes of the whole name match here, while Minecraft also matches text that
        // follows an underscore.
        for (String s : strings) if (s.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(s);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> strings, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) strings::iterator, builder);
    }

    /** An id matches when the typed text starts its full form, or its path (for ids typed without namespace). */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        boolean namespaced = typed.indexOf(':') >= 0;
        for (ResourceLocation id : ids) {
            String full = id.toString();
            // A bare path matches in any namespace here, while Minecraft matches one only under
            // minecraft.
            if (full.startsWith(typed) || !namespaced && id.getPath().startsWith(typed)) builder.suggest(full);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        return suggestResource((Iterable<ResourceLocation>) ids::iterator, builder);
    }
}
