// Stand-in for Minecraft's client: one instance with public state the host fills in; setScreen inits at 854x480;
// its main thread is the event loop.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int WIDTH = 854, HEIGHT = 480;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public Entity crosshairPickEntity;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    /** The host sets the connection once a player joins. */
    public ClientPacketListener connection;
    /**
     * Reads resources straight from the classpath folder assets; the game builds its resource
     * manager from the selected resource packs.
     */
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");

    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager(new java.io.File("assets", "skins"));
    private final SoundManager soundManager = new SoundManager();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    protected Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * Sets exactly the given screen here; the game puts up a title screen when next is null with
     * no level, or a death screen for a dying player.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // Inits at a fixed 854x480; the game passes the window's gui-scaled width and height.
        if (next != null) next.init(this, WIDTH, HEIGHT);
    }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public ClientPacketListener getConnection() { return connection; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public TextureManager getTextureManager() { return textureManager; }
    public SkinManager getSkinManager() { return skinManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public BlockColors getBlockColors() { return blockColors; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
}
