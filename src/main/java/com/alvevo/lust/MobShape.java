package com.alvevo.lust;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * Wearing the shape of a non-player mob. The worn form is recorded in the mob's persistent data;
 * its attributes, movement and dimensions follow the form until reverted.
 */
public final class MobShape {

    /**
     * The presence of this compound in persistent data is the only "wearing" flag that is()
     * checks.
     */
    private static final String TAG = "LustMobShape";
    private static final String TYPE = "Type";
    private static final String FIRE = "Fire";
    private static final String WATER = "Water";
    private static final String SUN = "Sun";
    private static final String SCALE = "Scale";
    private static final String MOVE = "Move";

    private static final ResourceLocation BODY_HEALTH =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "body_health");
    private static final ResourceLocation BODY_DAMAGE =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "body_damage");
    private static final ResourceLocation BODY_ARMOR =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "body_armor");
    private static final ResourceLocation BODY_TOUGHNESS =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "body_toughness");
    private static final ResourceLocation BODY_KNOCKBACK =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "body_knockback");
    private static final ResourceLocation BODY_SPEED =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "body_speed");
    /** Reference walking speed the worn form's speed is compared against. */
    private static final double TYPICAL_MOB_SPEED = 0.25;
    private static final double SLOWEST = 0.7;
    private static final double FASTEST = 1.35;

    private MobShape() {
    }

    /**
     * Take on {@code type}'s shape at {@code scale}, reading its traits and attributes off a fresh
     * instance. Returns {@code false} when the type yields no living instance.
     */
    public static boolean become(LivingEntity target, EntityType<?> type, float scale) {
        Entity sample = type.create(target.level());
        if (!(sample instanceof LivingEntity vessel)) {
            return false;
        }
        // Record the worn form and its traits.
        CompoundTag worn = new CompoundTag();
        // The type is stored as a registry id string so it survives save and load. typeOf parses
        // it back and reads unknown ids as null.
        worn.putString(TYPE, EntityType.getKey(type).toString());
        worn.putFloat(SCALE, scale);
        // Traits are read once from the sample and cached, so later queries never create another
        // instance.
        worn.putBoolean(FIRE, vessel.fireImmune());
        worn.putBoolean(WATER, vessel.canBreatheUnderwater());
        worn.putBoolean(SUN, bruciaAlSole(vessel));
        worn.putString(MOVE, moveKindOf(vessel));
        // This replaces any previously worn compound. It must be written before wearMovement,
        // which reads MOVE from it.
        target.getPersistentData().put(TAG, worn);
        wear(target, vessel);
        wearMovement(target);
        // Dimensions are refreshed after the tag is in place, so the resize sees the new form.
        target.refreshDimensions(); // resize the hitbox to the new form
        // The sync is sent only after the tag, attributes, movement and size are all updated.
        LustNetwork.sendMobShape(target);
        return true;
    }

    /**
     * Each touched mob's original navigation, move control and no-gravity flag, put back on revert.
     * The saved navigation and control hold the mob itself, so the weak key alone never lets it go:
     * forget drops the entry when the mob leaves its level.
     */
    private static final Map<Mob, Object[]> ORIGINAL = new WeakHashMap<>();

    /** Drop what was saved for a mob that leaves its level, unloaded or removed. */
    static void forget(Mob mob) {
        ORIGINAL.remove(mob);
    }

    /** Drop the worn mob shape and restore the target's own body. */
    public static void revert(LivingEntity target) {
        // A target that wears nothing is left untouched, so repeated reverts are harmless.
        if (!is(target)) {
            return;
        }
        // Keep the same health fraction across the change.
        float fraction = target.getMaxHealth() > 0.0F
                ? Math.min(1.0F, target.getHealth() / target.getMaxHealth()) : 1.0F;
        // The tag is removed before movement and dimensions are restored. Any fallback
        // wearMovement call then sees no form and picks walking.
        target.getPersistentData().remove(TAG);
        // This array and ids are paired by index, so both must keep the same order.
        Holder<Attribute>[] attrs = new Holder[] {Attributes.MAX_HEALTH,
                Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS,
                Attributes.KNOCKBACK_RESISTANCE, Attributes.MOVEMENT_SPEED};
        ResourceLocation[] ids = {BODY_HEALTH, BODY_DAMAGE, BODY_ARMOR, BODY_TOUGHNESS,
                BODY_KNOCKBACK, BODY_SPEED};
        for (int i = 0; i < attrs.length; i++) {
            AttributeInstance instance = target.getAttribute(attrs[i]);
            if (instance != null) {
                instance.removeModifier(ids[i]);
            }
        }
        // Health is set after the modifiers are gone, so the fraction applies to the mob's own max
        // health. The 0.5 floor means a revert never kills. For example, 20/40 health reverting to
        // a max of 20 gives 10.
        target.setHealth((float) Math.max(0.5, target.getMaxHealth() * fraction));
        Object[] own = target instanceof Mob mob
                ? ORIGINAL.remove(mob) : null;
        // The saved originals are restored only if they were recorded and both reflective fields
        // were found. Otherwise the mob falls back to default walking.
        if (own != null && NAVIGATION != null && MOVE_CONTROL != null) {
            try {
                NAVIGATION.set(target, own[0]);
                MOVE_CONTROL.set(target, own[1]);
                ((Mob) target).setNoGravity((Boolean) own[2]);
                ((Mob) target).setPathfindingMalus(PathType.WATER, (Float) own[3]);
            } catch (ReflectiveOperationException | RuntimeException rotto) {
                // Fall back to the default ground movement.
                wearMovement(target);
            }
        } else {
            wearMovement(target);
        }
        target.refreshDimensions();
        LustNetwork.sendMobShape(target); // sync the reverted shape
    }

    /** Bend the target's own attributes toward {@code vessel}'s — deltas over the base value. */
    private static void wear(LivingEntity target, LivingEntity vessel) {
        // Keep the health fraction while max health changes.
        float fraction = target.getMaxHealth() > 0.0F
                ? Math.min(1.0F, target.getHealth() / target.getMaxHealth()) : 1.0F;
        set(target, Attributes.MAX_HEALTH, BODY_HEALTH,
                vessel.getMaxHealth() - base(target, Attributes.MAX_HEALTH),
                AttributeModifier.Operation.ADD_VALUE);
        // Health is rescaled right after the max-health delta, before other modifiers are written.
        // For example, a base of 20 worn as a 40-health vessel gives a +20 modifier, and 10/20
        // health becomes 20/40.
        target.setHealth((float) Math.max(0.5, target.getMaxHealth() * fraction));
        set(target, Attributes.ATTACK_DAMAGE, BODY_DAMAGE,
                value(vessel, Attributes.ATTACK_DAMAGE, 0.0) - base(target, Attributes.ATTACK_DAMAGE),
                AttributeModifier.Operation.ADD_VALUE);
        set(target, Attributes.ARMOR, BODY_ARMOR,
                value(vessel, Attributes.ARMOR, 0.0) - base(target, Attributes.ARMOR),
                AttributeModifier.Operation.ADD_VALUE);
        set(target, Attributes.ARMOR_TOUGHNESS, BODY_TOUGHNESS,
                value(vessel, Attributes.ARMOR_TOUGHNESS, 0.0) - base(target, Attributes.ARMOR_TOUGHNESS),
                AttributeModifier.Operation.ADD_VALUE);
        set(target, Attributes.KNOCKBACK_RESISTANCE, BODY_KNOCKBACK,
                value(vessel, Attributes.KNOCKBACK_RESISTANCE, 0.0) - base(target, Attributes.KNOCKBACK_RESISTANCE),
                AttributeModifier.Operation.ADD_VALUE);
        // If the vessel has no speed attribute, the reference speed is used. The factor is then 1,
        // and set() leaves no modifier.
        double speed = value(vessel, Attributes.MOVEMENT_SPEED, TYPICAL_MOB_SPEED);
        // The speed ratio is clamped to the 0.7 to 1.35 range. For example, a vessel at 0.3 gives
        // a factor of 1.2, so +0.2 of base. A vessel at 0.1 gives -0.3, and one at 0.5 gives
        // +0.35.
        double factor = Math.max(SLOWEST, Math.min(FASTEST, speed / TYPICAL_MOB_SPEED));
        set(target, Attributes.MOVEMENT_SPEED, BODY_SPEED, factor - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /** Write one tagged modifier, replacing whatever was there before. */
    private static void set(LivingEntity target, Holder<Attribute> attribute, ResourceLocation id,
                            double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = target.getAttribute(attribute);
        if (instance == null) {
            return; // a mob class without the attribute can't take the modifier
        }
        // The old modifier is removed first, so wearing a new form replaces it instead of
        // colliding with the same id.
        instance.removeModifier(id);
        // A zero delta leaves no modifier at all.
        if (amount == 0.0) {
            return; // identical to bare — remove already did the job
        }
        instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }

    private static double base(LivingEntity target, Holder<Attribute> attribute) {
        AttributeInstance instance = target.getAttribute(attribute);
        // A missing attribute reads as a base of 0.0. set() skips the same missing attribute
        // anyway.
        return instance == null ? 0.0 : instance.getBaseValue();
    }

    private static double value(LivingEntity vessel, Holder<Attribute> attribute, double missing) {
        AttributeInstance instance = vessel.getAttribute(attribute);
        // A vessel without the attribute yields the given default. For damage, armor, toughness
        // and knockback that default is 0, which pulls the target toward 0.
        return instance == null ? missing : instance.getValue();
    }

    /** Swap the mob's navigation and move control to match the worn creature's kind. */
    public static void wearMovement(LivingEntity target) {
        // Without both reflective fields, no movement swap is ever attempted.
        if (!(target instanceof Mob mob) || NAVIGATION == null
                || MOVE_CONTROL == null) {
            return;
        }
        // Originals are recorded only on the first wear, so a mob that changes form again still
        // gets its true originals back. The fallback call made during revert runs after the tag is
        // gone, so it never records.
        if (is(target) && !ORIGINAL.containsKey(mob)) {
            ORIGINAL.put(mob, new Object[] {mob.getNavigation(), mob.getMoveControl(),
                    mob.isNoGravity(), mob.getPathfindingMalus(PathType.WATER)});
        }
        // No worn form, or an empty MOVE value, falls to the walk branch.
        String kind = is(target) ? target.getPersistentData().getCompound(TAG).getString(MOVE) : "";
        try {
            switch (kind) {
                case "fly" -> {
                    NAVIGATION.set(mob, new FlyingPathNavigation(mob, mob.level()));
                    // The flying control is used only when the mob has a flying-speed attribute.
                    MOVE_CONTROL.set(mob, mob.getAttribute(Attributes.FLYING_SPEED) != null
                            ? new FlyingMoveControl(mob, 20, true)
                            : new FloatingMoveControl(mob));
                    mob.setNoGravity(true);
                    // The water malus makes path finding avoid water for flying forms. The swim
                    // branch clears it to 0.
                    mob.setPathfindingMalus(PathType.WATER, 8.0F);
                }
                case "swim" -> {
                    NAVIGATION.set(mob, new WaterBoundPathNavigation(mob, mob.level()));
                    MOVE_CONTROL.set(mob, new MoveControl(mob));
                    mob.setNoGravity(false);
                    mob.setPathfindingMalus(PathType.WATER, 0.0F);
                }
                default -> { // walk
                    NAVIGATION.set(mob, new GroundPathNavigation(mob, mob.level()));
                    MOVE_CONTROL.set(mob, new MoveControl(mob));
                    mob.setNoGravity(false);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // the movement stays as it was when the swap fails
        }
    }

    /** Derive the movement kind from the vessel's navigation and class. */
    private static String moveKindOf(LivingEntity vessel) {
        if (!(vessel instanceof Mob mob)) {
            return "";
        }
        PathNavigation nav = mob.getNavigation();
        // Class checks cover flyers whose navigation is not a FlyingPathNavigation.
        if (nav instanceof FlyingPathNavigation
                || vessel instanceof FlyingMob
                || vessel instanceof FlyingAnimal
                || vessel instanceof Bat
                || vessel instanceof Vex) {
            return "fly";
        }
        // Amphibious navigation is also treated as swimming.
        if (nav instanceof WaterBoundPathNavigation
                || nav instanceof AmphibiousPathNavigation) {
            return "swim";
        }
        return "";
    }

    // --- move control ------------------------------------------------------------------

    /** Found once, by type along the Mob class hierarchy. */
    private static final Field NAVIGATION = campo(PathNavigation.class);
    private static final Field MOVE_CONTROL = campo(MoveControl.class);

    /**
     * The search walks up from Mob and returns the first declared field whose type fits. It runs
     * once, when the class initializes. A null result, or a failed setAccessible, disables all
     * movement swaps.
     */
    private static Field campo(Class<?> tipo) {
        for (Class<?> c = Mob.class; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (tipo.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        return field;
                    } catch (RuntimeException verrouille) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** Whether the target currently wears a mob shape. */
    public static boolean is(LivingEntity target) {
        return target.getPersistentData().contains(TAG);
    }

    /** The worn mob type, or {@code null} (unknown or unregistered ids read as none). */
    public static EntityType<?> typeOf(LivingEntity target) {
        if (!is(target)) {
            return null;
        }
        // tryParse gives null for a malformed id, and byString gives empty for an unregistered
        // one. Both read as no type.
        ResourceLocation id = ResourceLocation.tryParse(
                target.getPersistentData().getCompound(TAG).getString(TYPE));
        return id == null ? null : EntityType.byString(id.toString()).orElse(null);
    }

    /** Id of the worn mob type, or an empty string. */
    public static String typeIdOf(LivingEntity target) {
        return is(target) ? target.getPersistentData().getCompound(TAG).getString(TYPE) : "";
    }

    /** Whether the worn mob is fire immune. */
    public static boolean fireproof(LivingEntity target) {
        return is(target) && target.getPersistentData().getCompound(TAG).getBoolean(FIRE);
    }

    /** Whether the worn mob burns in daylight. */
    public static boolean burnsInSun(LivingEntity target) {
        return is(target) && target.getPersistentData().getCompound(TAG).getBoolean(SUN);
    }

    /** Whether the vessel burns in daylight. */
    private static boolean bruciaAlSole(LivingEntity vessel) {
        // Husks and zombified piglins are excluded from burning, and every other Zombie burns.
        if (vessel instanceof Zombie) {
            return !(vessel instanceof Husk)
                    && !(vessel instanceof ZombifiedPiglin);
        }
        return vessel instanceof AbstractSkeleton
                || vessel instanceof Phantom;
    }

    /** Whether the worn mob breathes underwater. */
    public static boolean gilled(LivingEntity target) {
        return is(target) && target.getPersistentData().getCompound(TAG).getBoolean(WATER);
    }

    /** The worn scale; 1.0 when no shape is worn or no scale is recorded. */
    public static float scaleOf(LivingEntity target) {
        if (!is(target)) {
            return 1.0F;
        }
        CompoundTag tag = target.getPersistentData().getCompound(TAG);
        // A compound without a scale reads as 1.0.
        return tag.contains(SCALE) ? tag.getFloat(SCALE) : 1.0F;
    }
}
