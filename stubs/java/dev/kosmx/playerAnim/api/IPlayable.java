// Stand-in for playerAnimator's IPlayable: something that can be played as a player animation.
package dev.kosmx.playerAnim.api;

public interface IPlayable {
    String getName();
}
