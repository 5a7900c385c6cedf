package com.alvevo.lust.mixin.client;

import com.alvevo.lust.LionHead;
import com.alvevo.lust.client.ClientCarica;
import com.alvevo.lust.client.ClientMutation;
import com.alvevo.lust.client.FlightPose;
import com.alvevo.lust.client.ZampeAnim;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ritocchi alla posa del modello umanoide, applicati al ritorno di
 * {@code setupAnim}:
 * - proporzioni di testa, busto, braccia e gambe del giocatore;
 * - braccia nascoste quando escono le zampe;
 * - braccio teso nella direzione della testa per ogni testa di leone;
 * - in volo niente corsa, gambe raccolte e, se porta qualcuno, braccia in alto.
 */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    // Posa delle braccia e delle gambe in volo:
    private static final float LUST_BRACCIA_AVANTI = -(float) Math.PI; // braccia alzate
    /**
     * The right arm gets +0.12 and the left arm −0.12 in zRot, so the opening is mirrored.
     */
    private static final float LUST_BRACCIA_STRETTE = 0.12f;            // leggera apertura laterale
    private static final float LUST_GAMBE_INDIETRO = 0.08f;             // gambe appena indietro
    private static final float LUST_GAMBE_APERTE = 0.05f;               // gambe appena divaricate

    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;
    @Shadow @Final public ModelPart rightLeg;
    @Shadow @Final public ModelPart leftLeg;
    @Shadow public HumanoidModel.ArmPose rightArmPose;
    @Shadow public HumanoidModel.ArmPose leftArmPose;
    @Shadow @Final public ModelPart head;
    @Shadow @Final public ModelPart hat;
    @Shadow @Final public ModelPart body;

    /**
     * Scala testa, busto, braccia e gambe del giocatore secondo la sua
     * mutazione (1 se non ne ha).
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void lust$proporzioni(LivingEntity entity, float passo, float quanto,
            float eta, float testaYaw, float testaPitch, CallbackInfo ci) {
        // Only players are reshaped; other humanoid mobs keep the game's pose.
        if (!(entity instanceof Player)) return;
        // Order is head, arms, legs, torso; null means no mutation, so every factor is 1.
        float[] scale = ClientMutation.scaleDi(entity.getUUID());
        float testa = scale == null ? 1f : scale[0];
        float braccia = scale == null ? 1f : scale[1];
        float gambe = scale == null ? 1f : scale[2];
        float busto = scale == null ? 1f : scale[3];
        // Factors are written every frame, including 1, so a model part shared by several players
        // does not keep another player's scale.
        lust$scala(this.head, testa, testa, testa);
        lust$scala(this.hat, testa, testa, testa);
        // The torso keeps y = 1, so only its width and depth follow the factor.
        lust$scala(this.body, busto, 1f, busto);
        lust$scala(this.rightArm, braccia, braccia, braccia);
        lust$scala(this.leftArm, braccia, braccia, braccia);
        lust$scala(this.rightLeg, gambe, gambe, gambe);
        lust$scala(this.leftLeg, gambe, gambe, gambe);
        // Only PlayerModel has the outer skin layers, and they must match their inner parts.
        if ((Object) this instanceof PlayerModel<?> modello) {
            lust$scala(modello.jacket, busto, 1f, busto);
            lust$scala(modello.rightSleeve, braccia, braccia, braccia);
            lust$scala(modello.leftSleeve, braccia, braccia, braccia);
            lust$scala(modello.rightPants, gambe, gambe, gambe);
            lust$scala(modello.leftPants, gambe, gambe, gambe);
        }
    }

    private static void lust$scala(ModelPart parte, float x, float y, float z) {
        parte.xScale = x; parte.yScale = y; parte.zScale = z;
    }

    /**
     * Quando le zampe sono fuori, braccia e maniche del giocatore vengono
     * nascoste.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void lust$zampe(LivingEntity entity, float passo, float quanto,
            float eta, float testaYaw, float testaPitch, CallbackInfo ci) {
        if (!((Object) this instanceof PlayerModel<?> modello)
                || !(entity instanceof Player player)) return;
        // Any amount above 0 hides the arms, even partway through the animation.
        if (ZampeAnim.fuori(player, 0f) <= 0f) return;
        this.rightArm.visible = false;
        this.leftArm.visible = false;
        modello.rightSleeve.visible = false;
        modello.leftSleeve.visible = false;
    }

    /**
     * Per ogni testa di leone, il braccio corrispondente si tende in avanti
     * seguendo l'orientamento della testa.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void lust$braccioTeso(LivingEntity entity, float passo,
            float quanto, float eta, float testaYaw, float testaPitch,
            CallbackInfo ci) {
        // If two heads use the same arm, the last one in the list sets the pose.
        for (LionHead testa : LionHead.di(entity)) {
            ModelPart braccio = testa.braccioDestro() ? this.rightArm : this.leftArm;
            // −PI/2 points the arm straight forward; adding the head's pitch makes it follow where
            // the head looks.
            braccio.xRot = (float) -Math.PI / 2f + this.head.xRot;
            braccio.yRot = this.head.yRot;
            braccio.zRot = 0f;
        }
    }

    /**
     * In volo toglie l'oscillazione di corsa, porta le gambe in una posa
     * ferma e, se l'entità porta qualcuno, alza le braccia libere.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void lust$nonSiCorrePerAria(LivingEntity entity, float passo,
            float quanto, float eta, float testaYaw, float testaPitch,
            CallbackInfo ci) {
        float volo = FlightPose.quantoVola(entity);
        if (volo <= 0f) return;
        // Oscillazione di corsa che il gioco ha dato alle braccia, da togliere:
        float corsaDestro = Mth.cos(passo * 0.6662f + (float) Math.PI) * quanto;
        float corsaSinistro = Mth.cos(passo * 0.6662f) * quanto;
        // Example: volo 0.5, quanto 1, passo 0, EMPTY gives corsaDestro −1, so xRot rises by 0.5
        // and half the swing is removed.
        this.rightArm.xRot -= volo * corsaDestro * lust$restaDopo(this.rightArmPose);
        this.leftArm.xRot -= volo * corsaSinistro * lust$restaDopo(this.leftArmPose);
        // Gambe verso una posa fissa, in proporzione a quanto si vola.
        this.rightLeg.xRot = Mth.lerp(volo, this.rightLeg.xRot, 0.08f);
        this.leftLeg.xRot = Mth.lerp(volo, this.leftLeg.xRot, 0.08f);
        this.rightLeg.zRot = Mth.lerp(volo, this.rightLeg.zRot, 0.05f);
        // The left leg gets the negated value, so the legs spread apart.
        this.leftLeg.zRot = Mth.lerp(volo, this.leftLeg.zRot, -0.05f);
        // Braccia alzate solo se porta qualcuno, e solo quelle a mano vuota:
        if (!ClientCarica.porta(FlightPose.chi(entity))) return;
        // Arms holding something keep their pose.
        if (this.rightArmPose == HumanoidModel.ArmPose.EMPTY) {
            this.rightArm.xRot = Mth.lerp(volo, this.rightArm.xRot, LUST_BRACCIA_AVANTI);
            this.rightArm.yRot = Mth.lerp(volo, this.rightArm.yRot, 0f);
            this.rightArm.zRot = Mth.lerp(volo, this.rightArm.zRot, LUST_BRACCIA_STRETTE);
        }
        if (this.leftArmPose == HumanoidModel.ArmPose.EMPTY) {
            this.leftArm.xRot = Mth.lerp(volo, this.leftArm.xRot, LUST_BRACCIA_AVANTI);
            this.leftArm.yRot = Mth.lerp(volo, this.leftArm.yRot, 0f);
            this.leftArm.zRot = Mth.lerp(volo, this.leftArm.zRot, -LUST_BRACCIA_STRETTE);
        }
    }

    /**
     * This is the share of the run swing removed for each pose; any pose not listed gets 0 and
     * keeps its full swing.
     */
    private static float lust$restaDopo(HumanoidModel.ArmPose posa) {
        return switch (posa) {
            // Mano vuota: tutta l'oscillazione di corsa.
            case EMPTY -> 1f;
            // Oggetto in mano: metà oscillazione.
            case ITEM, BLOCK, THROW_SPEAR, BRUSH -> 0.5f;
            // Altre pose: nessuna oscillazione da togliere.
            default -> 0f;
        };
    }

}
