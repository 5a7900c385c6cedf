// Stand-in for NeoForge's LivingDamageEvent: damage about to be taken from health (Pre), after (Post).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) { super(entity); this.source = source; }

    public DamageSource getSource() { return source; }

    public static class Pre extends LivingDamageEvent {
        /**
         * Stored without a getter, and no damage container, unlike NeoForge's getOriginalDamage
         * and getContainer.
         */
        private final float originalDamage;
        private float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float damage) { super(entity, source); this.originalDamage = damage; this.newDamage = damage; }

        public float getNewDamage() { return newDamage; }
        public void setNewDamage(float damage) { this.newDamage = damage; }
    }

    public static class Post extends LivingDamageEvent {
        private final float newDamage;

        public Post(LivingEntity entity, DamageSource source, float damage) { super(entity, source); this.newDamage = damage; }

        public float getNewDamage() { return newDamage; }
    }
}
