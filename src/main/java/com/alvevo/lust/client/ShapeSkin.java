package com.alvevo.lust.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.alvevo.authcore.client.AnimationPass;
import com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.mixin.ShulkerAccessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * Chi e' trasformato viene disegnato col modello del mob, al suo posto.
 *
 * <p>L'animazione la fa il mob stesso: ogni frame si copia sul sostituto lo stato
 * di chi e' trasformato (posizione, pose, equipaggiamento, braccio che sta
 * colpendo) e una volta per tick di gioco si chiama {@code tick()}, senza
 * conoscere le animazioni di ciascun mob.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ShapeSkin {
    private static final Map<UUID, LivingEntity> STAND_INS = new HashMap<>();
    private static final Map<UUID, Integer> WALKED = new HashMap<>();
    /**
     * ShapePartsSkin reads this set too. It empties only on logout, so each new session tries
     * every type again.
     */
    static final Set<EntityType<?>> BROKEN = new HashSet<>();

    private ShapeSkin() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (AnimationPass.firstPerson()) {
            return; // in prima persona le mani restano le sue
        }
        Player player = event.getEntity();
        // La carne ha la precedenza sulla forma.
        if (ClientCarne.of(player.getUUID(), player.level().getGameTime()) != null) {
            return;
        }
        ClientShapes.Shape shape = ClientShapes.of(player.getUUID());
        if (shape == null || BROKEN.contains(shape.type())) {
            return;
        }
        LivingEntity standIn = standIn(player, shape);
        if (standIn == null) {
            return;
        }
        // The event is cancelled before drawing. If the render below throws, the player is missing
        // for that one frame, then drawn as themself once the type is in BROKEN.
        event.setCanceled(true); // e' il mob che si vede, non il giocatore
        dress(standIn, player);

        // Il sosia di un giocatore ferito si disegna col renderer a voxel, con le
        // sue ferite.
        VoxelDamageState ferite = VoxelDamageManager.clientState(player.getUUID());
        if (standIn instanceof SosiaPlayer sosia
                && ferite != null && ferite.hasDamage()
                && Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(sosia) instanceof PlayerRenderer suo) {
            VoxelPlayerRenderer.render(sosia, suo, event.getPartialTick(), event.getPoseStack(),
                    event.getMultiBufferSource(), event.getPackedLight(), ferite);
            return;
        }

        // Conta solo la scala voluta per la forma; zero o meno vale uno.
        float scala = shape.scale() > 0 ? shape.scale() : 1.0f;
        PoseStack poseStack = event.getPoseStack();
        // popPose is outside the try, so the pose stack stays balanced even when the renderer
        // throws.
        poseStack.pushPose();
        poseStack.scale(scala, scala, scala);
        try {
            Minecraft.getInstance().getEntityRenderDispatcher().render(standIn, 0,
                    0, 0, standIn.getYRot(), event.getPartialTick(), poseStack,
                    event.getMultiBufferSource(), event.getPackedLight());
        } catch (Throwable broken) {
            // Un renderer che rifiuta il sosia: quel tipo non si prova piu'.
            BROKEN.add(shape.type());
            STAND_INS.remove(player.getUUID());
            LustMod.LOGGER.warn(
                    "Non si puo' indossare {} - il suo renderer ha rifiutato il sostituto, quindi chi lo porta tornera' a essere disegnato come se stesso",
                    shape.type(), broken);
        }
        poseStack.popPose();
    }

    /** A chi appartiene un'entita' che e' il nostro sosia, o null. */
    static UUID proprietario(Entity entity) {
        for (Map.Entry<UUID, LivingEntity> e : STAND_INS.entrySet()) {
            if (e.getValue() == entity) {
                return e.getKey();
            }
        }
        return null;
    }

    static LivingEntity standIn(LivingEntity owner, ClientShapes.Shape shape) {
        LivingEntity kept = STAND_INS.get(owner.getUUID());
        // Un giocatore trasformato in giocatore si disegna con una copia del
        // profilo che gli e' stato dato.
        if (shape.type() == EntityType.PLAYER) {
            GameProfile profilo = ClientSosia.of(owner.getUUID());
            if (profilo == null || !(owner.level() instanceof ClientLevel livello)) {
                return null; // l'aspetto ancora non c'e': usciamo senza toccare nulla
            }
            // Il sosia si conserva soltanto finche' il profilo porta lo stesso nome.
            if (kept instanceof SosiaPlayer sosia && sosia.nome().equals(profilo.getName())) {
                return kept;
            }
            SosiaPlayer fatto = new SosiaPlayer(livello, profilo, owner.getUUID());
            STAND_INS.put(owner.getUUID(), fatto);
            return fatto;
        }
        if (kept != null && kept.getType() == shape.type()) {
            return kept;
        }
        // create may give null or a non-living entity. Both fall through to return null.
        Entity made = shape.type().create(owner.level());
        if (made instanceof LivingEntity living) {
            living.setInvisible(false);
            STAND_INS.put(owner.getUUID(), living);
            return living;
        }
        return null;
    }

    static void dress(LivingEntity standIn, LivingEntity owner) {
        standIn.setPos(owner.getX(), owner.getY(), owner.getZ());
        // The old positions and rotations are copied too, so the renderer's partial-tick
        // interpolation follows the owner's movement and does not jump.
        standIn.xo = owner.xo;
        standIn.yo = owner.yo;
        standIn.zo = owner.zo;
        standIn.xOld = owner.xOld;
        standIn.yOld = owner.yOld;
        standIn.zOld = owner.zOld;
        standIn.setYRot(owner.getYRot());
        standIn.yRotO = owner.yRotO;
        standIn.setXRot(owner.getXRot());
        standIn.xRotO = owner.xRotO;
        standIn.yBodyRot = owner.yBodyRot;
        standIn.yBodyRotO = owner.yBodyRotO;
        standIn.yHeadRot = owner.yHeadRot;
        standIn.yHeadRotO = owner.yHeadRotO;

        // Lo shulker si riaggancia ogni frame al blocco dove sta, senza scivolare;
        // il drago ha tutta la coda distesa dietro di lui, all'altezza di chi lo porta.
        if (standIn instanceof Shulker shulker) {
            ((ShulkerAccessor) shulker).lust$attaccoPrima(shulker.blockPosition());
            ((ShulkerAccessor) shulker).lust$scivolo(0);
        }
        if (standIn instanceof EnderDragon drago) {
            // Owner yaw 90 gives 270, which wraps to -90.
            double yaw = Mth.wrapDegrees(owner.getYRot() + 180.0);
            for (double[] punto : drago.positions) {
                punto[0] = yaw;
                punto[1] = owner.getY();
            }
            // With every stored point at the same yaw and height and the pointer reset, the tail
            // reads as lying straight out.
            drago.posPointer = 0;
        }
        // This is overwritten every frame, so whatever tick() does to it never carries over.
        standIn.tickCount = owner.tickCount;
        standIn.hurtTime = owner.hurtTime;
        standIn.deathTime = owner.deathTime;
        standIn.setShiftKeyDown(owner.isShiftKeyDown());
        standIn.setSprinting(owner.isSprinting());
        // La posa si copia da chi e' trasformato, a meno che la stia tenendo
        // un'azione del mob.
        if (!(owner instanceof Player lei
                && ClientMobAzioni.tienePosa(lei))) {
            standIn.setPose(owner.getPose());
        }

        // L'equipaggiamento si copia solo quando cambia.
        for (EquipmentSlot posto : EquipmentSlot.values()) {
            ItemStack suo = owner.getItemBySlot(posto);
            if (!ItemStack.matches(standIn.getItemBySlot(posto), suo)) {
                standIn.setItemSlot(posto, suo.copy());
            }
        }
        standIn.setSwimming(owner.isSwimming());
        // Il renderer gira piu' volte per tick: il mob fa un solo passo per tick di gioco.
        Integer walked = WALKED.get(owner.getUUID());
        // Several frames can fall in one tick; only the first frame with a new owner tickCount
        // advances the mob.
        if (walked == null || walked != owner.tickCount) {
            WALKED.put(owner.getUUID(), owner.tickCount);
            // A terra lo dice chi e' trasformato, non la collisione del sostituto.
            standIn.setOnGround(owner.onGround());
            try {
                standIn.tick();
            } catch (Throwable rotto) {
                // The frame still goes on with the pose already copied. The type is only skipped
                // from the next render on.
                BROKEN.add(standIn.getType());
            }
            // This undoes any movement tick() applied, keeping the mob on the owner.
            standIn.setPos(owner.getX(), owner.getY(), owner.getZ());
            // l'andatura di chi e' trasformato passa al mob
            standIn.walkAnimation.update(owner.walkAnimation.speed(), 1.0f);
        }
        // Le azioni del mob scelte dal giocatore.
        if (owner instanceof Player altra) {
            // This runs after tick() and the pose copy, so the chosen actions win over both.
            ClientMobAzioni.recita(standIn, altra);
        }
        // Il colpo del braccio come quello di chi e' trasformato.
        standIn.swinging = owner.swinging;
        standIn.swingingArm = owner.swingingArm;
        standIn.swingTime = owner.swingTime;
        standIn.attackAnim = owner.attackAnim;
        standIn.oAttackAnim = owner.oAttackAnim;
    }

    /**
     * Sul client, chi porta una forma prende le sue misure, e chi indossa un mob
     * prende la stazza del mob, scalata.
     */
    @SubscribeEvent
    public static void onSize(EntityEvent.Size event) {
        // Server-side sizes are not touched here.
        if (!event.getEntity().level().isClientSide) {
            return;
        }
        if (event.getEntity() instanceof Player player) {
            ClientShapes.Shape shape = ClientShapes.of(player.getUUID());
            // A shape with zero or negative width or height keeps the player's normal size.
            if (shape == null || shape.width() <= 0 || shape.height() <= 0) {
                return;
            }
            event.setNewSize(EntityDimensions.scalable(shape.width(), shape.height())
                    .withEyeHeight(shape.eye()));
            return;
        }
        // Un'entita' che indossa un mob ha la stazza del mob, per la sua scala.
        ClientMobShapes.Worn worn = ClientMobShapes.of(event.getEntity().getUUID());
        if (worn == null) {
            return;
        }
        // A mob 0.6 wide and 1.8 tall at scale 2 gives 1.2 by 3.6, with eyes at 3.06.
        float w = worn.type().getDimensions().width() * worn.scale();
        float h = worn.type().getDimensions().height() * worn.scale();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Gli occhi all'85% dell'altezza.
        event.setNewSize(EntityDimensions.scalable(w, h).withEyeHeight(h * 0.85f));
    }

    /**
     * All client-side form state is cleared on logout so nothing from one server carries into the
     * next session.
     */
    @SubscribeEvent
    public static void onLeave(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientShapes.forget();
        ClientShapeParts.forget();
        ClientCarne.forget();
        ClientMobShapes.forget();
        AmalgamaSkin.forget();
        MobVoxel.forget();
        CarneSkin.forget();
        ClientWings.forget();
        FlightPose.forget();
        ClientSosia.forget();
        WingsGeometry.forget();
        WingsVoxel.forget();
        SonarView.forget();
        WingsFeathers.forget();
        StaminaBar.forget();
        SpeedLines.forget();
        ClientCarica.forget();
        ZampeAnim.dimentica();
        ClientMobAzioni.dimentica();
        ClientCoda.dimentica();
        ClientTopi.dimentica();
        ClientMutation.forget();
        WingsSkin.forget();
        STAND_INS.clear();
        WALKED.clear();
        BROKEN.clear();
    }
}
