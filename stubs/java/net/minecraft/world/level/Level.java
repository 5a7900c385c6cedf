// Stand-in for Minecraft's net.minecraft.world.level.Level: a world kept in plain fields: its entities in a list,
// blocks set in a map (air elsewhere), game and day time, rules, difficulty. Sound, particles and explosions do nothing.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements ServerLevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int MAX_BRIGHTNESS = 15;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final GameRules gameRules = new GameRules();
    protected long gameTime, dayTime;
    protected Difficulty difficulty = Difficulty.NORMAL;
    protected ResourceKey<Level> dimension = OVERWORLD;
    protected DimensionType dimensionType = DimensionType.OVERWORLD;
    protected Holder<Biome> biome = new Holder.Reference<>(
            ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")), new Biome(0.8f));

    private DamageSources damageSources;

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public boolean isClientSide() { return isClientSide; }
    /**
     * This is always null here, unlike a real server level, which returns its running server.
     */
    public MinecraftServer getServer() { return null; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    public GameRules getGameRules() { return gameRules; }
    public Difficulty getDifficulty() { return difficulty; }
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(difficulty); }
    public DamageSources damageSources() { if (damageSources == null) damageSources = new DamageSources(); return damageSources; }

    // time
    public long getGameTime() { return gameTime; }
    public void setGameTime(long t) { gameTime = t; }
    public boolean isDay() { return Math.floorMod(dayTime, 24000L) < 13000L; }

    // entities
    public boolean addFreshEntity(Entity e) {
        if (e == null || entities.contains(e)) return false;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(e, this)).isCanceled()) return false;
        e.setLevel(this);
        entities.add(e);
        return true;
    }
    /** A snapshot of the live entities (removed ones are dropped from the level). */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }
    public Iterable<Entity> getAllEntities() { return getEntities(); }
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    /** What reaches clients; here the same entity objects serve both sides. */
    public void broadcastEntityEvent(Entity e, byte event) { e.handleEntityEvent(event); }

    // blocks
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }
    /**
     * The flags are ignored, neighbours get no updates and true is always returned, unlike
     * Minecraft, which returns false when the block is not changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state == null || state.isAir()) blocks.remove(pos.immutable()); else blocks.put(pos.immutable(), state);
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    /**
     * The 'drop' and 'by' arguments are ignored and no loot, particles or sound follow, unlike
     * Minecraft, which can drop the block's loot.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity by) {
        if (getBlockState(pos).isAir()) return false;
        return removeBlock(pos, false);
    }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    /**
     * Any non-air placed block higher in the same column hides the sky, even one that lets light
     * through in Minecraft.
     */
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos b = e.getKey();
            if (b.getX() == pos.getX() && b.getZ() == pos.getZ() && b.getY() > pos.getY() && !e.getValue().isAir()) return false;
        }
        return dimensionType.hasSkyLight();
    }
    /**
     * Block light is always 0 and sky light is only 15 or 0, unlike Minecraft, whose light levels
     * fall off step by step from 15 to 0.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? (canSeeSky(pos) ? MAX_BRIGHTNESS : 0) : 0;
    }
    public boolean noCollision(AABB box) { return noCollision(null, box); }
    public boolean noCollision(Entity e) { return noCollision(e, e.getBoundingBox()); }
    /**
     * Each colliding block counts as a full cube and 'e' is ignored, unlike Minecraft, which also
     * tests real block shapes, the world border and hard-colliding entities.
     */
    public boolean noCollision(Entity e, AABB box) {
        for (Map.Entry<BlockPos, BlockState> b : blocks.entrySet()) {
            BlockPos p = b.getKey();
            if (b.getValue().hasCollision() && box.intersects(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1)) return false;
        }
        return true;
    }
    /** The centre nearest to 'center', inside the shape's bounds, where a w*h*d box (centred there) collides with nothing. */
    public Optional<Vec3> findFreePosition(Entity e, VoxelShape area, Vec3 center, double w, double h, double d) {
        if (area.isEmpty()) return Optional.empty();
        AABB b = area.bounds();
        Vec3 best = null;
        int n = 8;
        for (int i = 0; i <= n; i++) for (int j = 0; j <= n; j++) for (int k = 0; k <= n; k++) {
            Vec3 c = new Vec3(b.minX + b.getXsize() * i / n, b.minY + b.getYsize() * j / n, b.minZ + b.getZsize() * k / n);
            if ((best == null || c.distanceToSqr(center) < best.distanceToSqr(center)) && noCollision(e, AABB.ofSize(c, w, h, d))) best = c;
        }
        return Optional.ofNullable(best);
    }

    // effects: nothing happens
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) { }
    public void playLocalSound(Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { }
    public void levelEvent(Player except, int type, BlockPos pos, int data) { }
    public void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction how) {
        return new Explosion(source, new Vec3(x, y, z), radius);
    }
    /** Every game event passes here (a server level may listen). */
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) { }
    public void gameEvent(Entity source, Holder<GameEvent> event, Vec3 pos) { gameEvent(event, pos, GameEvent.Context.of(source)); }
    public void gameEvent(Entity source, Holder<GameEvent> event, BlockPos pos) { gameEvent(source, event, Vec3.atCenterOf(pos)); }

    @Override public void close() { }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
