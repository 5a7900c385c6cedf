// Stand-in for Minecraft's MinecraftServer: plain state (players, levels by dimension, tick count, the
// command dispatcher); its main thread is the event loop.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;

public class MinecraftServer extends BlockableEventLoop {
    /** The running server; the start code sets it. PacketDistributor reaches the server side through it. */
    public static MinecraftServer current;

    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean flightAllowed;

    public MinecraftServer() {}

    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    /** Adds (or replaces) the level of its dimension; the first added is the overworld. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() {
        ServerLevel o = levels.get(Level.OVERWORLD);
        return o != null || levels.isEmpty() ? o : levels.values().iterator().next();
    }

    public int getTickCount() { return tickCount; }
    /** Advances the tick counter by one (the start code calls it once per server tick). */
    public void tick() { tickCount++; }

    public boolean isFlightAllowed() { return flightAllowed; }

    /** 4 for an operator (see PlayerList.op), 0 otherwise. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    /** The console's command source: permission 4, no player, feedback printed to System.out. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(null, this, overworld(), null, 4, "Server"); }
}
