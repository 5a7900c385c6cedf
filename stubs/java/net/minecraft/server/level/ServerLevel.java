// Stand-in for Minecraft's ServerLevel: a Level on the server side, registered with its server by
// dimension. Particles sent from here go nowhere. Every game event passing here reaches the mod's Sonar,
// standing for the applied SonarMixin, and then the core's own Sonar, which hears the game's events itself.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) { this(server, Level.OVERWORLD); }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false);
        this.server = server;
        this.dimension = dimension;
        if (server != null) server.addLevel(this);
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> test) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (test.test(p)) out.add(p);
        return out;
    }

    /** Drops an entity from this level's list (a player moving to another level). */
    void removeEntity(Entity e) { entities.remove(e); }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e;
        return null;
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        return 0;
    }

    /** Entity events go to the tracking clients: here, the client's copy of the entity. */
    @Override public void broadcastEntityEvent(Entity e, byte event) {
        var client = net.minecraft.client.Minecraft.getInstance().level;
        Entity copy = client == null ? null : client.getEntity(e.getId());
        if (copy != null) copy.handleEntityEvent(event);
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        com.alvevo.lust.Sonar.heard(this, event.value(), pos, context.sourceEntity());
        com.alvevo.authcore.sonar.Sonar.heard(this, pos);
    }
}
