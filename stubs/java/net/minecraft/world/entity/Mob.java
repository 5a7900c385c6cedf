// Stand-in for Minecraft's net.minecraft.world.entity.Mob: goal and target selectors, navigation, move control,
// target, no-AI and persistence flags; nothing is scheduled. Implements the mod's Mob accessors (standing for the mixins).
// isSunBurnTick first asks what the mod's MobSunMixin asks (standing for the applied mixin).
package net.minecraft.world.entity;

import com.alvevo.lust.MobShape;
import com.alvevo.lust.mixin.MobGoalsAccessor;
import com.alvevo.lust.mixin.MobSunAccessor;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

public class Mob extends LivingEntity implements MobGoalsAccessor, MobSunAccessor {
    static { net.minecraft.network.syncher.SynchedEntityData.reserve(Mob.class, 16); }

    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private LivingEntity target;
    private boolean noAi, aggressive, persistenceRequired, leftHanded;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        // Goals are registered on every side here, client included, while the game's Mob registers
        // them only when the level is present and not client side.
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    @Override public GoalSelector lust$obiettivi() { return goalSelector; }
    @Override public GoalSelector lust$bersagli() { return targetSelector; }
    @Override public boolean lust$isSunBurnTick() { return isSunBurnTick(); }

    /** Day, server side and under open sky; on the server a borrowed shape that does not burn never is (MobSunMixin). */
    protected boolean isSunBurnTick() {
        if (!level().isClientSide && MobShape.is(this) && !MobShape.burnsInSun(this)) return false;
        Level level = level();
        // The game also needs a light level above a threshold, a random roll and no powder snow,
        // so there it burns only on some ticks; here every open-sky daytime tick that is dry
        // counts.
        return level != null && !level.isClientSide && level.isDay() && level.canSeeSky(blockPosition()) && !isInWaterRainOrBubble();
    }

    public MoveControl getMoveControl() { return moveControl; }
    public PathNavigation getNavigation() { return navigation; }
    public Sensing getSensing() { return sensing; }
    public LivingEntity getTarget() { return target; }
    /** As NeoForge: the LivingChangeTargetEvent may cancel the new target or change it. */
    public void setTarget(LivingEntity target) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, type.getMalus()); }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }

    /** Nothing is rolled; the group data passes through. */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) {
        return groupData;
    }

    /**
     * Only these three flags are saved here, while the game's Mob also saves equipment, drop
     * chances, loot pickup and leash.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
