// Stand-in for the core mod's com.alvevo.authcore.voxel.common.ServerDamageEvents: damage a player takes
// carves voxels out of one of her parts (at most a quarter of it a hit), bloodied. Parts held empty on
// purpose (tenutaVuota) and bodiless players (VoxelGate.senzaCorpo) are left alone.
package com.alvevo.authcore.voxel.common;

import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.VoxelGate;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.BiPredicate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "reauthcore")
public final class ServerDamageEvents {
    public static BiPredicate<Player, VoxelBodyPart> tenutaVuota = (p, part) -> false;

    /** Voxels carved per point of damage. */
    private static final int PER_POINT = 6;

    private ServerDamageEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || event.getNewDamage() <= 0 || VoxelGate.senzaCorpo.test(p)) return;
        List<VoxelBodyPart> parts = new ArrayList<>();
        for (VoxelBodyPart part : VoxelBodyPart.values())
            if (!tenutaVuota.test(p, part) && !LimbLoss.isMissing(p, part)) parts.add(part);
        if (parts.isEmpty()) return;
        VoxelBodyPart part = parts.get(p.getRandom().nextInt(parts.size()));
        VoxelDamageState s = VoxelDamageManager.serverState(p.getUUID());
        BitSet shell = s.shell(part), flesh = s.flesh(part), bone = s.skeleton(part);
        int n = Math.min(part.volume() / 4, Math.round(event.getNewDamage() * PER_POINT));
        int start = p.getRandom().nextInt(part.volume());
        for (int k = 0; k < part.volume() && n > 0; k++) {
            int i = (start + k) % part.volume();
            if (!flesh.get(i)) continue;
            shell.clear(i); flesh.clear(i); bone.clear(i); s.blood(part)[i] = 3; n--;
        }
        VoxelDamageManager.syncTrackingAndSelf(p, p.getUUID());
    }
}
