// Stand-in for NeoForge's LivingConversionEvent: a living entity turns into another (e.g. a zombie villager cured).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public abstract class LivingConversionEvent extends LivingEvent {
    protected LivingConversionEvent(LivingEntity entity) { super(entity); }

    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;

        public Post(LivingEntity entity, LivingEntity outcome) { super(entity); this.outcome = outcome; }

        public LivingEntity getOutcome() { return outcome; }
    }
}
