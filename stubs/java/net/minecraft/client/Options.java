// Stand-in for Minecraft's Options: the key mappings the mod and the player's input read, the camera type and hideGui.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward");
    public final KeyMapping keyDown = new KeyMapping("key.back");
    public final KeyMapping keyLeft = new KeyMapping("key.left");
    public final KeyMapping keyRight = new KeyMapping("key.right");
    public final KeyMapping keyJump = new KeyMapping("key.jump");
    public final KeyMapping keyShift = new KeyMapping("key.sneak");
    public final KeyMapping keySprint = new KeyMapping("key.sprint");
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
}
