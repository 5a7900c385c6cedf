/*
 * Registers the client command /chimera dump <mob>, which builds a throwaway instance of the named
 * entity type in the client level and reports how its model bones map onto body parts. onRegister
 * wires the Brigadier tree, suggests every registered entity id, and hands the parsed id to dump.
 * dump asks ChimeraRig for a rig and, when there is none, falls back to the universal zones from
 * UniversalParts. Every reported line goes through say, which sends it to chat and appends it to a
 * buffer that is written to the log once at the end. The command returns 1 on success and 0 on any
 * failure.
 */
package com.alvevo.lust.client;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustMod;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Comando client {@code /chimera dump <mob>}: istanzia il mob e ne elenca il
 * rig, parte per parte, in chat e nel log.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ChimeraCommand { private ChimeraCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("chimera")
                .then(Commands.literal("dump")
                        .then(Commands.argument("mob", ResourceLocationArgument.id())
                                .suggests((ctx, b) -> SharedSuggestionProvider
                                        .suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), b))
                                .executes(ctx -> dump(ctx.getSource(),
                                        ResourceLocationArgument.getId(ctx, "mob"))))));
    }

    private static int dump(CommandSourceStack source, ResourceLocation id) {
        ClientLevel level = Minecraft.getInstance().level;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        // Fails with 0 when no world is loaded or the id is not a key of the entity registry.
        if (level == null || type == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            source.sendFailure(Component.literal("Unknown mob: " + id));
            return 0;
        }
        Entity made;
        // Any throwable from creation leaves made null, so a type that can't be built in this
        // level reports "not a living mob" instead of aborting the command.
        try {
            made = type.create(level);
        } catch (Throwable broken) {
            made = null;
        }
        if (!(made instanceof LivingEntity standIn)) {
            source.sendFailure(Component.literal(id + " is not a living mob"));
            return 0;
        }
        // Niente rig: se il modello si legge, restano le zone universali.
        ChimeraRig.Rig rig = ChimeraRig.of(standIn);
        // With no rig, an empty zone set means the model gave nothing to read at all.
        if (rig == null) {
            Set<VoxelBodyPart> zone = UniversalParts.zonesOf(standIn);
            if (zone.isEmpty()) {
                source.sendFailure(Component.literal(id + ": model not readable, nothing recorded"));
                return 0;
            }
            // This buffer is never logged, so the fallback line appears in chat only.
            StringBuilder line = new StringBuilder();
            say(source, line, "Chimera " + id + ": no bones, universal zones " + zone);
            return 1;
        }

        StringBuilder log = new StringBuilder("Chimera dump " + id);
        say(source, log, "Chimera " + id + " (" + rig.all().size() + " bones)");
        // One line per body part in enum order: "-" when unmapped, otherwise "main [via]" with the
        // via name lowercased, plus " + a, b" when the slot has extra bones.
        for (VoxelBodyPart part : VoxelBodyPart.values()) {
            ChimeraRig.Slot slot = rig.slots().get(part);
            String line = slot == null ? "-"
                    : slot.main().name() + " [" + slot.via().name().toLowerCase() + "]"
                    + (slot.with().isEmpty() ? ""
                    : " + " + slot.with().stream().map(ChimeraRig.Bone::name)
                    .collect(Collectors.joining(", ")));
            say(source, log, " " + part.name().toLowerCase() + ": " + line);
        }
        // Extras are listed on a final line, or "-" when there are none.
        say(source, log, " extra: " + (rig.extras().isEmpty() ? "-"
                : rig.extras().stream().map(ChimeraRig.Bone::name).collect(Collectors.joining(", "))));
        // Tutto il dump anche nel log, in un solo blocco.
        LustMod.LOGGER.info(log.toString());
        return 1;
    }

    /** Una riga in chat e la stessa nel testo per il log. */
    private static void say(CommandSourceStack source, StringBuilder log, String line) {
        source.sendSuccess(() -> Component.literal(line), false);
        // The newline goes before each line, so the "Chimera dump <id>" header stays alone on the
        // first line of the logged block.
        log.append('\n').append(line);
    }
}
