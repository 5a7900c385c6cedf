/*
 * A small mob bound by UUID to an owning player. Every 20 ticks on the server it reports itself to
 * Topi.dove, but only while the owner is online. On death it checks whether the online owner
 * passes LustAuthority.carries and has at least costoRinascita life points. If so, it charges the
 * points, syncs her life to her client, heals fully and broadcasts RINASCE instead of dying.
 * Otherwise it dies normally and Topi.morto is told when the owner is online. The owner is saved
 * under "Padrona", and the mob never despawns.
 */
package com.alvevo.lust.entity;

import com.alvevo.lust.LifeData;
import com.alvevo.lust.LustAuthority;
import com.alvevo.lust.LustNetwork;
import com.alvevo.lust.LustTuning;
import com.alvevo.lust.Topi;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Topo legato a una padrona: alla morte, se lei ha l'autorità e abbastanza
 *  punti vita, li paga e il topo rinasce. */
public class TopoEntity extends PathfinderMob {

    /** Evento mandato al client quando il topo rinasce. */
    public static final byte RINASCE = 60;

    /** Punti vita che la padrona paga per far rinascere il topo. */
    public static float costoRinascita() {
        // Scales a base of 20 points by the tuning factor; a factor of 0.5 gives a cost of 10.
        return 20.0F * LustTuning.f(LustTuning.RAT_REVIVE_COST);
    }

    /** Giocatrice a cui appartiene il topo; senza, muore normalmente. */
    private UUID padrona;

    /** Tick dell'ultima rinascita; < 0 = mai. */
    public int rinatoAl = -1;

    public int alzatoAl = -1000;
    public int prossimaAlzata = 100;

    public TopoEntity(EntityType<? extends TopoEntity> type, Level level) {
        super(type, level);
        // Marks the mob as persistent at creation, so it is not removed by natural despawning.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributi() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override protected void registerGoals() {
        // Goals with lower priority numbers win; panic runs at 1.7 times normal speed.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.7D));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    public void padrona(UUID chi) {
        this.padrona = chi;
    }

    public UUID padrona() {
        return padrona;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server, once every 20 ticks, and only when an owner is set.
        if (level().isClientSide || tickCount % 20 != 0 || padrona == null) {
            return;
        }
        // Yields null when the owner is not online, and then nothing is reported.
        ServerPlayer lei = level().getServer().getPlayerList().getPlayer(padrona);
        if (lei != null) {
            Topi.dove(lei, this);
        }
    }

    @Override
    public void die(DamageSource causa) {
        // se la padrona può pagare, il topo rinasce invece di morire
        ServerPlayer lei = padrona != null && !this.level().isClientSide
                ? this.level().getServer().getPlayerList().getPlayer(padrona) : null;
        // All three conditions must hold: an online owner, her authority, and points at least
        // equal to the cost.
        boolean soldi = lei != null
                && LustAuthority.carries(lei)
                && LifeData.points(lei) >= costoRinascita();
        if (soldi) {
            float prima = LifeData.points(lei);
            LifeData.setPoints(lei, prima - costoRinascita());
            // Sends the reduced points, together with her maximum and revive state, to the owner's
            // client.
            LustNetwork.sendLife(lei, LifeData.points(lei), LifeData.maxPoints(lei),
                    LifeData.reviving(lei));
            // Refills health and returns before super.die, so none of the normal death handling
            // runs.
            setHealth(getMaxHealth());
            this.level().broadcastEntityEvent(this, RINASCE);
            playSound(SoundEvents.HONEY_BLOCK_SLIDE, 1f, 0.7f);
            return;
        }
        // Topi.morto is called only after the normal death, and only when the owner is online.
        super.die(causa);
        if (lei != null) {
            Topi.morto(lei, this);
        }
    }

    @Override
    public void handleEntityEvent(byte evento) {
        // When the client receives RINASCE, it records its own tickCount and does not pass the
        // event to the default handling.
        if (evento == RINASCE) {
            this.rinatoAl = this.tickCount;
            return;
        }
        super.handleEntityEvent(evento);
    }

    /** Il topo non sparisce quando i giocatori sono lontani. */
    @Override
    public boolean removeWhenFarAway(double distanza) {
        return false;
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    protected SoundEvent getHurtSound(DamageSource causa) {
        return SoundEvents.SILVERFISH_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    public float getVoicePitch() {
        return 1.6f;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Writes the owner only when one is set; reading an entry without "Padrona" leaves the
        // field null.
        if (padrona != null) {
            tag.putUUID("Padrona", padrona);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Padrona")) {
            padrona = tag.getUUID("Padrona");
        }
    }
}
