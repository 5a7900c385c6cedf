/*
 * Registers the op-only "/lust" command tree and maps each subcommand to a small handler that
 * calls into the shape, limb loss, regeneration, madness, affinity and life-reserve code for a
 * player. Registration happens once, when the commands event fires, and each handler then runs on
 * its own with no state shared between calls. Handlers report back to the command source and
 * return 1 on success or 0 on failure, which Brigadier passes on as the command result. Most
 * handlers act on the player who runs the command. Only info, lives, limb and affinity can name
 * another player.
 */
package com.alvevo.lust;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.alvevo.authcore.Compatibility;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Comandi di test Lust (permesso 2). /lust shape trasforma il giocatore
 * nel tipo di entità indicato.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class LustCommand {

    /** Completamento con i nomi delle parti del corpo, in minuscolo. */
    private static final SuggestionProvider<CommandSourceStack> PARTI =
            (context, builder) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(VoxelBodyPart.values())
                            .map(p -> p.name().toLowerCase(Locale.ROOT)),
                    builder);

    /** Tutti i tipi di entità registrati. */
    private static final SuggestionProvider<CommandSourceStack> ENTITY_TYPES =
            (context, builder) -> SharedSuggestionProvider.suggestResource(
                    BuiltInRegistries.ENTITY_TYPE.keySet().stream(), builder);

    /**
     * Private so the class is never instantiated; every member is static and reached through the
     * event subscription.
     */
    private LustCommand() {
    }

    /**
     * Picked up through the EventBusSubscriber annotation. The permission check on the root
     * literal covers every subcommand below it. Branches that call getPlayerOrException throw a
     * command error when run from a non-player source such as the console.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Numeric arguments are range-checked by Brigadier before any handler runs: lives 0 to
        // 1000, regen speed 0.1 to 8, scratch angle -360 to 360, affinity 0 to 100. So the
        // handlers never see out-of-range values.
        event.getDispatcher().register(
                Commands.literal("lust")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("shape")
                                .then(Commands.literal("clear")
                                        .executes(c -> shapeClear(c.getSource(),
                                                c.getSource().getPlayerOrException())))
                                .then(Commands.argument("type", ResourceLocationArgument.id())
                                        .suggests(ENTITY_TYPES)
                                        .executes(c -> shape(c.getSource(),
                                                c.getSource().getPlayerOrException(),
                                                ResourceLocationArgument.getId(c, "type")))))
                        .then(Commands.literal("info")
                                .executes(c -> info(c.getSource(), c.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> info(c.getSource(),
                                                EntityArgument.getPlayer(c, "player")))))
                        .then(Commands.literal("lives")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("lives",
                                                        FloatArgumentType.floatArg(0f, 1000f))
                                                .executes(c -> lives(c.getSource(),
                                                        EntityArgument.getPlayer(c, "player"),
                                                        FloatArgumentType.getFloat(c, "lives"))))))
                        .then(Commands.literal("limb")
                                .then(Commands.argument("part", StringArgumentType.word())
                                        .suggests(PARTI)
                                        .executes(c -> limb(c.getSource(),
                                                c.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(c, "part")))
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(c -> limb(c.getSource(),
                                                        EntityArgument.getPlayer(c, "player"),
                                                        StringArgumentType.getString(c, "part"))))))
                        // Stacca la testa; "rebirth" forza anche la prossima decapitazione.
                        .then(Commands.literal("head")
                                .executes(c -> limb(c.getSource(),
                                        c.getSource().getPlayerOrException(), "head"))
                                .then(Commands.literal("rebirth")
                                        .executes(c -> rinascita(c.getSource(),
                                                c.getSource().getPlayerOrException()))))
                        // Avvia la rigenerazione, con velocità opzionale.
                        .then(Commands.literal("regen")
                                .executes(c -> regen(c.getSource(),
                                        c.getSource().getPlayerOrException(), 1f))
                                .then(Commands.argument("speed", FloatArgumentType.floatArg(0.1f, 8f))
                                        .executes(c -> regen(c.getSource(),
                                                c.getSource().getPlayerOrException(),
                                                FloatArgumentType.getFloat(c, "speed")))))
                        // Graffio davanti al giocatore, singolo, doppio o con angolo dato.
                        .then(Commands.literal("scratch")
                                .executes(c -> graffio(c.getSource(),
                                        c.getSource().getPlayerOrException(), 225f, false))
                                .then(Commands.literal("double")
                                        .executes(c -> graffio(c.getSource(),
                                                c.getSource().getPlayerOrException(), 225f, true)))
                                .then(Commands.argument("angle", FloatArgumentType.floatArg(-360f, 360f))
                                        .executes(c -> graffio(c.getSource(),
                                                c.getSource().getPlayerOrException(),
                                                FloatArgumentType.getFloat(c, "angle"), false))))
                        // Avvia la follia sulla parte scelta.
                        .then(Commands.literal("madness")
                                .then(Commands.literal("arm")
                                        .executes(c -> follia(c.getSource(),
                                                Follia.Tipo.BRACCIO)))
                                .then(Commands.literal("head")
                                        .executes(c -> follia(c.getSource(),
                                                Follia.Tipo.TESTA)))
                                .then(Commands.literal("tail")
                                        .executes(c -> follia(c.getSource(),
                                                Follia.Tipo.CODA))))
                        // Annulla la rigenerazione e riporta il corpo intero.
                        .then(Commands.literal("whole")
                                .executes(c -> whole(c.getSource(),
                                        c.getSource().getPlayerOrException())))
                        // Imposta l'affinità Lust di un giocatore.
                        .then(Commands.literal("affinity")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("value",
                                                        IntegerArgumentType.integer(0, 100))
                                                .executes(c -> affinity(c.getSource(),
                                                        EntityArgument.getPlayer(c, "player"),
                                                        IntegerArgumentType.getInteger(c, "value"))))))
        );
    }

    /**
     * Always targets the player who runs the command. A false result from Follia.avvia becomes a
     * failure message and a 0 result, so nothing else here needs to track whether madness is
     * already running.
     */
    private static int follia(CommandSourceStack source, Follia.Tipo tipo)
            throws CommandSyntaxException {
        if (!Follia.avvia(source.getPlayerOrException(), tipo)) {
            source.sendFailure(Component.literal(
                    "already happening, or that part is already gone"));
            return 0;
        }
        return 1;
    }

    /** Graffio davanti agli occhi del giocatore; con doppio, un secondo a 315 gradi. */
    private static int graffio(CommandSourceStack source, ServerPlayer player,
                               float angolo, boolean doppio) {
        // Places the scratch 2.2 blocks along the look vector from the eyes. For example, with the
        // eyes at (0, 65.6, 0) and looking straight along -Z, the point is (0, 65.6, -2.2).
        Vec3 dove = player.getEyePosition()
                .add(player.getLookAngle().scale(2.2D));
        // Passes the player's current yaw and pitch with the chosen angle, so the scratch is
        // oriented to the view. The bare command uses 225 degrees.
        LustNetwork.sendGraffio(player.serverLevel(), dove, player.getYRot(),
                player.getXRot(), angolo, 1f);
        // The double form sends a second packet at the same point and orientation, fixed at 315
        // degrees, whatever angle the first one used.
        if (doppio) {
            LustNetwork.sendGraffio(player.serverLevel(), dove, player.getYRot(),
                    player.getXRot(), 315f, 1f);
        }
        return 1;
    }

    /**
     * Order matters here. Regeneration is cancelled before the damage state is reset. Only after
     * the reset is the state synced, so what gets sent is the cleared body and not the old one.
     */
    private static int whole(CommandSourceStack source, ServerPlayer player) {
        Regeneration.cancel(player.getUUID());
        VoxelDamageManager.serverState(player.getUUID()).reset();
        VoxelDamageManager.syncTrackingAndSelf(player, player.getUUID());
        source.sendSuccess(() -> Component.literal("whole body"), false);
        return 1;
    }

    /** Imposta l'affinità Lust del giocatore. */
    private static int affinity(CommandSourceStack source, ServerPlayer player, int value) {
        // The value is already limited to 0 to 100 by the argument, so it is stored as given.
        Compatibility.set(player, LustAuthority.LUST, value);
        source.sendSuccess(() -> Component.literal("Lust affinity: " + value), false);
        return 1;
    }

    /**
     * Any id that parses is accepted at first. Whether it names a usable shape is only decided
     * inside this handler.
     */
    private static int shape(CommandSourceStack source, ServerPlayer player,
                             ResourceLocation typeId) {
        EntityType<?> type =
                BuiltInRegistries.ENTITY_TYPE.get(typeId);
        // The lookup result alone is not relied on: the id must also be a registered key.
        // Short-circuiting means Shape.become runs only for a registered type. All three failure
        // cases share one message.
        if (type == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(typeId) || !Shape.become(player, type)) {
            source.sendFailure(Component.literal(typeId + " is not a wearable shape"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                player.getGameProfile().getName() + " wears " + typeId), false);
        return 1;
    }

    /**
     * Reports success whether or not the player was wearing a shape.
     */
    private static int shapeClear(CommandSourceStack source, ServerPlayer player) {
        Shape.clear(player);
        source.sendSuccess(() ->
                Component.literal(player.getGameProfile().getName() + " is herself again"), false);
        return 1;
    }

    /**
     * The bare "regen" command reaches here with speed 1. The speed is passed straight to
     * Regeneration.start.
     */
    private static int regen(CommandSourceStack source, ServerPlayer player, float speed) {
        Regeneration.start(player.getUUID(), speed);
        source.sendSuccess(() -> Component.literal("regeneration at speed " + speed), false);
        return 1;
    }

    /**
     * Resolves the typed name, refuses a part that is already missing, then detaches it with a
     * small random push. The success message echoes the name as typed, so "HEAD" prints as "HEAD",
     * not as the enum name.
     */
    private static int limb(CommandSourceStack source, ServerPlayer player, String nome) {
        VoxelBodyPart parte = parteDa(nome);
        if (parte == null) {
            source.sendFailure(Component.literal(nome + " is not a body part"));
            return 0;
        }
        if (LimbLoss.isMissing(player, parte)) {
            source.sendFailure(Component.literal("that part is already gone"));
            return 0;
        }
        // Direzione casuale: il comando non ha un colpo da cui partire.
        double dx = (player.getRandom().nextFloat() - 0.5f) * 0.3D;
        // Each horizontal component is (nextFloat - 0.5) * 0.3, which lies in [-0.15, 0.15). For
        // example, a roll of 0.9 gives 0.4 * 0.3 = 0.12.
        double dz = (player.getRandom().nextFloat() - 0.5f) * 0.3D;
        // The upward component is fixed at 0.25, so the detached part always starts rising.
        LimbLoss.detach(player, parte, new Vec3(dx, 0.25D, dz));
        source.sendSuccess(() -> Component.literal(
                player.getGameProfile().getName() + " loses " + nome), false);
        return 1;
    }

    /** Forza la prossima decapitazione e stacca la testa. */
    private static int rinascita(CommandSourceStack source, ServerPlayer player) {
        // The forced flag is set before the head is detached, so that detach can see it. The flag
        // is set even if limb then fails because the head is already gone.
        Decapitazione.forzaProssima(player);
        return limb(source, player, "head");
    }

    /**
     * Linear, case-insensitive scan over the enum. "Arm" and "arm" both match ARM, which fits the
     * lowercase suggestions. Returns null when nothing matches, and limb turns that into a
     * failure.
     */
    private static VoxelBodyPart parteDa(String nome) {
        for (VoxelBodyPart p : VoxelBodyPart.values()) {
            if (p.name().equalsIgnoreCase(nome)) {
                return p;
            }
        }
        return null;
    }

    private static int info(CommandSourceStack source, ServerPlayer player) {
        // Life points are divided by 20 to show lives; for example, 50 points prints as 2.50.
        // Locale.ROOT keeps the decimal separator a dot on any server locale.
        String riga = String.format(Locale.ROOT,
                "%s: Lust=%s, lives %.2f / %.2f, affinity %d, reviving=%s",
                player.getGameProfile().getName(),
                LustAuthority.carries(player),
                LifeData.points(player) / 20f,
                LifeData.maxPoints(player) / 20f,
                Compatibility.get(player, LustAuthority.LUST),
                LifeData.reviving(player));
        source.sendSuccess(() -> Component.literal(riga), false);
        return 1;
    }

    /** Imposta la riserva in vite (20 punti per vita), entro il massimo. */
    private static int lives(CommandSourceStack source, ServerPlayer player, float lives) {
        // Only players carrying Lust have a reserve to set, so others are refused before any data
        // changes.
        if (!LustAuthority.carries(player)) {
            source.sendFailure(Component.literal(
                    player.getGameProfile().getName() + " does not carry Lust"));
            return 0;
        }
        // Converts lives to points and caps them at the player's maximum. For example, 3.5 lives
        // gives 70 points; with a maximum of 60 the reserve becomes 60, and the message shows
        // 3.00. The argument's floor of 0 keeps it from going negative.
        float punti = Math.min(lives * 20F, LifeData.maxPoints(player));
        LifeData.setPoints(player, punti);
        source.sendSuccess(() -> Component.literal(
                String.format(Locale.ROOT, "reserve at %.2f lives", punti / 20f)), false);
        return 1;
    }
}
