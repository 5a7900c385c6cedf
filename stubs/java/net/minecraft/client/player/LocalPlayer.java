// Stand-in for Minecraft's LocalPlayer: the client's own player with its movement input; the messages
// shown to it (chat and action bar) are kept in order for the start code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    public final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** As the game's Player.tick does on the client too: the player tick events around the tick. */
    @Override public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /** As the game's keyboard input does each tick: the held movement keys into the input (slower when sneaking),
     *  and the player sneaks while the sneak key is held. */
    @Override public void aiStep() {
        var keys = net.minecraft.client.Minecraft.getInstance().options;
        setShiftKeyDown(keys.keyShift.isDown());
        input.up = keys.keyUp.isDown(); input.down = keys.keyDown.isDown();
        input.left = keys.keyLeft.isDown(); input.right = keys.keyRight.isDown();
        input.jumping = keys.keyJump.isDown();
        input.tick(keys.keyShift.isDown(), 0.3F);
        super.aiStep();
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
}
