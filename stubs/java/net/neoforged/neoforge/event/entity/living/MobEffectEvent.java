// Stand-in for NeoForge's MobEffectEvent: an effect is checked for (Applicable) or given to (Added) an entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) { super(entity); this.effectInstance = effectInstance; }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    public static class Applicable extends MobEffectEvent {
        public enum Result { APPLY, DO_NOT_APPLY, DEFAULT }

        /**
         * Here DEFAULT always counts as applying, while NeoForge on DEFAULT asks the entity
         * whether the effect can affect it.
         */
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance) { super(entity, effectInstance); }

        public void setResult(Result result) { this.result = result; }
        /** DEFAULT means the effect applies as usual. */
        public boolean getApplicationResult() { return result != Result.DO_NOT_APPLY; }
    }

    public static class Added extends MobEffectEvent {
        private final MobEffectInstance oldEffectInstance;
        private final Entity source;

        public Added(LivingEntity entity, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(entity, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance; this.source = source;
        }

        public Entity getEffectSource() { return source; }
    }
}
