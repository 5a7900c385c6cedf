// Stand-in for NeoForge's LivingKnockBackEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
    private float strength;
    /**
     * The ratios have no getters here, unlike NeoForge's getRatioX and getRatioZ.
     */
    private double ratioX, ratioZ;

    public LivingKnockBackEvent(LivingEntity entity, float strength, double ratioX, double ratioZ) {
        super(entity);
        this.strength = strength; this.ratioX = ratioX; this.ratioZ = ratioZ;
    }

    public float getStrength() { return strength; }
    public void setStrength(float strength) { this.strength = strength; }
}
