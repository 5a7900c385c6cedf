/*
 * Defines a pathfinding mob whose own code only supplies its base attributes and keeps it from
 * despawning by distance; its public fields hold state that this class never reads or writes.
 */
package com.alvevo.lust.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class DragoEntity extends PathfinderMob {
    public int dato;
    public byte azione;
    public Player lei;
    /**
     * Starts as NaN, so every comparison against it is false until a real value is assigned.
     */
    public float vista = Float.NaN;
    public float vistaT;
    public float azioneDa;
    public float cambio;
    public double passo;
    public double passoPrima;
    public float volo;
    public float voloPrima;
    public String animOra;
    public String animPrima;
    public int seguiTick = Integer.MIN_VALUE;
    public boolean cammina;

    public DragoEntity(EntityType<? extends DragoEntity> tipo, Level liv) {
        super((EntityType<? extends PathfinderMob>) tipo, liv);
    }

    public static AttributeSupplier.Builder attributi() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 200.0)
            .add(Attributes.ARMOR, 12.0)
            .add(Attributes.ARMOR_TOUGHNESS, 6.0)
            .add(Attributes.ATTACK_DAMAGE, 14.0)
            .add(Attributes.MOVEMENT_SPEED, 0.34)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    public boolean removeWhenFarAway(double distanza) {
        // Returning false for every distance means the mob is never removed for being far from
        // players.
        return false;
    }
}
