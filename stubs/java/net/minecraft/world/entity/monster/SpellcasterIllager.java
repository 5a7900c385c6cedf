// Stand-in for Minecraft's net.minecraft.world.entity.monster.SpellcasterIllager: the synced spell id; implements the mod's accessor in place of the applied mixin.
package net.minecraft.world.entity.monster;

import com.alvevo.lust.mixin.SpellcasterAccessor;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends AbstractIllager implements SpellcasterAccessor {
    public SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) { super(type, level); }
    // Public so that it can be read where the accessor is not applied.
    public static final EntityDataAccessor<Byte> DATA_SPELL_CASTING_ID =
            SynchedEntityData.defineId(SpellcasterIllager.class, EntityDataSerializers.BYTE);

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SPELL_CASTING_ID, (byte) 0);
    }
}
