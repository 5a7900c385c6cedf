/*
 * Simulates a thrown block fragment. Each tick it applies air drag and gravity, moves, then damps
 * the motion on floor, ceiling or wall hits, and the fragment discards itself after VITA ticks.
 * The block state and fragment index travel as synched entity data for the client. sfuma fades the
 * fragment over its last DISSOLVENZA ticks. Nothing is written to NBT, and shouldBeSaved returns
 * false.
 */
package com.alvevo.lust.entity;

import com.alvevo.lust.LustEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Frammento di blocco lanciato: cade, rimbalza, si ferma e dopo
 *  {@code VITA} tick sparisce. Non viene salvato col mondo. */
public final class DetritoEntity extends Entity {

    /**
     * Stores a block state id, which is turned back into a state with Block.stateById.
     */
    private static final EntityDataAccessor<Integer> BLOCCO =
            SynchedEntityData.defineId(DetritoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PEZZO =
            SynchedEntityData.defineId(DetritoEntity.class, EntityDataSerializers.INT);

    /**
     * Speeds are in blocks per tick; air drag keeps 99.5% of horizontal speed each tick.
     */
    private static final double GRAVITA = 0.055;
    private static final double ATTRITO_ARIA = 0.995;
    private static final double RIMBALZO = 0.28;
    private static final double ATTRITO_TERRA = 0.6;
    /**
     * VITA and DISSOLVENZA are counts of ticks.
     */
    private static final int VITA = 400;
    private static final int DISSOLVENZA = 60;

    public DetritoEntity(EntityType<? extends DetritoEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = false;
    }

    public DetritoEntity(Level level, Vec3 dove, Vec3 velocità, BlockState di, int pezzo) {
        this(LustEntities.DETRITO.get(), level);
        setPos(dove.x, dove.y, dove.z);
        setDeltaMovement(velocità);
        // Set after this(...), because the synched slots exist only once defineSynchedData has run
        // during construction.
        entityData.set(BLOCCO, Block.getId(di));
        entityData.set(PEZZO, pezzo);
    }

    public BlockState blocco() {
        BlockState stato = Block.stateById(entityData.get(BLOCCO));
        // An air state is replaced with stone, matching the default defined for BLOCCO.
        return stato.isAir() ? Blocks.STONE.defaultBlockState() : stato;
    }

    /** Indice del frammento, sincronizzato col client. */
    public int pezzo() {
        return entityData.get(PEZZO);
    }

    /** Visibilità: 1 fino agli ultimi {@code DISSOLVENZA} tick di vita, poi scende a 0. */
    public float sfuma(float partialTick) {
        // With VITA 400 and DISSOLVENZA 60, the result is 1 up to tick 340; at tick 370 it is 30 /
        // 60 = 0.5, and it reaches 0 at tick 400.
        float restano = (VITA - (tickCount + partialTick));
        return restano >= DISSOLVENZA ? 1f : Math.max(0f, restano / (float) DISSOLVENZA);
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > VITA) {
            discard();
            return;
        }
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * ATTRITO_ARIA, v.y - GRAVITA, v.z * ATTRITO_ARIA);
        // The pre-move vertical speed is kept so the bounce uses the impact speed, whatever move
        // does to the motion.
        double vy = getDeltaMovement().y;
        move(MoverType.SELF, getDeltaMovement());
        v = getDeltaMovement();
        if (verticalCollision) {
            // rimbalzo smorzato; a terra e sotto la soglia si ferma
            boolean posato = onGround() && Math.abs(vy) < 0.08;
            setDeltaMovement(v.x * ATTRITO_TERRA, posato ? 0 : -vy * RIMBALZO,
                    v.z * ATTRITO_TERRA);
        }
        if (horizontalCollision) {
            // Hitting a wall keeps 40% of horizontal speed and leaves vertical speed unchanged.
            setDeltaMovement(getDeltaMovement().x * 0.4, getDeltaMovement().y, getDeltaMovement().z * 0.4);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BLOCCO, Block.getId(Blocks.STONE.defaultBlockState()));
        builder.define(PEZZO, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
