// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, attributes, effects, equipment,
// body and head rotation; hurt posts the damage and death events and lowers health, no AI or physics.
package net.minecraft.world.entity;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps health, attributes, effects, equipment and rotations in plain fields. hurt passes damage
 * through the incoming-damage event, the invulnerability window and the damage Pre and Post
 * events. die posts the death event, and baseTick removes the body twenty ticks later; no armor or
 * AI is modelled.
 */
public class LivingEntity extends Entity {
    static { net.minecraft.network.syncher.SynchedEntityData.reserve(LivingEntity.class, 15); }

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    protected float lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float attackAnim, oAttackAnim;
    public int swingTime, hurtTime, hurtDuration, deathTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    private int stingerCount, arrowCount;
    protected ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.hasSupplier(type) ? DefaultAttributes.getSupplier(type)
                : (this instanceof Mob ? Mob.createMobAttributes() : createLivingAttributes()).build();
        this.attributes = new AttributeMap(supplier);
        this.health = getMaxHealth();
        this.blocksBuilding = true;
        this.yHeadRot = this.yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT).add(Attributes.SCALE)
                .add(Attributes.GRAVITY).add(Attributes.JUMP_STRENGTH);
    }

    // attributes
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    // health
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /** Posts the heal event first: a cancelled one heals nothing, otherwise health rises by the amount it left. */
    public void heal(float amount) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingHealEvent(this, amount));
        if (!event.isCanceled() && getHealth() > 0F) setHealth(getHealth() + event.getAmount());
    }
    public boolean isDeadOrDying() { return getHealth() <= 0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0F; }

    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || isInvulnerable() && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL); }

    /** Lowers health by the amount (less any already taken within the invulnerability window); dies at zero. */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || isDeadOrDying()) return false;
        if (fireImmune() && source.is(DamageTypeTags.IS_FIRE)) return false;
        var incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        // The game also knocks the target back from the attacker here; this stub does not.
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (isDeadOrDying()) die(source);
        return true;
    }
    /**
     * Subtracts the damage straight from health; unlike the game, no armor, enchantment or
     * absorption reduces it.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || amount <= 0F) return;
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        if (amount <= 0F) return;
        setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        gameEvent(net.minecraft.world.level.gameevent.GameEvent.ENTITY_DAMAGE);
    }
    /**
     * Only flags death and sets the pose; the game also drops loot, gives kill credit and tells
     * clients.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        setPose(Pose.DYING);
    }
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
    /** The landing after a fall: LivingFallEvent may cancel it or change distance and multiplier; the blocks
     *  past the first three hurt, as the game reckons fall damage. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        // The safe distance is fixed at three blocks here; the game reads the safe fall distance
        // attribute and jump boost instead.
        int damage = (int) Math.ceil((event.getDistance() - 3F) * event.getDamageMultiplier());
        return damage > 0 && hurt(source, damage);
    }

    /**
     * Posts no LivingKnockBackEvent, which NeoForge's version does before pushing.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - (getAttribute(Attributes.KNOCKBACK_RESISTANCE) == null ? 0.0 : getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        double len = Math.sqrt(x * x + z * z);
        double dx = len == 0 ? 0 : x / len * strength, dz = len == 0 ? 0 : z / len * strength;
        setDeltaMovement(v.x / 2.0 - dx, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - dz);
    }
    public boolean hasImpulse;

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public void setLastHurtMob(Entity mob) { if (mob instanceof LivingEntity l) { lastHurtMob = l; lastHurtMobTimestamp = tickCount; } }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive(); }

    // effects
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /** Adds the effect, or replaces a weaker or shorter one of the same kind. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        if (old != null && old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration()) return false;
        activeEffects.put(effect.getEffect(), effect);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Added(this, old, effect, source));
        return true;
    }
    /** As NeoForge has it: MobEffectEvent.Applicable may refuse (or force) the effect. */
    public boolean canBeAffected(MobEffectInstance effect) {
        var event = new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable(this, effect);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        return event.getApplicationResult();
    }
    public boolean removeAllEffects() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }
    public boolean isAffectedByPotions() { return !isDeadOrDying(); }
    public boolean isInvertedHealAndHarm() { return false; }
    public boolean canBreatheUnderwater() { return false; }
    protected void tickEffects() { activeEffects.values().removeIf(e -> !e.tick()); }

    // equipment and hands
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    /** On the server a changed slot posts LivingEquipmentChangeEvent, as the game's equipment check does. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
        if (!level().isClientSide() && !ItemStack.matches(old, getItemBySlot(slot)))
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent(this, slot, old, getItemBySlot(slot)));
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {}
    /**
     * Fixed at RIGHT; in the game this method is abstract and each subclass gives its own arm.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * Restarts the swing on every call and ignores updateSelf; the game restarts only a swing past
     * half its length and sends it to watching clients.
     */
    public void swing(InteractionHand hand, boolean updateSelf) { swingTime = -1; swinging = true; swingingArm = hand; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getStingerCount() { return stingerCount; }
    public void setStingerCount(int count) { stingerCount = count; }

    // rotation
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level() || distanceToSqr(other) > 128.0 * 128.0) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /** Moves to the spot if the level has room there; the mod only asks whether it worked. */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        // Ignores particles and tests only the given spot; the game first lowers the target to
        // solid ground and refuses spots with liquid.
        Vec3 old = position();
        teleportTo(x, y, z);
        if (!level().noCollision(this)) { teleportTo(old.x, old.y, old.z); return false; }
        return true;
    }


    @Override public void baseTick() {
        oAttackAnim = attackAnim;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }
    @Override public void tick() { super.tick(); aiStep(); }
    public void aiStep() {
        // Swing length is fixed at six ticks; the game lengthens or shortens it with haste and
        // mining fatigue.
        if (swinging && ++swingTime >= 6) { swingTime = 0; swinging = false; }
        attackAnim = swinging ? swingTime / 6F : 0F;
    }
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /**
     * Saves only health, hurt time and death time; the game also stores effects, attributes and
     * absorption.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
    }
}
