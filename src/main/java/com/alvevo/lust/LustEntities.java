/*
 * Declares the mod's entity types through a deferred register, so each holder resolves only once
 * the registry has been populated. register must be called with the mod bus, which attaches both
 * the register and the attribute listener. onAttributi then supplies attribute sets for TOPO and
 * DRAGO only, while LION_HEAD and DETRITO get none here.
 */
package com.alvevo.lust;

import com.alvevo.lust.entity.DetritoEntity;
import com.alvevo.lust.entity.DragoEntity;
import com.alvevo.lust.entity.TopoEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Lust's own entity types. */
public final class LustEntities {

    private static final DeferredRegister<EntityType<?>> REGISTRO =
            DeferredRegister.create(Registries.ENTITY_TYPE, LustMod.MOD_ID);

    /**
     * Sized 1.2 by 1.2 blocks. An update interval of 1 sends its state to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LionHead>> LION_HEAD =
            REGISTRO.register("lion_head", () -> EntityType.Builder.<LionHead>of(
                            LionHead::new, MobCategory.MISC)
                    .sized(1.2F, 1.2F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("lion_head"));

    /**
     * A tiny 0.2 by 0.2 block type, also updated every tick, with a shorter tracking range of 6.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DetritoEntity>> DETRITO =
            REGISTRO.register("detrito", () -> EntityType.Builder.<DetritoEntity>of(
                    DetritoEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(6)
                    .updateInterval(1)
                    .build("detrito"));

    /**
     * The only type in the CREATURE category. It keeps the builder's default update interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TopoEntity>> TOPO =
            REGISTRO.register("topo", () -> EntityType.Builder.of(
                            TopoEntity::new, MobCategory.CREATURE)
                    .sized(0.45F, 0.35F)
                    .clientTrackingRange(8)
                    .build("topo"));

    /**
     * Registered under the id black_dragon rather than drago. It is 5 blocks wide, 7.5 tall and
     * immune to fire.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DragoEntity>> DRAGO =
            REGISTRO.register("black_dragon", () -> EntityType.Builder.of(
                            DragoEntity::new, MobCategory.MISC)
                    .sized(5.0F, 7.5F).fireImmune().clientTrackingRange(10)
                    .build("black_dragon"));

    private LustEntities() {}

    /** Called from LustMod's constructor. */
    public static void register(IEventBus bus) {
        REGISTRO.register(bus);
        // The listener is added directly on the bus passed in, so attributes are supplied whether
        // or not the class is scanned for annotations.
        bus.addListener(LustEntities::onAttributi);
    }

    @SubscribeEvent
    public static void onAttributi(EntityAttributeCreationEvent event) {
        // Calling get is valid here because this event fires after the entity types are
        // registered.
        event.put(TOPO.get(), TopoEntity.attributi().build());
        event.put(DRAGO.get(), DragoEntity.attributi().build());
    }
}
