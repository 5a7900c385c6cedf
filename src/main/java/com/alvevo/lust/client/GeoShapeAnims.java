/*
 * Starts a GeckoLib attack animation on a living entity through reflection, so this code runs
 * whether or not GeckoLib is loaded. attack reaches the entity's animation manager and walks its
 * controllers. For each controller it asks pick, once per entity type and controller key, for a
 * triggerable animation whose name holds an attack word, and caches that answer in CHOSEN. The
 * first controller that accepts the trigger ends the search.
 */
package com.alvevo.lust.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * Fa partire, via riflessione, un'animazione d'attacco GeckoLib sull'entità,
 * se GeckoLib è presente e un controller ne ha una attivabile.
 */
final class GeoShapeAnims {

    /**
     * Order matters: pick tests each word against every name before moving on, so a name holding
     * "attack" beats one holding "bite", wherever it sits in the map.
     */
    private static final String[] ATTACK = {"attack", "bite", "swipe", "slash",
            "claw", "punch", "strike", "melee", "smash", "slam", "hit"};

    /** Animazione scelta per tipo di entità e controller ("" se nessuna). */
    private static final Map<String, String> CHOSEN = new HashMap<>();
    /**
     * Set once a GeckoLib class can't be found, and never cleared, so every later call returns at
     * once.
     */
    private static boolean broken;

    private GeoShapeAnims() {
    }

    static void attack(final LivingEntity standIn) {
        if (broken) {
            return;
        }
        try {
            final Class<?> geo = geckolib("animatable.GeoAnimatable");
            if (!geo.isInstance(standIn)) {
                return;
            }
            final Object cache = geo.getMethod("getAnimatableInstanceCache").invoke(standIn);
            final Method forId = geckolib("animatable.instance.AnimatableInstanceCache")
                    .getMethod("getManagerForId", long.class);
            // The manager is looked up by the entity id widened to long; null means there is
            // nothing to animate.
            final Object manager = forId.invoke(cache, (long) standIn.getId());
            if (manager == null) {
                return;
            }
            final Map<?, ?> controllers = (Map<?, ?>) geckolib("animation.AnimatableManager")
                    .getMethod("getAnimationControllers").invoke(manager);
            final Method trigger = geckolib("animation.AnimationController")
                    .getMethod("tryTriggerAnimation", String.class);

            for (final Map.Entry<?, ?> entry : controllers.entrySet()) {
                final Object controller = entry.getValue();
                // The key joins the entity type and the controller key, so all entities of one
                // type share the choice.
                final String key = standIn.getType() + "|" + entry.getKey();
                final String name = CHOSEN.computeIfAbsent(key, k -> pick(controller));
                if (name.isEmpty()) {
                    continue;
                }
                // Only a Boolean TRUE stops the loop; any other result moves on to the next
                // controller.
                final Object done = trigger.invoke(controller, name);
                if (Boolean.TRUE.equals(done)) {
                    return;
                }
            }
        } catch (final ClassNotFoundException noGeckoLib) {
            broken = true;
        } catch (final ReflectiveOperationException | RuntimeException e) {
        }
    }

    /** Cerca la classe nel pacchetto "core" delle versioni vecchie, poi in quello nuovo. */
    private static Class<?> geckolib(final String name) throws ClassNotFoundException {
        try {
            // If both packages fail, the second exception reaches attack, which sets broken.
            return Class.forName("software.bernie.geckolib.core." + name);
        } catch (final ClassNotFoundException old) {
            return Class.forName("software.bernie.geckolib." + name);
        }
    }

    /** Prima animazione attivabile il cui nome contiene una parola d'attacco, in ordine di ATTACK. */
    private static String pick(final Object controller) {
        try {
            Field field = null;
            // Walks up the superclasses, because the field may be declared higher up; it stops at
            // the first match.
            for (Class<?> c = controller.getClass(); c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField("triggerableAnimations");
                } catch (final NoSuchFieldException ignore) {
                }
            }
            if (field == null) {
                return "";
            }
            field.setAccessible(true);
            final Map<?, ?> names = (Map<?, ?>) field.get(controller);
            for (final String want : ATTACK) {
                for (final Object name : names.keySet()) {
                    if (name.toString().toLowerCase(Locale.ROOT).contains(want)) {
                        return name.toString();
                    }
                }
            }
        } catch (final ReflectiveOperationException | RuntimeException e) {
        }
        // A missing field, no matching name or any failure all give "".
        return "";
    }
}
