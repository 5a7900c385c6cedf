// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with a game profile,
// abilities and a display name; no inventory or food (the mod uses neither).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    static { SynchedEntityData.reserve(Player.class, 17); }
    public static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);

    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private Component displayname;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
    }


    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() {}
    public boolean isCreative() { return false; }
    @Override public boolean isSpectator() { return false; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    /** The name as NeoForge's NameFormat event last decided it. */
    @Override public Component getDisplayName() {
        if (displayname == null) displayname = nameFormat();
        return displayname;
    }
    public void refreshDisplayName() { displayname = nameFormat(); }
    private Component nameFormat() {
        var event = new net.neoforged.neoforge.event.entity.player.PlayerEvent.NameFormat(this, getName());
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        return event.getDisplayname();
    }
    /** A blow of the attack key: AttackEntityEvent may cancel it, otherwise the target takes the player's attack damage. */
    public void attack(net.minecraft.world.entity.Entity target) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled()) return;
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
    /** Chat or action-bar text for this player: shown by whoever stands for the client. */
    public void displayClientMessage(Component message, boolean actionBar) {}

    @Override public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }
    /** Players are not removed when they die; respawning is the server's business. */
    @Override protected void tickDeath() { deathTime++; }
}
