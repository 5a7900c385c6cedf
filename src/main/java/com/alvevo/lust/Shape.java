package com.alvevo.lust;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Il secondo corpo: una forma presa a prestito, stessa anima.
 *
 * <p>Vive nei {@code PersistentData} del giocatore, sotto la chiave {@code LustShape},
 * insieme alle modifiche d'attributo che la forma porta con sé.
 */
public final class Shape {
    private Shape() {}

    /**
     * The presence of this key is what `is` tests. Every getter below reads from it.
     */
    private static final String TAG = "LustShape";
    private static final String TYPE = "Type";
    private static final String WIDTH = "Width";
    private static final String HEIGHT = "Height";
    private static final String EYE = "Eye";
    private static final String FIRE = "Fire";
    private static final String WATER = "Water";
    private static final String FLIES = "Flies";
    private static final String SCALE = "Scale";

    private static final ResourceLocation SHAPE_SPEED = ResourceLocation.fromNamespaceAndPath("reauthlust", "shape_speed");
    private static final ResourceLocation SHAPE_HEALTH = ResourceLocation.fromNamespaceAndPath("reauthlust", "shape_health");
    private static final ResourceLocation SHAPE_ARMOR = ResourceLocation.fromNamespaceAndPath("reauthlust", "shape_armor");
    private static final ResourceLocation SHAPE_DAMAGE = ResourceLocation.fromNamespaceAndPath("reauthlust", "shape_damage");
    private static final ResourceLocation SHAPE_KNOCKBACK =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "shape_knockback");

    /** Velocità tipica di un mob: a questa il fattore di velocità vale 1. */
    private static final double TYPICAL_MOB_SPEED = 0.25;

    /** Limiti del fattore di velocità preso in prestito. */
    private static final double SHAPE_SLOWEST = 0.7;
    private static final double SHAPE_FASTEST = 1.35;
    /**
     * The borrowed damage bonus lies between 0 and this value. A weaker body never lowers the
     * bearer's damage.
     */
    private static final double MOST_BORROWED_DAMAGE = 6.0;        // tetto al danno aggiunto

    /** Prende il corpo di un tipo, alla scala che lo porta alle misure di un giocatore. */
    public static boolean become(ServerPlayer bearer, EntityType<?> type) {
        return become(bearer, type,
                ShapeScale.finalFactor(ShapeScale.PLAYER_WIDTH, ShapeScale.PLAYER_HEIGHT,
                        type.getDimensions().width(), type.getDimensions().height(), 1f));
    }

    /**
     * Prende il corpo di un tipo a {@code baseScale}: salva misure e proprietà della
     * forma e ne applica gli attributi.
     *
     * @return {@code false} se il tipo non dà un essere vivente
     */
    public static boolean become(ServerPlayer bearer, EntityType<?> type, float baseScale) {
        // La forma umana ha una via a sé.
        if (type == EntityType.PLAYER) {
            if (is(bearer)) ShapePowers.unwear(bearer);
            return becomePlayer(bearer, baseScale);
        }

        // The sample is only created, never added to the level. A `null` result also fails the
        // check and returns `false`.
        Entity sample = type.create(bearer.level());
        if (!(sample instanceof LivingEntity vessel)) return false;

        // The powers of the previous form are removed before the new one is stored. Attribute
        // modifiers need no removal here because `set` replaces them by id.
        if (is(bearer)) ShapePowers.unwear(bearer);

        CompoundTag worn = new CompoundTag();
        worn.putString(TYPE, EntityType.getKey(type).toString());
        // Le misure scalano col fattore della forma.
        worn.putFloat(WIDTH, type.getDimensions().width() * baseScale);
        worn.putFloat(HEIGHT, type.getDimensions().height() * baseScale);
        // The sample's eye height at its own size, scaled by the same factor as the box.
        worn.putFloat(EYE, vessel.getEyeHeight() * baseScale);
        worn.putFloat(SCALE, baseScale);
        worn.putBoolean(FIRE, vessel.fireImmune());
        worn.putBoolean(WATER, vessel.canBreatheUnderwater());
        worn.putBoolean(FLIES, ShapePowers.volante(type, vessel));
        // The tag is stored before the resize and the sync that follow.
        bearer.getPersistentData().put(TAG, worn);

        wear(bearer, vessel);
        ridimensiona(bearer);
        if (type == EntityType.SHULKER) ShulkerSalto.centra(bearer);
        LustNetwork.sendShape(bearer);
        rifaiNome(bearer);
        return true;
    }

    /** Prende la forma umana alla scala data, senza modifiche d'attributo. */
    private static boolean becomePlayer(ServerPlayer bearer, float baseScale) {
        CompoundTag worn = new CompoundTag();
        worn.putString(TYPE, EntityType.getKey(EntityType.PLAYER).toString());
        worn.putFloat(WIDTH, EntityType.PLAYER.getDimensions().width() * baseScale);
        worn.putFloat(HEIGHT, EntityType.PLAYER.getDimensions().height() * baseScale);
        // 1.62 is the player's standing eye height, scaled like the width and height.
        worn.putFloat(EYE, 1.62f * baseScale);
        worn.putFloat(SCALE, baseScale);
        // `FLIES` is not written here, so `flies` falls back to `ShapePowers.volante` with the
        // player type.
        worn.putBoolean(FIRE, false);
        worn.putBoolean(WATER, false);
        bearer.getPersistentData().put(TAG, worn);

        strip(bearer);

        // Once the health bonus is removed, current health is lowered to the new maximum if it
        // exceeds it.
        bearer.setHealth(Math.min(bearer.getHealth(), bearer.getMaxHealth()));
        ridimensiona(bearer);
        LustNetwork.sendShape(bearer);
        rifaiNome(bearer);
        return true;
    }

    /**
     * Il nome del sosia da mostrare, solo se la forma (o le sue parti) è umana;
     * altrimenti {@code null}.
     */
    public static String nomeDaSosia(Player bearer) {
        if (!(bearer instanceof ServerPlayer sp)) return null;
        boolean lui = typeOf(sp) == EntityType.PLAYER
                || ShapeParts.eLui(ShapeParts.partsFrom(sp, EntityType.PLAYER));
        if (!lui) return null;
        CompoundTag profilo = Sosia.di(sp);
        // A missing profile or an empty name both give `null`.
        String nome = (profilo == null) ? "" : profilo.getString("name");
        return nome.isEmpty() ? null : nome;
    }

    /** Aggiorna il nome visualizzato e quello nella lista dei giocatori. */
    private static void rifaiNome(ServerPlayer bearer) {
        bearer.refreshDisplayName();
        bearer.refreshTabListName();
    }

    public static void clear(ServerPlayer bearer) {
        if (!bearer.getPersistentData().contains(TAG)) return;

        // Powers are removed while the tag is still present, and attributes only after it is gone.
        ShapePowers.unwear(bearer);
        bearer.getPersistentData().remove(TAG);
        strip(bearer);

        bearer.setHealth(Math.min(bearer.getHealth(), bearer.getMaxHealth()));
        ridimensiona(bearer);
        LustNetwork.sendShape(bearer);
        rifaiNome(bearer);
    }

    /**
     * Toglie tutte le modifiche che la sagoma porta con sé: la nostra e, se c'è,
     * quella di Tensura. Vale per l'uscita dal corpo preso e per il ritorno a
     * un corpo umano.
     */
    private static void strip(Player bearer) {
        TensuraShape.strip(bearer);
        // Each id is tried on all five attributes, so a modifier is removed whichever attribute
        // holds it.
        for (ResourceLocation id : new ResourceLocation[]{SHAPE_HEALTH, SHAPE_SPEED, SHAPE_ARMOR,
                SHAPE_DAMAGE, SHAPE_KNOCKBACK}) {
            for (var attribute : List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED,
                    Attributes.ARMOR, Attributes.ATTACK_DAMAGE, Attributes.KNOCKBACK_RESISTANCE)) {
                AttributeInstance instance = bearer.getAttribute(attribute);
                if (instance != null) instance.removeModifier(id);
            }
        }
    }

    /** Porta sul giocatore salute, velocità, armatura, resistenza al contraccolpo e danno del corpo preso. */
    private static void wear(ServerPlayer bearer, LivingEntity vessel) {
        set(bearer, Attributes.MAX_HEALTH, SHAPE_HEALTH,
                vessel.getMaxHealth() - base(bearer, Attributes.MAX_HEALTH),
                AttributeModifier.Operation.ADD_VALUE);

        // Velocità relativa a quella tipica di un mob, entro i limiti.
        double speed = value(vessel, Attributes.MOVEMENT_SPEED, TYPICAL_MOB_SPEED);
        // Example: a mob speed of 0.30 gives a factor of 1.2 and a +20% base multiplier. A speed
        // of 0.10 gives 0.4, raised to 0.7 (a -30% multiplier).
        double factor = Math.max(SHAPE_SLOWEST, Math.min(SHAPE_FASTEST, speed / TYPICAL_MOB_SPEED));
        set(bearer, Attributes.MOVEMENT_SPEED, SHAPE_SPEED,
                factor - 1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        set(bearer, Attributes.ARMOR, SHAPE_ARMOR,
                value(vessel, Attributes.ARMOR, 0) - base(bearer, Attributes.ARMOR),
                AttributeModifier.Operation.ADD_VALUE);
        set(bearer, Attributes.KNOCKBACK_RESISTANCE, SHAPE_KNOCKBACK,
                value(vessel, Attributes.KNOCKBACK_RESISTANCE, 0)
                        - base(bearer, Attributes.KNOCKBACK_RESISTANCE),
                AttributeModifier.Operation.ADD_VALUE);

        double damage = value(vessel, Attributes.ATTACK_DAMAGE, 0)
                - base(bearer, Attributes.ATTACK_DAMAGE);
        set(bearer, Attributes.ATTACK_DAMAGE, SHAPE_DAMAGE,
                Math.max(0, Math.min(MOST_BORROWED_DAMAGE, damage)),
                AttributeModifier.Operation.ADD_VALUE);

        TensuraShape.wear(bearer, vessel.getType());
        // Health is filled to the new maximum after all modifiers are applied.
        bearer.setHealth(bearer.getMaxHealth());
    }

    private static void set(Player bearer, Holder<Attribute> attribute, ResourceLocation id,
                            double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = bearer.getAttribute(attribute);
        if (instance == null) return;
        // The old modifier is removed first, so reapplying with the same id never collides. An
        // amount of zero leaves no modifier.
        instance.removeModifier(id);
        if (amount == 0) return;
        instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }

    private static double base(Player bearer, Holder<Attribute> attribute) {
        AttributeInstance instance = bearer.getAttribute(attribute);
        // The base value is used so the bearer's current shape modifiers do not skew the
        // difference.
        return instance == null ? 0 : instance.getBaseValue();
    }

    private static double value(LivingEntity vessel, Holder<Attribute> attribute, double missing) {
        AttributeInstance instance = vessel.getAttribute(attribute);
        // This is the sample's full value, including its own modifiers.
        return instance == null ? missing : instance.getValue();
    }

    /** Il tipo del corpo preso lato client, fornito dal client. */
    public static Function<UUID, EntityType<?>> tipoClient = id -> null;

    /** Il tipo del corpo: lato client da {@link #tipoClient}, lato server dai dati salvati. */
    public static EntityType<?> corpo(Player bearer) {
        return bearer.level().isClientSide
                ? tipoClient.apply(bearer.getUUID())
                : typeOf(bearer);
    }

    public static boolean is(Player bearer) {
        return bearer.getPersistentData().contains(TAG);
    }

    /** Se la forma vola. Vecchie forme senza la chiave: lo decide il tipo. */
    public static boolean flies(Player bearer) {
        if (!is(bearer)) return false;
        CompoundTag worn = bearer.getPersistentData().getCompound(TAG);
        return worn.contains(FLIES)
                ? worn.getBoolean(FLIES)
                : ShapePowers.volante(typeOf(bearer), null);
    }

    public static EntityType<?> typeOf(Player bearer) {
        if (!is(bearer)) return null;
        ResourceLocation id = ResourceLocation.tryParse(
                bearer.getPersistentData().getCompound(TAG).getString(TYPE));
        // An unregistered id also gives `null`.
        return id == null ? null : EntityType.byString(id.toString()).orElse(null);
    }

    /** L'id del tipo come testo, vuoto senza forma. */
    public static String typeIdOf(Player bearer) {
        return is(bearer) ? bearer.getPersistentData().getCompound(TAG).getString(TYPE) : "";
    }

    /**
     * Without a shape, these three getters return 0, because the missing compound reads as empty.
     */
    public static float widthOf(Player bearer) {
        return bearer.getPersistentData().getCompound(TAG).getFloat(WIDTH);
    }

    public static float heightOf(Player bearer) {
        return bearer.getPersistentData().getCompound(TAG).getFloat(HEIGHT);
    }

    public static float eyeOf(Player bearer) {
        return bearer.getPersistentData().getCompound(TAG).getFloat(EYE);
    }

    /** La scala della forma; 1.0 senza forma o senza la chiave. */
    public static float scaleOf(Player bearer) {
        if (!is(bearer)) return 1f;
        CompoundTag tag = bearer.getPersistentData().getCompound(TAG);
        return tag.contains(SCALE) ? tag.getFloat(SCALE) : 1f;
    }

    /** Se la forma è immune al fuoco. */
    public static boolean fireproof(Player bearer) {
        return is(bearer) && bearer.getPersistentData().getCompound(TAG).getBoolean(FIRE);
    }

    /** Se la forma respira sott'acqua. */
    public static boolean gilled(Player bearer) {
        return is(bearer) && bearer.getPersistentData().getCompound(TAG).getBoolean(WATER);
    }

    static void ridimensiona(Player bearer) {
        float w0 = bearer.getBbWidth();
        float h0 = bearer.getBbHeight();
        // The centre is taken from the old box, before the dimensions change.
        Vec3 centro = bearer.position().add(0, h0 / 2d, 0);
        bearer.refreshDimensions();

        if (!(bearer instanceof ServerPlayer giocatore)) return;
        // Overlaps are resolved on the server only, and nothing moves if the new box already fits.
        if (bearer.level().noCollision(bearer)) return; // c'è già spazio

        float w1 = bearer.getBbWidth();
        float h1 = bearer.getBbHeight();
        // For bodies wider than 6 blocks, only upward space is searched. If nothing is free within
        // 32 blocks, the player stays put.
        if (w1 > 6f) {
            // Forme molto larghe: si cerca spazio salendo fino a 32 blocchi.
            for (int su = 1; su <= 32; su++) {
                if (bearer.level().noCollision(bearer,
                        bearer.getBoundingBox().move(0, su, 0))) {
                    giocatore.teleportTo(bearer.getX(), bearer.getY() + su, bearer.getZ());
                    return;
                }
            }
            return;
        }
        // Altrimenti si cerca la posizione libera più vicina al centro di prima.
        double dw = Math.max(0f, w1 - w0) + 1.0E-6d;
        double dh = Math.max(0f, h1 - h0) + 1.0E-6d;
        VoxelShape zona = Shapes.create(AABB.ofSize(centro, dw, dh, dw));
        bearer.level().findFreePosition(bearer, zona, centro, w1, h1, w1).ifPresent(v ->
                giocatore.teleportTo(v.x, v.y - (double) h1 / 2d, v.z));
    }
}
