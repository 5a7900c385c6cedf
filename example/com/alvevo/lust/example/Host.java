// The host's part, as NeoForge and an integrated server with its client would play it: loads the mod,
// makes a level with the op player Dev and a second player Ada, and runs what a player would do.
package com.alvevo.lust.example;

import com.alvevo.authcore.AbilityKeys;
import com.alvevo.authcore.api.AuthorityKeys;
import com.alvevo.lust.LustMod;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod into a simulated server and client, then runs commands against them: the
 * constructor registers everything and builds the level, run() handles one input line, tick()
 * advances the server, mirrors it to the client, ticks the client and draws a frame, and flush()
 * gathers what the player would see. All output goes through say() into a single buffer that run()
 * clears and returns.
 */
public final class Host {
    /**
     * Two separate buses: registration and lifecycle events go to modBus and gameplay events to
     * gameBus. The constructor points NeoForge.EVENT_BUS at gameBus, so mod code that posts to the
     * global bus reaches the same handlers.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final IEventBus gameBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final ServerPlayer dev, ada;
    public final Minecraft mc = Minecraft.getInstance();
    public final ClientLevel clientLevel = new ClientLevel();
    public final LocalPlayer local;
    /**
     * Filled by RegisterClientCommandsEvent; run() checks the first word against its root before
     * falling back to the server's commands.
     */
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /**
     * Layers from RegisterGuiLayersEvent, drawn every frame after the two vanilla layers; being a
     * HashMap, their order among themselves is not fixed.
     */
    private final Map<ResourceLocation, LayeredDraw.Layer> guiLayers = new HashMap<>();
    /**
     * Collects the lines from say(); emptied at the start of each run() and returned at its end,
     * while tick() and press() flush into it along the way.
     */
    private final StringBuilder out = new StringBuilder();
    /**
     * The screen and the widget list that were last reported, so flush() only reports changes.
     */
    private Screen shown;
    private List<?> listed = List.of();
    /**
     * The server position of dev when mirror() last ran; null until the first mirror, which makes
     * that first pass copy server to client.
     */
    private Vec3 synced;

    public Host() throws Exception {
        // 1. load the mod as NeoForge would; a client still in an earlier world leaves it first
        LocalPlayer left = mc.player;
        mc.runAllTasks();   // the work the client queued in that world is done before it leaves
        // Must run before any mixin accessor class is loaded; repeated calls do nothing.
        StaticAccessors.apply();
        // Set before LustMod is constructed so that anything its constructor reaches sees this
        // host's bus and server.
        NeoForge.EVENT_BUS = gameBus;
        MinecraftServer.current = server;
        new LustMod(modBus, new ModContainer(LustMod.MOD_ID));
        // Each annotated class goes to the bus its annotation names: MOD to modBus and everything
        // else to gameBus.
        for (Class<?> c : subscribers()) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(c);
        }
        // One RegisterEvent per built-in registry, so the mod's registrations land before any
        // entity or item is created.
        for (var key : BuiltInRegistries.REGISTRY.keySet()) {
            var registry = BuiltInRegistries.REGISTRY.get(key);
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        // Attributes the mod adds are copied into DefaultAttributes, so entities of its types get
        // them when they are created.
        var attributes = modBus.post(new EntityAttributeCreationEvent(new HashMap<>())).getAttributes();
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        // Renderers are registered with the dispatcher before AddLayers is posted, because that
        // event reads the dispatcher's skin map.
        var renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers()).getRenderers();
        renderers.forEach(mc.getEntityRenderDispatcher()::register);
        var dispatcher = mc.getEntityRenderDispatcher();
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.getSkinMap(), dispatcher.context()));
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        guiLayers.putAll(modBus.post(new RegisterGuiLayersEvent()).getLayers());
        gameBus.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        gameBus.post(new RegisterClientCommandsEvent(clientCommands));
        // Posted only after the handlers above are registered, so the mod's logout handling (such
        // as clearing client state) runs for the previous world.
        if (left != null) gameBus.post(new ClientPlayerNetworkEvent.LoggingOut(left));

        // 2. a level with Dev (op) and Ada, and the client that joined as Dev
        level = new ServerLevel(server);
        // A 33 by 33 stone floor at y 63 (x and z from -16 to 16), so players placed at y 64 stand
        // on it.
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        // Dev joins first; Ada starts 3 blocks away along both x and z.
        dev = join("Dev", new Vec3(0, 64, 0));
        ada = join("Ada", new Vec3(3, 64, 3));
        server.getPlayerList().op(dev.getGameProfile());
        // Client state is reset: no screen, a fresh client level, and a local player that shares
        // dev's profile and therefore its UUID.
        mc.screen = null;
        mc.level = clientLevel;
        local = new LocalPlayer(clientLevel, dev.getGameProfile());
        mc.player = local;
        mc.connection = new ClientPacketListener();
        // Tab-list entries for both players, as the client would receive them.
        for (ServerPlayer p : List.of(dev, ada)) mc.connection.addPlayer(new PlayerInfo(p.getGameProfile(), false));
        // Creates the client copies before the login events, so handlers see every player already
        // present on the client, with dev's copy being the local player.
        mirror();
        for (ServerPlayer p : List.of(dev, ada)) gameBus.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private ServerPlayer join(String name, Vec3 at) {
        // A new random UUID on every join, so UUIDs differ between runs.
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        // the sign-in service's stand-in: a signed-in profile carries its skin as "textures", here a plain value naming it
        profile.getProperties().put("textures", "skin of " + name);
        ServerPlayer p = new ServerPlayer(server, level, profile);
        // The position is set before the entity is added, so it enters the level where it stands.
        p.moveTo(at.x, at.y, at.z, 0, 0);
        level.addFreshEntity(p);
        // Being on the player list is what lets getPlayerByName and op find this player.
        server.getPlayerList().addPlayer(p);
        return p;
    }

    /** Every class of the mod (and of the core it runs on) that NeoForge would register as a subscriber. */
    private static List<Class<?>> subscribers() throws Exception {
        List<Class<?>> found = new ArrayList<>();
        // Only these two package roots are scanned; getResources yields every classpath root that
        // holds them.
        for (String pkg : List.of("com/alvevo/lust", "com/alvevo/authcore")) {
            for (var urls = Host.class.getClassLoader().getResources(pkg); urls.hasMoreElements(); ) {
                var url = urls.nextElement();
                // Only directory roots are scanned, so classes that sit inside jars are never
                // found.
                if (url.getProtocol().equals("file")) scan(new File(url.toURI()), pkg.replace('/', '.'), found);
            }
        }
        return found;
    }

    private static void scan(File dir, String pkg, List<Class<?>> found) throws Exception {
        for (File f : dir.listFiles()) {
            // A subdirectory extends the dotted package name, so a class found deeper gets its
            // full name.
            if (f.isDirectory()) scan(f, pkg + "." + f.getName(), found);
            else if (f.getName().endsWith(".class") && !pkg.contains(".mixin")) {
                // The class is loaded without initialising it, so no static initialiser runs while
                // scanning. Packages containing ".mixin" are skipped, since mixin classes are not
                // meant to be loaded directly.
                Class<?> c = Class.forName(pkg + "." + f.getName().replace(".class", ""), false, Host.class.getClassLoader());
                if (c.isAnnotationPresent(EventBusSubscriber.class)) found.add(c);
            }
        }
    }

    /** The client's copies of the server's entities, as the game's tracking keeps them. */
    private void mirror() {
        // The server's entities, matched to client copies by network id.
        List<Entity> live = level.getEntities();
        for (Entity e : live) {
            Entity c = clientLevel.getEntity(e.getId());
            if (c == null) {
                // Dev maps to the local player, other players to a RemotePlayer built from their
                // profile, and anything else to a new entity of the same type.
                c = e == dev ? local : e instanceof Player p ? new RemotePlayer(clientLevel, p.getGameProfile()) : e.getType().create(clientLevel);
                // An entity type that create() returns null for gets no client copy.
                if (c == null) continue;
                // Same id and UUID on both sides, so "use" and "attack" can look up either copy by
                // the same number.
                c.setId(e.getId());
                c.setUUID(e.getUUID());
                c.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
                clientLevel.addFreshEntity(c);
                // Fires once, when the copy is made, for every server player other than the entity
                // itself. With dev and Ada, each starts tracking the other.
                for (ServerPlayer p : level.players()) if (p != e) gameBus.post(new PlayerEvent.StartTracking(p, e));
            }
            // Only values that differ from their defaults are copied; when there are none the
            // client data is left as it is.
            var data = e.getEntityData().getNonDefaultValues();
            if (data != null) c.getEntityData().assignValues(data);
            // the client moves its own player, unless the server moved her since; the server moves the others
            boolean fromClient = c == local && dev.position().equals(synced);
            Entity from = fromClient ? local : e, to = fromClient ? dev : c;
            to.moveTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
            to.setDeltaMovement(from.getDeltaMovement());
        }
        // Recorded after the copy, so the next pass can tell a server-side move apart from the
        // client's own.
        synced = dev.position();
        // A client copy whose id has no live server entity is discarded, which is how removals
        // reach the client.
        for (Entity c : clientLevel.getEntities())
            if (live.stream().noneMatch(e -> e.getId() == c.getId())) c.discard();
    }

    /** Runs one line as a player would and gives back what came of it. */
    public String run(String line) {
        out.setLength(0);
        // An empty line splits into a single empty word, which the first case ignores.
        String[] w = line.trim().split("\\s+");
        // Any failure, including a missing argument, is written into the output, so one bad line
        // does not end the session.
        try {
            switch (w[0]) {
                case "" -> {}
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                // Arguments: ability, then ticks to hold (default 0), then player name (default
                // Dev).
                case "press" -> press(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0, w.length > 3 ? w[3] : "Dev");
                // Prints whether hurt() reported the damage as applied, then dev's health.
                case "hurt" -> say("Dev hurt: " + dev.hurt(dev.damageSources().generic(), Float.parseFloat(w[1]))
                        + ", health " + dev.getHealth());
                case "spawn" -> spawn(w[1]);
                case "click" -> {
                    if (mc.screen == null) say("no screen is open");
                    else mc.screen.mouseClicked(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                }
                case "type" -> {   // each character into the focused field, then Enter
                    if (mc.screen == null) say("no screen is open");
                    else {
                        // Drops the leading "type" word; each character goes to the focused widget
                        // before the key code 257 is sent.
                        for (char c : line.trim().substring(4).trim().toCharArray()) mc.screen.charTyped(c, 0);
                        mc.screen.keyPressed(257, 0, 0);
                    }
                }
                case "use" -> {   // the right click with the main hand: the client posts it, and the server on the packet
                    // The same id is looked up on both sides; this works because mirror() gives
                    // each client copy its server entity's id.
                    Entity target = level.getEntity(Integer.parseInt(w[1])), seen = clientLevel.getEntity(Integer.parseInt(w[1]));
                    if (target == null) say("no entity #" + w[1]);
                    else {
                        // The client-side event is posted first, on the client copy if there is
                        // one; the server-side event on dev always follows.
                        if (seen != null) gameBus.post(new PlayerInteractEvent.EntityInteract(local, InteractionHand.MAIN_HAND, seen));
                        gameBus.post(new PlayerInteractEvent.EntityInteract(dev, InteractionHand.MAIN_HAND, target));
                    }
                }
                case "key" -> {   // held keys reach the client player's input on its next tick
                    var keys = mc.options;
                    var key = switch (w[1]) { case "forward" -> keys.keyUp; case "back" -> keys.keyDown; case "left" -> keys.keyLeft;
                        case "right" -> keys.keyRight; case "jump" -> keys.keyJump; case "sneak" -> keys.keyShift; default -> null; };
                    // Any second word other than "down" releases the key.
                    if (key == null) say("unknown key " + w[1]); else key.setDown(w[2].equals("down"));
                }
                // The deltas go to the local player as mouse movement; the server copy follows
                // through mirror() on the next tick.
                case "look" -> local.turn(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "attack" -> {   // unless a handler takes the key, Dev hits the creature she aims at
                    // Button 0 with the main hand; a handler that cancels the trigger stops the
                    // hit altogether.
                    if (!post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND))) {
                        Entity aimed = aimed();
                        if (aimed == null) say("Dev hits the air");
                        else dev.attack(level.getEntity(aimed.getId()));
                    }
                }
                // Only the vertical scroll delta is set; a cancelled event has no further effect
                // here.
                case "scroll" -> post(new InputEvent.MouseScrollingEvent(0, Double.parseDouble(w[1]), 0, 0));
                case "fall" -> {   // a last tick in the air after that many blocks of fall, then the landing
                    // The fall distance is set before a tick, so tick handlers see dev still
                    // falling.
                    dev.fallDistance = Float.parseFloat(w[1]);
                    tick(1);
                    // Fall damage is only applied when a distance remains after that tick (a
                    // handler may have cleared it); with zero, causeFallDamage is not called and
                    // "hurt false" is printed.
                    say("Dev lands: hurt " + (dev.fallDistance > 0 && dev.causeFallDamage(dev.fallDistance, 1F, dev.damageSources().fall()))
                            + ", health " + dev.getHealth());
                    dev.resetFallDistance();
                }
                case "wear" -> {
                    // Only ArmorItem ids are accepted; the slot comes from the item itself.
                    if (BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1])) instanceof ArmorItem armour)
                        dev.setItemSlot(armour.getEquipmentSlot(), new ItemStack(armour));
                    else say("no armour item " + w[1]);
                }
                case "hold" -> dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1]))));
                default -> {
                    // A first word registered as a client command runs on the client dispatcher
                    // with permission level 0, its feedback going to say(); anything else runs as
                    // a server command sourced from dev.
                    if (clientCommands.getRoot().getChild(w[0]) != null) {
                        Commands.perform(clientCommands, new CommandSourceStack(this::say, server, level, null, 0, "client"), line);
                    } else {
                        server.getCommands().performPrefixedCommand(dev.createCommandSourceStack(), line);
                    }
                }
            }
        } catch (Throwable t) {
            // The full stack trace goes into the output instead of stderr.
            var trace = new java.io.StringWriter();
            t.printStackTrace(new java.io.PrintWriter(trace));
            say("error: " + trace);
        }
        // Messages and screen changes from this line are collected before the output is returned.
        flush();
        return out.toString();
    }

    /** An ability key of the named player's client (the power key is the one of Dev's client). */
    private void press(String ability, int ticks, String name) {
        // The power key belongs to the core rather than this mod and is pressed on the client,
        // with no ticks and no release.
        if (ability.equals("power")) {   // the core's power key, on the client
            if (!AuthorityKeys.press(AuthorityKeys.Key.POWER)) say("the power key does nothing now");
            return;
        }
        ServerPlayer who = server.getPlayerList().getPlayerByName(name);
        if (who == null) { say("no player " + name); return; }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(LustMod.MOD_ID, ability);
        // A press that does nothing is reported, but the hold ticks and the release still follow.
        if (!AbilityKeys.press(who, id)) say("the key of " + id + " does nothing now");
        // Flushed so the press's own output comes before the output of the ticks.
        flush();
        // Each held tick calls hold() before ticking; with 0 ticks the key is pressed and released
        // at once.
        for (int i = 0; i < ticks; i++) {
            AbilityKeys.hold(who, id);
            tick(1);
        }
        AbilityKeys.release(who, id);
    }

    private void spawn(String type) {
        EntityType<?> t = EntityType.byString(type).orElse(null);
        if (t == null) { say("unknown entity type " + type); return; }
        Entity e = t.create(level);
        // Two blocks ahead along the horizontal part of the look vector, at dev's height. Facing
        // level along +z from (0,64,0) gives (0,64,2); looking 60 degrees down halves the
        // horizontal part, giving 1 block.
        Vec3 at = dev.position().add(dev.getLookAngle().multiply(2, 0, 2));
        // The yaw is turned by 180, so the new entity faces dev.
        e.moveTo(at.x, at.y, at.z, dev.getYRot() + 180, 0);
        level.addFreshEntity(e);
        // Mirrored at once, so the client copy exists and the printed id works with "use".
        mirror();
        say("spawned " + type + " #" + e.getId());
    }

    /** The living entity nearest Dev's eyes along her look, within 3 blocks, as the client's crosshair picks it. */
    private Entity aimed() {
        Vec3 eye = local.getEyePosition(), end = eye.add(local.getLookAngle().scale(3));
        Entity aimed = null;
        // Candidates come from the local player's box swept along the 3-block ray and grown by 1,
        // excluding the local player. A living entity counts when the ray passes through its box
        // grown by its pick radius, and among those the nearest to the player's position wins.
        for (Entity e : clientLevel.getEntities(local, local.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1)))
            if (e instanceof LivingEntity && e.getBoundingBox().inflate(e.getPickRadius()).clip(eye, end).isPresent()
                    && (aimed == null || local.distanceToSqr(e) < local.distanceToSqr(aimed))) aimed = e;
        return aimed;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // the server's tick, after the work queued for it
            server.runAllTasks();
            // Per tick: server tasks, the server tick Pre, the game-time step, then each entity,
            // then server.tick() and Post.
            gameBus.post(new ServerTickEvent.Pre(server));
            level.setGameTime(level.getGameTime() + 1);
            for (Entity e : level.getEntities()) {
                // Removed entities are skipped. A cancelled EntityTickEvent.Pre skips the tick,
                // both player tick events and the Post.
                if (e.isRemoved() || post(new EntityTickEvent.Pre(e))) continue;
                if (e instanceof Player p) gameBus.post(new PlayerTickEvent.Pre(p));
                e.tick();
                if (e instanceof Player p) gameBus.post(new PlayerTickEvent.Post(p));
                gameBus.post(new EntityTickEvent.Post(e));
            }
            server.tick();
            gameBus.post(new ServerTickEvent.Post(server));
            // Mirrored after the server's whole tick, so the client sees its results within the
            // same tick.
            mirror();
            // the client's tick, then one frame
            clientLevel.setGameTime(level.getGameTime());
            mc.runAllTasks();
            gameBus.post(new ClientTickEvent.Pre());
            // The local player ticks here as well, which is when held keys reach its input.
            for (Entity e : clientLevel.getEntities()) e.tick();
            // Sneaking is copied after the client tick, so the server sees it from the next server
            // tick on.
            dev.setShiftKeyDown(local.isShiftKeyDown());   // the client tells the server when Dev sneaks
            mc.particleEngine.tick();
            gameBus.post(new ClientTickEvent.Post());
            // One frame per tick, followed by a flush, so output appears tick by tick.
            frame();
            flush();
        }
    }

    private void frame() {
        // The partial tick is always 1, so rendering uses entities' current positions.
        DeltaTracker delta = f -> 1F;
        var camera = mc.gameRenderer.getMainCamera();
        camera.setup(local, 1F);
        var buffers = mc.renderBuffers().bufferSource();
        gameBus.post(new RenderFrameEvent.Pre(delta));
        gameBus.post(new ViewportEvent.ComputeCameraAngles(camera, 1, camera.getYRot(), camera.getXRot(), 0));
        gameBus.post(new ViewportEvent.ComputeFov(camera, 1, 70, true));
        gameBus.post(new MovementInputUpdateEvent(local, local.input));
        PoseStack pose = new PoseStack();
        FogRenderer.setupColor(camera, 1F, clientLevel, 12, 0F);
        gameBus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, delta, camera));
        // A cancelled Pre render event skips that entity. Players use the player event and other
        // living entities the living one.
        for (Entity e : clientLevel.getEntities()) {
            Object renderer = mc.getEntityRenderDispatcher().getRenderer(e);
            if (e instanceof AbstractClientPlayer p && renderer instanceof PlayerRenderer pr) {
                if (post(new RenderPlayerEvent.Pre(p, pr, 1F, pose, buffers, 0xF000F0))) continue;
            } else if (e instanceof LivingEntity living && renderer instanceof LivingEntityRenderer lr) {
                if (post(new RenderLivingEvent.Pre(living, lr, 1F, pose, buffers, 0xF000F0))) continue;
            }
            // The local player is not drawn, as in first person.
            if (e != local) mc.getEntityRenderDispatcher().render(e, e.getX(), e.getY(), e.getZ(), e.getYRot(), 1F, pose, buffers, 0xF000F0);
        }
        // ClientTopi draws its swarms when AFTER_PARTICLES is posted here.
        for (var stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                RenderLevelStageEvent.Stage.AFTER_WEATHER))
            gameBus.post(new RenderLevelStageEvent(stage, pose, delta, camera));
        gameBus.post(new RenderHandEvent(InteractionHand.MAIN_HAND));
        GuiGraphics gui = new GuiGraphics();
        for (ResourceLocation layer : List.of(VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.HOTBAR)) {
            // A vanilla layer whose Pre event is cancelled gets no Post.
            if (!post(new RenderGuiLayerEvent.Pre(gui, delta, layer))) gameBus.post(new RenderGuiLayerEvent.Post(gui, delta, layer));
        }
        guiLayers.values().forEach(l -> l.render(gui, delta));
        // The open screen is drawn last, with the mouse at 0,0.
        if (mc.screen != null) mc.screen.render(gui, 0, 0, 1F);
        gameBus.post(new RenderFrameEvent.Post(delta));
    }

    /** Posts a cancellable event on the game bus; true when a handler cancelled it. */
    private boolean post(Event event) {
        // True only for a cancellable event that a handler cancelled; any other event gives false.
        return gameBus.post(event) instanceof net.neoforged.bus.api.ICancellableEvent c && c.isCanceled();
    }

    private void say(Component c) { say(c.getString()); }
    private void say(String s) { out.append(s).append('\n'); }

    /** Chat and feedback that reached Dev (server and client), and the screen that opened or closed (listed again
     *  when its widgets are rebuilt). */
    private void flush() {
        // dev.messages holds server-side chat and feedback and local.messages client-side
        // messages; both are cleared so each line is reported once.
        for (Component c : dev.messages) say(c);
        dev.messages.clear();
        for (Component c : local.messages) say(c);
        local.messages.clear();
        // Reports when a different screen is open, or when the same screen's widgets differ from
        // the copy taken last time.
        if (mc.screen != shown || shown != null && !shown.widgets().equals(listed)) {
            say(mc.screen == null ? "screen closed" : "screen open: " + mc.screen.getClass().getSimpleName()
                    + " " + mc.screen.getTitle().getString());
            shown = mc.screen;
            // A copy, so later in-place changes to the screen's list still compare as different.
            listed = shown == null ? List.of() : List.copyOf(shown.widgets());
            if (shown != null) for (var w : shown.widgets())
                say("  [" + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight() + "] " + w.getMessage().getString());
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        System.out.println("Lust loaded; Dev and Ada are in the level. Type a command, tick [n], press <ability> [ticks] [player], "
                + "hurt <amount>, spawn <type>, click <x> <y> [button], type <text>, use <entity id>, attack, scroll <delta>, "
                + "look <dx> <dy>, key <forward|back|left|right|jump|sneak> <down|up>, fall <blocks>, wear <item id>, hold <item id>.");
        var in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input, echoing each line before printing its result.
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            System.out.print(host.run(line));
        }
    }
}
