// Stand-in for the core mod's com.alvevo.authcore.api.Clash: the clash message to the players involved
// (the effect and the sound draw and play nothing).
package com.alvevo.authcore.api;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;

public final class Clash {
    private Clash() {}

    public static void show(LivingEntity a, LivingEntity b, String messageKey, SoundEvent sound) {
        Component text = Component.translatable(messageKey);
        if (a instanceof ServerPlayer pa && a != b) pa.displayClientMessage(text, true);
        if (b instanceof ServerPlayer pb) pb.displayClientMessage(text, true);
    }
}
