// Stand-in for the core mod's server tick handling: regrowth, knockdowns, ragdolls, detached parts, temporary blocks.
package com.alvevo.authcore;

import com.alvevo.authcore.voxel.Knockdown;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.ServerDetachedPartManager;
import com.alvevo.authcore.voxel.common.ServerRagdollManager;
import com.alvevo.authcore.world.TempBlocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "reauthcore")
public final class CoreTicks {
    private CoreTicks() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Regeneration.tick();
        Knockdown.tick(event.getServer());
        ServerRagdollManager.tick();
        ServerDetachedPartManager.tick();
        TempBlocks.tick();
    }
}
