// Stand-in for playerAnimator's FirstPersonConfiguration: which arms and items show in first person.
package dev.kosmx.playerAnim.api.firstPerson;

public class FirstPersonConfiguration {
    private boolean showRightArm, showLeftArm, showRightItem = true, showLeftItem = true;

    public FirstPersonConfiguration setShowRightArm(boolean show) { showRightArm = show; return this; }
    public FirstPersonConfiguration setShowLeftArm(boolean show) { showLeftArm = show; return this; }
}
