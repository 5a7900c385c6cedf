// Stand-in for Minecraft's ClientPacketListener: the client's list of online players.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /**
     * Minecraft fills its list from server player-info packets instead.
     */
    public void addPlayer(PlayerInfo info) { players.put(info.getProfile().getId(), info); }
    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }
    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
}
