// Stand-in for the core mod's com.alvevo.authcore.client.AnimationPass: whether the first-person body pass
// is being drawn (this core draws none, so it never is).
package com.alvevo.authcore.client;

public final class AnimationPass {
    private static boolean firstPerson;

    private AnimationPass() {}

    public static boolean firstPerson() { return firstPerson; }
}
