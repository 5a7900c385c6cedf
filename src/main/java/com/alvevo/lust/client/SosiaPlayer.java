package com.alvevo.lust.client;

import com.mojang.authlib.GameProfile;
import com.alvevo.lust.ShapeParts;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Copia di un giocatore vista sul client: ha il nome e la pelle del profilo copiato, un UUID a caso,
 * e ripete le animazioni del proprietario.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
final class SosiaPlayer extends RemotePlayer {

    private final UUID proprietario;
    private final String nome;
    /** La pelle del profilo copiato, caricata in differita; finché manca si usa quella di default. */
    private volatile PlayerSkin pelle;

    SosiaPlayer(ClientLevel level, GameProfile vero, UUID proprietario) {
        // A fresh random UUID keeps the copy from ever sharing an id with the player whose profile
        // it copies; only the name is carried over.
        super(level, new GameProfile(UUID.randomUUID(), vero.getName()));
        this.proprietario = proprietario;
        this.nome = vero.getName();
        this.getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0b01111111); // tutte le parti della pelle visibili

        // Le animazioni del proprietario, riflesse su questa copia.
        PlayerAnimationAccess.getPlayerAnimLayer(this).addAnimLayer(5000,
                new Specchio(proprietario));

        // The skin arrives later, possibly on another thread, which is why pelle is volatile.
        // Until then getSkin falls back to a default.
        Minecraft.getInstance().getSkinManager().getOrLoad(vero)
                .thenAccept(skin -> this.pelle = skin);
    }

    /** Il nome del profilo copiato. */
    String nome() {
        return nome;
    }

    /** Da una copia risale al proprietario, se è nel mondo; altrimenti resta il giocatore dato. */
    static Player vero(Player p) {
        if (p instanceof SosiaPlayer s) {
            Player lei = p.level().getPlayerByUUID(s.proprietario);
            return lei != null ? lei : p;
        }
        return p;
    }

    /** Livello d'animazione che ripete quello del proprietario; senza proprietario nel mondo resta fermo. */
    private record Specchio(UUID lei) implements IAnimation {

        /**
         * The owner is looked up again on every call, so the mirror follows them as they leave or
         * re-enter the level. It returns null without a level, or when that UUID is not an
         * AbstractClientPlayer.
         */
        private AnimationStack suo() {
            var mc = Minecraft.getInstance();
            if (mc.level != null && mc.level.getPlayerByUUID(lei)
                    instanceof AbstractClientPlayer p) {
                return PlayerAnimationAccess.getPlayerAnimLayer(p);
            }
            return null;
        }

        @Override
        public void setupAnim(float tick) {
            var suo = suo();
            if (suo != null) {
                suo.setupAnim(tick);
            }
        }

        @Override
        public boolean isActive() {
            var suo = suo();
            return suo != null && suo.isActive();
        }

        @Override
        public Vec3f get3DTransform(String parte,
                TransformType tipo,
                float tick,
                Vec3f base) {
            var suo = suo();
            if (suo == null) {
                // With no owner, base comes back untouched and the copy keeps its own pose.
                return base;
            }
            return suo.get3DTransform(parte, tipo, tick, base);
        }

        @Override
        public FirstPersonMode getFirstPersonMode(float t) {
            var s = suo();
            // With no owner there is no first-person override.
            return s == null ? FirstPersonMode.NONE
                    : s.getFirstPersonMode(t);
        }

        @Override
        public FirstPersonConfiguration getFirstPersonConfiguration(
                float t) {
            var s = suo();
            return s == null ? new FirstPersonConfiguration()
                    : s.getFirstPersonConfiguration(t);
        }
    }

    @Override
    public PlayerSkin getSkin() {
        // Read the volatile field once, so the null check and the return see the same value.
        PlayerSkin p = pelle;
        // The fallback is chosen from the copy's random UUID, so it can differ from the copied
        // profile's own default skin.
        return p != null ? p : DefaultPlayerSkin.get(this.getUUID());
    }

    /** Chi porta la forma di un giocatore mostra il nome del profilo copiato; al proprietario la sua
     * copia non mostra il nome-tag. */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        var mc = Minecraft.getInstance();
        // Non-players and copies stop here. A copy hides its tag only from the local player who
        // owns it; every other viewer sees the copy's default tag.
        if (!(event.getEntity() instanceof Player chi) || chi instanceof SosiaPlayer) {
            if (event.getEntity() instanceof SosiaPlayer sosia
                    && mc.player != null
                    && sosia.proprietario.equals(mc.player.getUUID())) {
                event.setCanRender(TriState.FALSE);
            }
            return;
        }
        var worn = ClientShapeParts.of(chi.getUUID());
        var profilo = ClientSosia.of(chi.getUUID());
        // The name is replaced only when a profile is known and ShapeParts.eLui accepts the parts
        // taken from a player; otherwise the tag stays as it was.
        if (worn != null && profilo != null && ShapeParts.eLui(worn.grafts().entrySet().stream()
                .filter(g -> g.getValue().type() == EntityType.PLAYER).map(g -> g.getKey())
                .collect(java.util.stream.Collectors.toSet()))) {
            event.setContent(Component.literal(profilo.getName()));
        }
    }
}
