// Stand-in for playerAnimator's KeyframeAnimation: a named clip and its length in ticks (keyframes are not kept).
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.api.IPlayable;

public class KeyframeAnimation implements IPlayable {
    private final String name;
    public final int endTick;

    public KeyframeAnimation(String name, int endTick) { this.name = name; this.endTick = endTick; }
    @Override public String getName() { return name; }
}
