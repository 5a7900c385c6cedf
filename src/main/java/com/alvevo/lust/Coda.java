package com.alvevo.lust;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The LUST tail — a visual companion of the authority.
 *
 * <p>Stored on {@code persistentData["reauthlust:coda"]}; it only counts while the player
 * carries LUST. It is sent on login, when someone starts tracking the bearer, and
 * when it is toggled; death takes it off.</p>
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Coda {

    private static final String TAG = "reauthlust:coda";

    private Coda() {}

    /** Whether the player has the tail on and carries LUST.*/
    public static boolean attiva(ServerPlayer player) {
        // Losing LUST hides the tail without clearing the stored flag.
        return player.getPersistentData().getBoolean(TAG) && LustAuthority.carries(player);
    }

    /**
     * Turns the tail on or off and broadcasts the change. {@code attiva=true} is ignored
     * when the player does not carry LUST; an unchanged value sends nothing.
     */
    public static void imposta(ServerPlayer player, boolean attiva) {
        // Turning the tail off is always allowed.
        if (attiva && !LustAuthority.carries(player)) return;
        if (player.getPersistentData().getBoolean(TAG) == attiva) return;
        player.getPersistentData().putBoolean(TAG, attiva);
        // The last argument asks for the animated change, unlike login and tracking.
        LustNetwork.sendCoda(player, null, attiva, true);
    }

    /** On login: sends the present tail without animation.*/
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && attiva(player)) {
            LustNetwork.sendCoda(player, null, true, false);
        }
    }

    /** Entering the range: seen by whoever looks at her.*/
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer lei && attiva(lei)) {
            // Sent only to the new viewer, not to everyone.
            LustNetwork.sendCoda(lei, viewer, true, false);
        }
    }

    /** Death takes the tail off.*/
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // This checks the raw flag, not attiva, so the flag is cleared even when LUST is no longer
        // carried.
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean(TAG)) {
            player.getPersistentData().putBoolean(TAG, false);
            LustNetwork.sendCoda(player, null, false, true);
        }
    }
}
