// Stand-in for the core mod's com.alvevo.authcore.api.Authority: an authority definition and its builder.
package com.alvevo.authcore.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public record Authority(ResourceLocation id, String nameKey, ChatFormatting colour, int hudColour, int threshold,
                        int madnessPerUse, String refusal, String fitsKey, String againKey,
                        List<List<String>> voices, List<Variant> variants) {

    public static Builder builder(ResourceLocation id, String nameKey) { return new Builder(id, nameKey); }

    public static final class Builder {
        private final ResourceLocation id;
        private final String nameKey;
        private ChatFormatting colour = ChatFormatting.LIGHT_PURPLE;
        private int hudColour = -1, threshold = 100, madnessPerUse;
        private String refusal = "", fits = "", again = "";
        private final List<List<String>> voices = new ArrayList<>();
        private final List<Variant> variants = new ArrayList<>();

        private Builder(ResourceLocation id, String nameKey) { this.id = id; this.nameKey = nameKey; }

        public Builder colour(ChatFormatting colour) { this.colour = colour; return this; }
        public Builder hudColour(int argb) { this.hudColour = argb; return this; }
        public Builder threshold(int compatibility) { this.threshold = compatibility; return this; }
        public Builder madnessPerUse(int amount) { this.madnessPerUse = amount; return this; }
        public Builder refusal(String key) { this.refusal = key; return this; }
        public Builder confirm(String fitsKey, String againKey) { this.fits = fitsKey; this.again = againKey; return this; }
        @SafeVarargs
        public final Builder voices(List<String>... tiers) { for (List<String> t : tiers) voices.add(List.copyOf(t)); return this; }
        public Builder variants(Variant... v) { variants.addAll(List.of(v)); return this; }

        public Authority build() {
            return new Authority(id, nameKey, colour, hudColour, threshold, madnessPerUse, refusal, fits, again,
                    List.copyOf(voices), List.copyOf(variants));
        }
    }
}
