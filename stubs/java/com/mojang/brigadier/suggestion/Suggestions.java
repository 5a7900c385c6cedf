// Stand-in for brigadier's Suggestions: the completions offered for one argument.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> suggestions;

    /**
     * Holds no text range, unlike brigadier's Suggestions.
     */
    public Suggestions(List<Suggestion> suggestions) { this.suggestions = List.copyOf(suggestions); }

    public List<Suggestion> getList() { return suggestions; }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(new Suggestions(List.of())); }
}
