// Stand-in for Minecraft's ClientLevel: the client's view of the level; the entities it holds are what it renders.
// As an integrated client it shows the blocks of the running server's level, and its particles go to the
// client's particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        Level shown = MinecraftServer.current == null ? null : MinecraftServer.current.getLevel(dimension());
        return shown == null ? super.getBlockState(pos) : shown.getBlockState(pos);
    }

    @Override public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(p, x, y, z, dx, dy, dz);
    }
}
