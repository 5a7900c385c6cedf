// Stand-in for Minecraft's net.minecraft.world.entity.Entity: plain state (id, UUID, type, level, position,
// rotation, motion, data, tags), no physics. A player's pick radius widens as the mod's PickRadiusMixin
// widens it (standing for the applied mixin).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
    static { SynchedEntityData.reserve(Entity.class, 8); }
    private static final int FLAG_ONFIRE = 0, FLAG_SHIFT_KEY_DOWN = 1, FLAG_SPRINTING = 3, FLAG_SWIMMING = 4, FLAG_INVISIBLE = 5, FLAG_GLOWING = 6;

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, hurtMarked, noPhysics, blocksBuilding;
    public boolean isInPowderSnow, wasInPowderSnow;
    protected boolean wasTouchingWater, firstTick = true;
    public int tickCount, invulnerableTime;
    public float fallDistance;
    private int remainingFireTicks;
    private boolean noGravity, invulnerable, silent;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Entity vehicle;
    private final java.util.ArrayList<Entity> passengers = new java.util.ArrayList<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_AIR_SUPPLY_ID, getMaxAirSupply());
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // identity
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /** The mouse turns the view; the mod's FlightTurnMixin runs first (standing for the applied mixin). */
    public void turn(double dx, double dy) {
        if (com.alvevo.lust.client.FlightControl.gira(this, dx, dy)) return;
        // Only the current rotation moves here. Minecraft's turn also shifts xRotO and yRotO by
        // the same amounts, so the view does not lerp across the turn, and it tells a vehicle that
        // its passenger turned.
        setYRot(getYRot() + (float) dx * 0.15F);
        setXRot(Math.max(-90F, Math.min(90F, getXRot() + (float) dy * 0.15F)));
    }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    /**
     * This always returns the built-in registries, whatever the level; Minecraft's entity asks its
     * level instead.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public DamageSources damageSources() { return level == null ? new DamageSources() : level.damageSources(); }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // names
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    // position
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getEyeY() { return position.y + eyeHeight; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(lerp(partialTick, xo, getX()), lerp(partialTick, yo, getY()) + eyeHeight, lerp(partialTick, zo, getZ()));
    }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(lerp(partialTick, xo, getX()), lerp(partialTick, yo, getY()), lerp(partialTick, zo, getZ()));
    }
    public final void setPosRaw(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { absMoveTo(x, y, z, yRot, xRot); }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    /**
     * This adds delta straight to the position, with no collision, stepping or ground check.
     * Minecraft's move clips against blocks and sets onGround and the collision flags.
     */
    public void move(MoverType type, Vec3 delta) { setPos(position.add(delta)); }

    // motion
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0; }

    // rotation
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /**
     * This takes the remainder by 360 and then clamps to -90..90, so 100 gives 90, 450 gives 90 by
     * way of 90, and -300 gives -90. Minecraft's setXRot stores any finite value as given.
     */
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90F, Math.min(90F, xRot % 360F)); }
    public float getYHeadRot() { return 0F; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public float getViewYRot(float partialTick) { return partialTick == 1F ? yRot : lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1F ? xRot : lerp(partialTick, xRotO, xRot); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * ((float) Math.PI / 180F), y = -yRot * ((float) Math.PI / 180F);
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y), cx = (float) Math.cos(x), sx = (float) Math.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z, h = Math.sqrt(dx * dx + dz * dz);
        setXRot(wrapDegrees((float) (-(Math.atan2(dy, h) * 180F / Math.PI))));
        setYRot(wrapDegrees((float) (Math.atan2(dz, dx) * 180F / Math.PI) - 90F));
        setYHeadRot(getYRot());
        xRotO = getXRot(); yRotO = getYRot();
    }

    // size
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public final float getBbWidth() { return dimensions.width(); }
    public final float getBbHeight() { return dimensions.height(); }
    public final float getEyeHeight() { return eyeHeight; }
    public float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public void refreshDimensions() {
        EntityDimensions old = dimensions, now = getDimensions(getPose());
        net.neoforged.neoforge.event.entity.EntityEvent.Size event = new net.neoforged.neoforge.event.entity.EntityEvent.Size(this, getPose(), old, now);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        eyeHeight = dimensions.eyeHeight();
    }
    public AABB getBoundingBox() { return dimensions.makeBoundingBox(position); }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    public float getPickRadius() {
        return this instanceof net.minecraft.world.entity.player.Player ? Math.max(0.0F, com.alvevo.lust.client.ClientShapeParts.sporge(uuid)) : 0.0F;
    }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    public boolean hasPose(Pose pose) { return this.pose == pose; }

    // distances
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(double x, double y, double z) { double dx = getX() - x, dy = getY() - y, dz = getZ() - z; return dx * dx + dy * dy + dz * dz; }

    // flags
    protected boolean getSharedFlag(int flag) { return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0; }
    protected void setSharedFlag(int flag, boolean on) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (on ? b | 1 << flag : b & ~(1 << flag)));
    }
    public boolean isShiftKeyDown() { return getSharedFlag(FLAG_SHIFT_KEY_DOWN); }
    public void setShiftKeyDown(boolean on) { setSharedFlag(FLAG_SHIFT_KEY_DOWN, on); }
    public boolean isCrouching() { return hasPose(Pose.CROUCHING) || isShiftKeyDown(); }
    public boolean isSprinting() { return getSharedFlag(FLAG_SPRINTING); }
    public void setSprinting(boolean on) { setSharedFlag(FLAG_SPRINTING, on); }
    public boolean isSwimming() { return getSharedFlag(FLAG_SWIMMING); }
    public void setSwimming(boolean on) { setSharedFlag(FLAG_SWIMMING, on); }
    public boolean isInvisible() { return getSharedFlag(FLAG_INVISIBLE); }
    public void setInvisible(boolean on) { setSharedFlag(FLAG_INVISIBLE, on); }
    public boolean hasGlowingTag() { return getSharedFlag(FLAG_GLOWING); }
    public void setGlowingTag(boolean on) { setSharedFlag(FLAG_GLOWING, on); }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isSpectator() { return false; }

    // fire, air, fluids
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; setSharedFlag(FLAG_ONFIRE, ticks > 0); }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) Math.floor(seconds * 20F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public void clearFire() { setRemainingFireTicks(0); }
    public int getMaxAirSupply() { return 300; }
    public int getAirSupply() { return entityData.get(DATA_AIR_SUPPLY_ID); }
    public void setAirSupply(int air) { entityData.set(DATA_AIR_SUPPLY_ID, air); }
    /**
     * The water checks only read wasTouchingWater, which nothing in this class sets, and
     * isUnderWater ignores whether the eyes are submerged; isInLava below is always false.
     * Minecraft updates these from the fluids around the entity each tick.
     */
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isUnderWater() { return wasTouchingWater; }
    public boolean isInLava() { return false; }
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isInWaterOrRain() { return isInWater(); }
    public boolean isInWaterRainOrBubble() { return isInWater(); }
    /**
     * This is fixed at 0.5 whatever the light, where Minecraft reads the level's light-dependent
     * value at the entity's block position.
     */
    public float getLightLevelDependentMagicValue() { return 0.5F; }

    // riding
    public boolean isPassenger() { return vehicle != null; }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }

    // life cycle
    public void tick() { baseTick(); }
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        // Fire only counts down here and deals no damage, and a fire-immune entity's fire is
        // cleared at once. Minecraft burns a fire-immune entity down four ticks at a time and
        // hurts the others while they burn.
        if (remainingFireTicks > 0) setRemainingFireTicks(fireImmune() ? 0 : remainingFireTicks - 1);
        firstTick = false;
    }
    public void handleEntityEvent(byte id) {}
    public boolean isAlive() { return !isRemoved(); }
    public final boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public final void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void setRemoved(RemovalReason reason) {
        boolean inLevel = removalReason == null && level != null && level.getEntity(getId()) == this;
        if (removalReason == null) removalReason = reason;
        ejectPassengers(); stopRiding();
        if (inLevel) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(this, level));
    }
    public boolean shouldBeSaved() { return !isRemoved() || removalReason.shouldSave(); }
    public boolean shouldRenderAtSqrDistance(double distance) { AABB b = getBoundingBox(); double d = (b.getXsize() + b.getYsize() + b.getZsize()) / 3.0 * 64.0; return distance < d * d; }
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    // sound and game events: nothing is heard
    public void playSound(SoundEvent sound, float volume, float pitch) {}
    public void playSound(SoundEvent sound) {}
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public void gameEvent(Holder<GameEvent> event, Entity cause) { if (level != null) level.gameEvent(cause, event, position()); }
    public void gameEvent(Holder<GameEvent> event) { gameEvent(event, this); }

    // saving
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position, motion and rotation go into separate PosX-style keys here, where Minecraft
        // writes Pos, Motion and Rotation lists. Fire and Air are ints rather than shorts. Tags
        // become one newline-joined string instead of a list, so on load a tag containing a
        // newline comes back as two tags.
        tag.putDouble("PosX", getX()); tag.putDouble("PosY", getY()); tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", yRot); tag.putFloat("XRot", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", getAirSupply());
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (hasGlowingTag()) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) tag.putString("Tags", String.join("\n", tags));
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }
    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave()) return false;
        var key = EntityType.getKey(type);
        if (key != null) tag.putString("id", key.toString());
        saveWithoutId(tag);
        return true;
    }
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("YRot")); setXRot(tag.getFloat("XRot"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Air")) setAirSupply(tag.getInt("Air"));
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        setGlowingTag(tag.getBoolean("Glowing"));
        tags.clear();
        if (!tag.getString("Tags").isEmpty()) tags.addAll(List.of(tag.getString("Tags").split("\n")));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}

    static double lerp(double t, double a, double b) { return a + t * (b - a); }
    static float lerp(float t, float a, float b) { return a + t * (b - a); }
    static float wrapDegrees(float d) { float f = d % 360F; if (f >= 180F) f -= 360F; if (f < -180F) f += 360F; return f; }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format(java.util.Locale.ROOT, "%.2f, y=%.2f, z=%.2f]", getX(), getY(), getZ());
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
