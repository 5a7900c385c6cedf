/*
 * Registers a client-only /wings beat command that reads or sets WingsSkin.battito, the flight
 * wing-beat multiplier that WingsSkin and WingsSounds read. With no argument it only reports the
 * current value. With a float it first stores the value and then reports it.
 */
package com.alvevo.lust.client;

import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/** Comando client-side {@code /wings beat <valore>}: regola il battito delle ali in volo. Solo il tuo schermo. */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class WingsCommand {

    private WingsCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("wings")
                .then(Commands.literal("beat")
                    .executes(ctx -> {
                        ctx.getSource().sendSuccess(() -> Component.literal("Wing beat in flight: " + WingsSkin.battito + "x"), false);
                        return 1;
                    })
                    .then(Commands.argument("value", FloatArgumentType.floatArg(0.1F, 6.0F))
                        .executes(ctx -> {
                            // Brigadier has already rejected values outside 0.1 to 6.0, so the
                            // shared field never gets an out-of-range value from here. Returning 1
                            // marks the command as successful.
                            WingsSkin.battito = FloatArgumentType.getFloat(ctx, "value");
                            ctx.getSource().sendSuccess(() -> Component.literal("Wing beat in flight: " + WingsSkin.battito + "x"), false);
                            return 1;
                        }))));
    }
}
