// Stand-in for Minecraft's SoundManager: nothing is heard; tickable sounds are kept and ticked until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) { playing.add(sound); }
    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }
    public List<SoundInstance> playing() { return playing; }

    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(s);
            } else {
                playing.remove(s); // a one-shot sound is over after its tick
            }
        }
    }
}
