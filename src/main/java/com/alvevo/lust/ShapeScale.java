package com.alvevo.lust;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;

/**
 * Separa la scala voluta dalla scala imposta dalle dimensioni: il
 * moltiplicatore è limitato, e il risultato tiene le dimensioni della
 * forma tra MIN_DIMENSION e MAX_DIMENSION.
 */
public final class ShapeScale {
    public static final float MIN_MULTIPLIER = 0.25F;
    public static final float MAX_MULTIPLIER = 3.00F;
    public static final float DEFAULT_MULTIPLIER = 1.00F;

    private static final float MIN_DIMENSION = 0.1F;
    private static final float MAX_DIMENSION = 8.00F;

    public static final float PLAYER_WIDTH =
        EntityType.PLAYER.getDimensions().width();
    public static final float PLAYER_HEIGHT =
        EntityType.PLAYER.getDimensions().height();

    private ShapeScale() {
    }

    public static float clampMultiplier(float multiplier) {
        // NaN would pass through Mth.clamp unchanged, so it falls back to the default. Infinities
        // are clamped like any other value.
        if (Float.isNaN(multiplier)) {
            return DEFAULT_MULTIPLIER;
        }

        return Mth.clamp(multiplier, MIN_MULTIPLIER, MAX_MULTIPLIER);
    }

    /**
     * Fattore base tra le vecchie e le nuove dimensioni: per ora sempre 1,
     * così la forma non cambia scala da sola.
     */
    public static float defaultFactor(
        float oldWidth, float oldHeight,
        float newWidth, float newHeight
    ) {
        // Since this is always 1, finalFactor is just the clamped multiplier, limited by
        // dimensions.
        return 1F;
    }

    public static float finalFactor(
        float oldWidth, float oldHeight,
        float newWidth, float newHeight,
        float multiplier
    ) {
        float factor = defaultFactor(
            oldWidth,
            oldHeight,
            newWidth,
            newHeight
        )
            * clampMultiplier(multiplier);

        return clampToDimensions(
            factor,
            newWidth,
            newHeight
        );
    }

    public static float clampToDimensions(
        float factor,
        float newWidth,
        float newHeight
    ) {
        // With a zero or negative size no limit can be computed, so the factor is returned
        // unclamped.
        if (newWidth <= 0F || newHeight <= 0F) {
            return factor;
        }

        // minFactor never exceeds 1 and maxFactor is never below 1, so a factor of 1 is always
        // allowed. For a 4×4 shape, maxFactor is min(8/4, 8/4) = 2, so a multiplier of 3 becomes
        // 2.
        float minFactor = Math.min(1F, Math.max(
            MIN_DIMENSION / newWidth,
            MIN_DIMENSION / newHeight
        ));
        float maxFactor = Math.max(1F, Math.min(
            MAX_DIMENSION / newWidth,
            MAX_DIMENSION / newHeight
        ));

        if (minFactor > maxFactor) {
            // Nessun fattore uniforme rispetta entrambi i limiti:
            // prevale il massimo.
            return maxFactor;
        }

        return Mth.clamp(factor, minFactor, maxFactor);
    }
}
