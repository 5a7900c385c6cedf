// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: a named sound (playing it does nothing).
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;

    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) { this.location = location; this.fixedRange = fixedRange; }
    /**
     * There is no createFixedRangeEvent here as there is in the game, so fixedRange() is always
     * empty.
     */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, Optional.empty()); }

    public ResourceLocation getLocation() { return location; }
    public ResourceLocation location() { return location; }
    public Optional<Float> fixedRange() { return fixedRange; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
