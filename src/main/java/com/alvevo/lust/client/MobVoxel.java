package com.alvevo.lust.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.alvevo.authcore.CoreConfig;
import com.alvevo.authcore.client.FastTris;
import com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.mixin.client.RendererScaleInvoker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Disegna il corpo di una creatura come voxel: ogni cubo del modello si divide
 * in cubetti di un pixel, ognuno col colore del pixel della texture che copre,
 * e il corpo cresce o sparisce voxel per voxel lungo un fronte.
 *
 * Se il modello non si lascia leggere si torna all'amalgama.
 */
final class MobVoxel {

    private static final float PIXEL = 1.0f / 16.0f;

    /** Dove sta l'origine del modello ([1.501] sopra i piedi). */
    private static final float MODEL_ORIGIN = 1.501f;

    /** Tetto ai voxel: oltre, non se ne disegnano altri. */
    private static final int MAX_VOXELS = 14_000;
    /** Senza tetto se la configurazione lo chiede. */
    private static int maxVoxels() {
        // Unlimited means Integer.MAX_VALUE, which the count never reaches.
        return CoreConfig.voxelUnlimited() ? Integer.MAX_VALUE : MAX_VOXELS;
    }

    /**
     * Disturbo sul fronte di ricostruzione, in voxel: abbastanza da rompere le
     * linee di livello, non abbastanza da lasciare un deserto dietro il bordo.
     */
    private static final float JITTER_VOXELS = 1.6f;

    // Le ancore per slot: distanza laterale e altezza dall'origine del modello,
    // sull'asse del corpo.
    private static final Map<VoxelBodyPart, float[]> ANCORE = Map.of(
            VoxelBodyPart.HEAD,       new float[] { 0f, 1.45f },
            VoxelBodyPart.BODY,       new float[] { 0f, 1.10f },
            VoxelBodyPart.RIGHT_ARM,  new float[] { 0.31f, 1.25f },
            VoxelBodyPart.LEFT_ARM,   new float[] { 0.31f, 1.25f },
            VoxelBodyPart.RIGHT_LEG,  new float[] { 0.12f, 0.60f },
            VoxelBodyPart.LEFT_LEG,   new float[] { 0.12f, 0.60f });

    /** Larghezza della banda del fronte in cui il guscio prende il colore gore. */
    private static final float BANDA_VIVA = 0.10f;
    /** Larghezza della banda del fronte in cui si vede la sezione interna. */
    private static final float BANDA_SEZIONE = 0.06f;
    /** L'anatomia del fotogramma. Null = niente viscere. */
    private static Anatomia.Tipo SEZIONE;

    /** Da che parte viene la materializzazione: dall'alto, o dal corpo. */
    enum Verso {
        /** Cala dall'alto: il fronte scende dalla cima ai piedi. */
        DALL_ALTO,
        /** Si estrude dal torso verso le estremita': il fronte si allontana dal busto. */
        DAL_CORPO
    }

    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("reauthcore", "textures/misc/voxel_white.png");

    /**
     * Cubi e poligoni sono privati: si leggono i campi per tipo. Se non si
     * trovano, si torna all'amalgama e lo si dice una volta sola.
     */
    private static final Field POLYGONS = polygonsField();

    /** Si avvisa una volta sola, se il mob non si lascia leggere. */
    private static boolean DETTO;

    /** Quanti voxel ha dipinto l'ultimo disegno. */
    static int ultimiVoxel() {
        return ULTIMI_VOXEL;
    }

    private static int ULTIMI_VOXEL;

    /**
     * Le texture si leggono una sola volta e restano in memoria. Quelle che
     * non si aprono restano segnate come rotte: niente voci ripetute nel log.
     */
    private static final Map<ResourceLocation, NativeImage> TEXTURES = new HashMap<>();
    private static final Set<ResourceLocation> TEXTURES_ROTTE = new HashSet<>();

    /** Colori RGB della carne per le creature note. */
    private static final int CARNE_ROSSA = 0x8E2B2B;
    private static final int CARNE_BIANCA = 0xBE7A66;
    private static final int PESCE = 0xC98071;
    private static final int MARCIO = 0x5E6B3A;
    private static final int OSSA_BIANCHE = 0xCFC8B4;
    private static final int OSSA_NERE = 0x2E2E31;

    /**
     * Cosa c'e' DENTRO le creature note: il colore della loro carne. Le altre
     * prendono la media della loro texture.
     */
    private static final Map<EntityType<?>, Integer> DENTRO = new IdentityHashMap<>();

    private static void dentro(final int colore, final EntityType<?>... tipi) {
        for (final EntityType<?> tipo : tipi) {
            DENTRO.put(tipo, colore);
        }
    }

    static {
        // ---- Le bestie d'allevamento e la gente: carne rossa. ----
        dentro(CARNE_ROSSA,
                EntityType.PLAYER, EntityType.COW, EntityType.MOOSHROOM, EntityType.PIG,
                EntityType.SHEEP, EntityType.GOAT, EntityType.CAMEL, EntityType.HORSE,
                EntityType.DONKEY, EntityType.MULE, EntityType.LLAMA, EntityType.TRADER_LLAMA,
                EntityType.WOLF, EntityType.FOX, EntityType.CAT, EntityType.OCELOT,
                EntityType.PANDA, EntityType.POLAR_BEAR, EntityType.DOLPHIN, EntityType.HOGLIN,
                EntityType.STRIDER, EntityType.SNIFFER, EntityType.RAVAGER,
                EntityType.VILLAGER, EntityType.WANDERING_TRADER, EntityType.WITCH,
                EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER, EntityType.ILLUSIONER,
                EntityType.PIGLIN, EntityType.PIGLIN_BRUTE, EntityType.GIANT);
        dentro(CARNE_BIANCA,
                EntityType.CHICKEN, EntityType.RABBIT, EntityType.PARROT, EntityType.BAT,
                EntityType.TURTLE, EntityType.FROG, EntityType.TADPOLE);
        dentro(PESCE,
                EntityType.COD, EntityType.SALMON, EntityType.TROPICAL_FISH,
                EntityType.PUFFERFISH, EntityType.SQUID);
        dentro(MARCIO,
                EntityType.ZOMBIE, EntityType.ZOMBIE_VILLAGER, EntityType.HUSK,
                EntityType.ZOMBIFIED_PIGLIN, EntityType.ZOGLIN, EntityType.ZOMBIE_HORSE);
        dentro(OSSA_BIANCHE,
                EntityType.SKELETON, EntityType.STRAY, EntityType.SKELETON_HORSE);
        dentro(OSSA_NERE, EntityType.WITHER_SKELETON, EntityType.WITHER);

        // ---- Colori propri delle altre creature note. ----
        dentro(0x4E7A62, EntityType.DROWNED);
        dentro(0xE0A2B4, EntityType.AXOLOTL);
        dentro(0x6FD8C8, EntityType.GLOW_SQUID);
        dentro(0x2F7A2F, EntityType.CREEPER);
        dentro(0x6BC44A, EntityType.SLIME);
        dentro(0xC7461A, EntityType.MAGMA_CUBE);
        dentro(0xE8A33D, EntityType.BLAZE);
        dentro(0xD6D2CC, EntityType.GHAST);
        dentro(0x46516B, EntityType.PHANTOM);
        dentro(0x55C8F0, EntityType.ALLAY);
        dentro(0x8CA7C4, EntityType.VEX);
        dentro(0xD1D1D1, EntityType.IRON_GOLEM);
        dentro(0xEAF2F7, EntityType.SNOW_GOLEM);
        dentro(0x9A7FA8, EntityType.SHULKER);
        dentro(0x1A1024, EntityType.ENDERMAN);
        dentro(0x5A5A63, EntityType.ENDERMITE, EntityType.SILVERFISH);
        dentro(0x3E2B22, EntityType.SPIDER);
        dentro(0x1F4A45, EntityType.CAVE_SPIDER);
        dentro(0xC8A33A, EntityType.BEE);
        dentro(0x1D3E42, EntityType.WARDEN);
        dentro(0x4A5E52, EntityType.GUARDIAN, EntityType.ELDER_GUARDIAN);
        dentro(0x2A1836, EntityType.ENDER_DRAGON);
        dentro(0x9A7B4F, EntityType.ARMOR_STAND);
    }

    private MobVoxel() {
    }

    /** Il colore medio di ogni texture gia' misurata. */
    private static final Map<ResourceLocation, Integer> COLORI = new HashMap<>();

    static int carneDi(final LivingEntity creatura) {
        // Prima le creature note, poi la media della texture.
        final Integer scelto = DENTRO.get(creatura.getType());
        if (scelto != null) {
            return scelto;
        }
        // The texture average is cached by texture, so every mob sharing a texture shares the
        // colour. A missing texture location gives CARNE_ROSSA without caching.
        if (Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(creatura)
                instanceof final LivingEntityRenderer<?, ?> living) {
            final ResourceLocation loc = texturePath(living, creatura);
            if (loc == null) {
                return CARNE_ROSSA;
            }
            final Integer gia = COLORI.get(loc);
            if (gia != null) {
                return gia;
            }
            final NativeImage texture = textureOf(living, creatura);
            // An unreadable texture caches CARNE_ROSSA under its location.
            final int colore = texture == null ? CARNE_ROSSA : mediaDi(texture);
            COLORI.put(loc, colore);
            return colore;
        }
        return CARNE_ROSSA;
    }

    /** La media dei pixel opachi, ombreggiata: l'interno piu' scuro del mantello. */
    private static int mediaDi(final NativeImage texture) {
        long r = 0;
        long g = 0;
        long b = 0;
        long quanti = 0;
        for (int x = 0; x < texture.getWidth(); x++) {
            for (int y = 0; y < texture.getHeight(); y++) {
                final int abgr = texture.getPixelRGBA(x, y);
                // Nearly transparent pixels are left out of both the sums and the count.
                // NativeImage keeps red in the low byte.
                if (((abgr >> 24) & 0xFF) < 16) {
                    continue;
                }
                r += abgr & 0xFF;
                g += (abgr >> 8) & 0xFF;
                b += (abgr >> 16) & 0xFF;
                quanti++;
            }
        }
        if (quanti == 0) {
            return CARNE_ROSSA;
        }
        // Schiacciato all'85%: l'interno e' piu' scuro della superficie.
        final int rr = Math.round(r / (float) quanti * 0.85f);
        final int gg = Math.round(g / (float) quanti * 0.85f);
        final int bb = Math.round(b / (float) quanti * 0.85f);
        // No alpha bits are set, so the result fits in 24 bits and never equals TRASPARENTE.
        // Example: an average red of 200 becomes round(170.0) = 170.
        return (rr << 16) | (gg << 8) | bb;
    }

    static boolean render(final LivingEntity standIn, final LivingEntity owner,
                          final PoseStack poseStack, final MultiBufferSource buffers, final int light,
                          final float partialTick, final float xzScale, final float yScale,
                          final float progress, final boolean growing, final int gore,
                          final Verso verso) {
        return render(standIn, owner, poseStack, buffers, light, partialTick, xzScale,
                yScale, progress, growing, gore, verso, null);
    }

    /**
     * Come sopra, ma se soloQueste non e' null si dipingono solo quelle parti
     * (con le loro figlie), e niente armatura.
     */
    static boolean render(final LivingEntity standIn, final LivingEntity owner,
                          final PoseStack poseStack, final MultiBufferSource buffers, final int light,
                          final float partialTick, final float xzScale, final float yScale,
                          final float progress, final boolean growing, final int gore,
                          final Verso verso, final Set<ModelPart> soloQueste) {
        // Without any one of these fields the faces cannot be read. The caller gets false and
        // draws the amalgam. DETTO limits the warning to once per session.
        if (POLYGONS == null || CUBES == null || VERTICES == null
                || POS == null || U == null || V == null) {
            if (!DETTO) {
                DETTO = true;
                LustMod.LOGGER.warn(
                        "Niente corpo voxel per le creature: del modello non si leggono scatole={}"
                                + " poligoni={} vertici={} posizione={} uv={} - si torna all'amalgama",
                        CUBES != null, POLYGONS != null, VERTICES != null,
                        POS != null, U != null && V != null);
            }
            return false;
        }
        final EntityRenderer<? super LivingEntity> renderer = Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(standIn);
        if (!(renderer instanceof LivingEntityRenderer<?, ?> living)) {
            return false;
        }
        final EntityModel<?> model = living.getModel();
        final NativeImage texture = textureOf(living, standIn);
        if (texture == null) {
            return false;
        }
        final List<ModelPart> roots = rootsOf(model);
        if (roots.isEmpty()) {
            return false;
        }

        // Le parti prendono la posa animata del mob.
        animate(model, standIn, owner, partialTick);

        // L'anatomia del tipo, per le sezioni interne.
        SEZIONE = Anatomia.di(standIn.getType());

        // La scala che il renderer di questo mob mette quando lo dipinge. Se non
        // si legge, nessuna.
        final PoseStack taglia = new PoseStack();
        // TAGLIA has to be set before the radice calls and before raggioDi, since radice reads it.
        // Any failure of the invoker only drops the mob's own scale.
        try {
            ((RendererScaleInvoker) living).lust$scala(standIn, taglia, partialTick);
            TAGLIA = new Matrix4f(taglia.last().pose());
        } catch (Throwable rotto) {
            TAGLIA = null;
        }

        final float bodyYaw = Mth.rotLerp(partialTick, owner.yBodyRotO, owner.yBodyRot);
        // La morte: il corpo intero cade di lato.
        MORTE = owner.deathTime > 0
                ? Math.min(1.0f, Mth.sqrt(((owner.deathTime + partialTick - 1.0f) / 20.0f) * 1.6f))
                : 0.0f;
        // Due pile: una per disegnare, l'altra senza la rotazione del corpo per
        // misurare dove sta ogni cosa.
        final PoseStack locale = new PoseStack();
        // Paired with the popPose at the end. The statics set above are reset there too, so they
        // last for one draw only.
        poseStack.pushPose();
        radice(poseStack, bodyYaw, xzScale, yScale);
        radice(locale, 0f, xzScale, yScale);

        // The rig is needed only to pull parts toward their anchors, which happens only while
        // growing from the body is unfinished.
        final CreaturePartRender.Rig rig = verso == Verso.DAL_CORPO && growing && progress < 1.0f
                ? CreaturePartRender.rigOf(standIn) : null;
        final RenderType type = RenderType.entityCutoutNoCull(WHITE);
        final VertexConsumer consumer = buffers.getBuffer(type);
        // A floor of 0.25 keeps lateness from dividing by a tiny height. Example: bbHeight 0.3 at
        // yScale 0.5 gives 0.15, raised to 0.25.
        final float height = Math.max(0.25f, standIn.getBbHeight() * yScale);
        final Conto conto = new Conto();
        // The growth centre is on the body axis (cx and cz stay 0) at half the height.
        conto.cy = height * 0.5f;
        conto.raggio = raggioDi(roots, xzScale, yScale, height, soloQueste);
        for (final ModelPart root : roots) {
            renderPart(root, poseStack, locale, consumer, light, progress, growing, gore, texture,
                    height, conto, verso, soloQueste, soloQueste == null, rig);
        }
        // L'armatura solo quando si disegna il corpo intero.
        if (soloQueste == null) {
            armatura(living, standIn, poseStack, locale, consumer, light, progress, growing,
                    gore, height, conto, verso);
        }
        poseStack.popPose();
        TAGLIA = null;
        SEZIONE = null;
        MORTE = 0.0f;
        ULTIMI_VOXEL = conto.voxels;
        return true;
    }

    /** Quanto e' caduto il corpo morente, da 0 a 1. */
    private static float MORTE;

    /** La scala del renderer del mob, durante il disegno. */
    private static Matrix4f TAGLIA;

    /** L'orientamento del corpo, sia per la creatura viva sia per il suo calco. */
    private static void radice(final PoseStack poseStack, final float bodyYaw, final float xzScale,
                               final float yScale) {
        // Order matters: yaw, death tilt, the flip to world axes, our scale, the mob's own scale,
        // then the drop to the model origin. Because the drop comes after the scales, MODEL_ORIGIN
        // is in model units and scales with the mob.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
        // MORTE is the square root of the ticks since death over 20, times 1.6. Example: deathTime
        // 11 gives sqrt(0.8), about 0.89, about 80 degrees. It reaches 1, a full 90 degrees, after
        // about 13.5 ticks.
        if (MORTE > 0.0f) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(MORTE * 90.0f));
        }
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        poseStack.scale(xzScale, yScale, xzScale);
        // La scala vera del mob va dopo la nostra.
        if (TAGLIA != null) {
            poseStack.mulPose(TAGLIA);
        }
        poseStack.translate(0.0f, -MODEL_ORIGIN, 0.0f);
    }

    /**
     * Durante la crescita dal corpo, sposta la parte verso l'ancora del suo
     * slot, tanto piu' quanto meno la crescita e' avanzata.
     *
     * Solo la posizione: la rotazione resta quella vera della parte.
     */
    private static void ancora(final PoseStack poseStack, final PoseStack locale,
                               final VoxelBodyPart slot, final float progress) {
        final float[] ancora = ANCORE.get(slot);
        if (ancora == null || progress >= 1.0f) {
            return;
        }
        // The part's origin is measured in the stack without body yaw, so the anchor offsets stay
        // relative to the body axis. x keeps the part's side, y moves to the anchor height, z
        // moves to 0.
        final Matrix4f misura = locale.last().pose();
        final Vector4f dove = misura.transform(new Vector4f(0f, 0f, 0f, 1f));
        final float quanto = 1.0f - progress;
        // Example: progress 0.25, origin y 0.5 and anchor y 1.25 give dy = 0.75 * 0.75 = 0.5625.
        // At x = 0, signum is 0 and x is pulled to the axis.
        final float dx = (Math.signum(dove.x()) * ancora[0] - dove.x()) * quanto;
        final float dy = (ancora[1] - dove.y()) * quanto;
        final float dz = -dove.z() * quanto;
        // The offset is measured after the part's own rotation, so it goes back through the
        // inverse as a direction before being applied in part space.
        final Matrix4f inversa = new Matrix4f(misura).invert();
        final Vector3f nel = inversa.transformDirection(new Vector3f(dx, dy, dz));
        // Both stacks move by the same amount, so the measuring stack keeps matching the drawing
        // one for the children.
        poseStack.translate(nel.x, nel.y, nel.z);
        locale.translate(nel.x, nel.y, nel.z);
    }

    /** I voxel gia' disegnati nella passata, e il centro e il raggio del fronte. */
    private static final class Conto {
        private int voxels;

        /** Raggio intorno al centro del corpo, per la crescita dal corpo. */
        private float raggio = 1;
        private float cx, cy, cz;
    }

    /** Lo spessore del busto innestato, per giocatore. */
    static final Map<UUID, Float> SCHIENA = new HashMap<>();

    /**
     * L'innesto vero: le parti del donatore, con la sua texture e i suoi layer,
     * posate sugli ossi del giocatore. Le altre parti del donatore restano
     * spente mentre si disegna un pezzo.
     */
    static boolean indossaVero(final LivingEntity standIn, final AbstractClientPlayer owner,
                               final PoseStack poseStack, final MultiBufferSource buffers,
                               final int light, final float partialTick,
                               final Map<com.alvevo.authcore.voxel.common.VoxelBodyPart,
                                       ClientShapeParts.Graft> slots) {
        final EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        if (!(dispatcher.getRenderer(standIn) instanceof final LivingEntityRenderer<?, ?> living)) {
            return false;
        }
        if (!(dispatcher.getRenderer(owner) instanceof final net.minecraft.client.renderer.entity.player.PlayerRenderer suo)) {
            return false;
        }
        final ChimeraRig.Rig rig = ChimeraRig.of(standIn);
        final ResourceLocation texture = texturePath(living, standIn);
        if (rig == null || texture == null) {
            return false;
        }
        final EntityModel<?> model = living.getModel();
        // Le pose di prima: si rimettono al loro posto, sempre.
        final Map<ModelPart, PartPose> prima = new IdentityHashMap<>();
        // The poses of every bone are saved first and always restored in the outer finally,
        // whatever a slot does.
        for (final ChimeraRig.Bone b : rig.all()) {
            prima.put(b.part(), b.part().storePose());
        }
        final List<ModelPart> spente = new ArrayList<>();
        boolean disegnato = false;
        try {
            animate(model, standIn, owner, partialTick);
            final VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
            for (final Map.Entry<com.alvevo.authcore.voxel.common.VoxelBodyPart,
                    ClientShapeParts.Graft> innesto : slots.entrySet()) {
                final com.alvevo.authcore.voxel.common.VoxelBodyPart slot = innesto.getKey();
                final float sc = innesto.getValue().scale();
                // Il pezzo del donatore per questo slot, se ce l'ha.
                final ChimeraRig.Slot pezzo = ChimeraRig.source(rig, slot, innesto.getValue().from());
                final float[] b = pezzo == null ? null : pezzo.rest();
                // A missing rest box, or an empty one (min above max), leaves this slot out.
                if (b == null || b[0] > b[3]) {
                    continue;
                }
                final List<ModelPart> parti = pezzo.parts();
                // The piece is drawn in its initial pose, not the animated one.
                for (final ModelPart p : parti) {
                    p.loadPose(p.getInitialPose());
                }
                // Only parts that were visible are hidden and listed, so restoring them never
                // shows a part that was already hidden.
                for (final ModelPart altra : ChimeraRig.others(rig.slots(), pezzo)) {
                    if (altra.visible && !parti.contains(altra)) {
                        altra.visible = false;
                        spente.add(altra);
                    }
                }
                poseStack.pushPose();
                try {
                    VoxelPlayerRenderer.poseOnBone(owner, suo, partialTick, poseStack, slot);
                    // k is kept in [0.05, 20]. Example: sc 0.9375 gives k = 1.
                    final float k = Mth.clamp(sc / 0.9375f, 0.05f, 20.0f);
                    // Si posa il pezzo sul punto di attacco dello slot.
                    poseStack.mulPose(aggancio(slot, b, pezzo.main().pivot(), k));
                    for (final ModelPart p : parti) {
                        p.render(poseStack, consumer, light, OverlayTexture.NO_OVERLAY);
                    }
                    // I layer del renderer del donatore, con le altre parti di
                    // nuovo visibili; si tengono solo i quad vicini al pezzo.
                    for (final ModelPart altra : spente) {
                        altra.visible = true;
                    }
                    strati(living, standIn, owner, pezzo, partialTick, light, poseStack, buffers);
                    for (final ModelPart altra : spente) {
                        altra.visible = false;
                    }
                    if (slot == com.alvevo.authcore.voxel.common.VoxelBodyPart.BODY) {
                        // Half the depth of the rest box, scaled and negated. Example: depth 0.5
                        // at k 1 gives -0.234375.
                        SCHIENA.put(owner.getUUID(), -(b[5] - b[2]) * k * 0.5f * 0.9375f);
                    }
                    disegnato = true;
                } finally {
                    // This runs even when a slot fails, so the stack stays balanced and every
                    // hidden part comes back.
                    poseStack.popPose();
                    for (final ModelPart altra : spente) {
                        altra.visible = true;
                    }
                    spente.clear();
                }
            }
        } finally {
            for (final ModelPart altra : spente) {
                altra.visible = true;
            }
            prima.forEach(ModelPart::loadPose);
        }
        return disegnato;
    }

    /**
     * Disegna a voxel i pezzi del mob per gli slot scelti, ognuno sul suo osso
     * del giocatore, scalato da moltiplicatore.
     */
    static boolean indossa(final LivingEntity standIn, final AbstractClientPlayer owner,
                           final PoseStack poseStack, final MultiBufferSource buffers, final int light,
                           final float partialTick, final float moltiplicatore, final float progress,
                           final int gore, final Set<VoxelBodyPart> slots) {
        if (POLYGONS == null || CUBES == null || VERTICES == null
                || POS == null || U == null || V == null) {
            return false;
        }
        final EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        if (!(dispatcher.getRenderer(standIn) instanceof final LivingEntityRenderer<?, ?> living)) {
            return false;
        }
        if (!(dispatcher.getRenderer(owner) instanceof final PlayerRenderer suo)) {
            return false;
        }
        final NativeImage texture = textureOf(living, standIn);
        final ChimeraRig.Rig rig = ChimeraRig.of(standIn);
        if (texture == null || rig == null) {
            return false;
        }
        animate(living.getModel(), standIn, owner, partialTick);
        final VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        final Conto conto = new Conto();
        for (final VoxelBodyPart slot : slots) {
            final ChimeraRig.Slot scelto = rig.slots().get(slot);
            final List<ModelPart> pezzi = scelto == null ? List.of() : scelto.parts();
            if (pezzi.isEmpty()) {
                continue;
            }
            poseStack.pushPose();
            VoxelPlayerRenderer.poseOnBone(owner, suo, partialTick, poseStack, slot);
            final List<PartPose> prima = new ArrayList<>();
            for (final ModelPart part : pezzi) {
                prima.add(part.storePose());
                part.loadPose(part.getInitialPose());
            }
            final List<ModelPart> spente = new ArrayList<>();
            for (final ModelPart altra : ChimeraRig.others(rig.slots(), slot)) {
                if (altra.visible && !pezzi.contains(altra)) {
                    altra.visible = false;
                    spente.add(altra);
                }
            }
            try {
                // The box starts inverted, so the first corner sets it. If no corner is found it
                // stays min above max.
                float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                        -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (final ModelPart part : pezzi) {
                    // A fresh stack measures the piece in its own space, without the pose of its
                    // parents.
                    raccogli(part, new PoseStack(), b, false);
                }
                final float dx = b[3] - b[0];
                final float dy = b[4] - b[1];
                final float dz = b[5] - b[2];
                // continue still runs the finally, so visibility and poses come back.
                if (b[0] > b[3]) {
                    continue;
                }
                // Il pezzo si scala di k e si posa col bordo (la cima per la testa,
                // la base per il resto) sul punto di attacco.
                final float k = Mth.clamp(moltiplicatore / 0.9375f, 0.05f, 20.0f);
                final float cx = (b[0] + b[3]) * 0.5f;
                final float cy = (b[1] + b[4]) * 0.5f;
                final float cz = (b[2] + b[5]) * 0.5f;
                final float bordo = slot == VoxelBodyPart.HEAD ? b[4] : b[1];
                final float[] a = ATTACCO.get(slot);
                final Matrix4f attacca = new Matrix4f()
                        .translation(a[0], a[1], 0f)
                        .scale(k)
                        .translate(-cx, -bordo, -cz);
                poseStack.mulPose(attacca);
                // The measuring stack holds only the fit, so the front centre is the attach point.
                final PoseStack locale = new PoseStack();
                locale.mulPose(attacca);
                conto.cx = a[0];
                conto.cy = a[1];
                conto.cz = 0.0f;
                // The radius is the scaled box diagonal, at least 0.05. Example: sides 0.5, 0.75,
                // 0.25 at k 1 give sqrt(0.875), about 0.94.
                conto.raggio = Math.max(0.05f, k * (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
                if (slot == VoxelBodyPart.BODY) {
                    SCHIENA.put(owner.getUUID(), -dz * k * 0.5f * 0.9375f);
                }
                for (final ModelPart part : pezzi) {
                    // Always growing from the body, so the height argument is not used for
                    // lateness here. Progress 1 shows the whole piece.
                    renderPart(part, poseStack, locale, consumer, light, progress, true, gore,
                            texture, 1.0f, conto, Verso.DAL_CORPO, null, true, null);
                }
            } finally {
                for (final ModelPart altra : spente) {
                    altra.visible = true;
                }
                // Poses go back by index, matching the order they were saved in.
                for (int i = 0; i < pezzi.size(); i++) {
                    pezzi.get(i).loadPose(prima.get(i));
                }
                poseStack.popPose();
            }
        }
        ULTIMI_VOXEL = conto.voxels;
        return true;
    }


    /** La texture del renderer per la creatura, o null se non si legge. */
    static ResourceLocation textureLocation(final LivingEntityRenderer<?, ?> renderer, final LivingEntity standIn) {
        return texturePath(renderer, standIn);
    }

    /** Mette il modello nella posa animata della creatura, coi movimenti di owner. */
    static void animateFor(final EntityModel<?> model, final LivingEntity standIn,
                           final LivingEntity owner, final float partialTick) {
        animate(model, standIn, owner, partialTick);
    }

    /** Il campo con la lista dei layer del renderer, letto per tipo. */
    private static final Field LAYERS = layersField();
    /** I layer che si sono gia' rotti: si saltano. */
    private static final Set<Class<?>> STRATI_ROTTI = new HashSet<>();

    private static Field layersField() {
        for (final Field f : LivingEntityRenderer.class.getDeclaredFields()) {
            if (List.class.isAssignableFrom(f.getType())) {
                try {
                    f.setAccessible(true);
                    return f;
                } catch (RuntimeException missing) {
                    return null;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void strati(final LivingEntityRenderer<?, ?> living, final LivingEntity standIn,
                               final LivingEntity owner, final ChimeraRig.Slot pezzo,
                               final float partialTick, final int light, final PoseStack at,
                               final MultiBufferSource buffers) {
        final List<?> layers;
        try {
            // With no layers field, no layers draw.
            layers = LAYERS == null ? List.of() : (List<?>) LAYERS.get(living);
        } catch (final ReflectiveOperationException e) {
            return;
        }
        if (layers == null || layers.isEmpty()) {
            return;
        }
        final PoseStack catena = new PoseStack();
        final List<ModelPart> antenati = new ArrayList<>();
        // Ancestors are collected root first, so the transforms below apply from the outermost
        // inward.
        for (ChimeraRig.Bone up = pezzo.main().parent(); up != null; up = up.parent()) {
            if (up.part() != null) {
                antenati.add(0, up.part());
            }
        }
        for (final ModelPart p : antenati) {
            p.translateAndRotate(catena);
        }
        // L'inversa della catena degli antenati: i layer disegnano cosi' nello
        // spazio del pezzo.
        final PoseStack nel = new PoseStack();
        // Layers draw the whole model. The inverse of the ancestor chain cancels it, so the
        // piece's quads land in the same space as its rest box and can be filtered against it.
        nel.last().pose().set(new Matrix4f(catena.last().pose()).invert());
        nel.last().normal().set(new Matrix3f(catena.last().normal()).invert());
        final float passo = owner.walkAnimation.position(partialTick);
        final float velocita = owner.walkAnimation.speed(partialTick);
        final float eta = owner.tickCount + partialTick;
        final float testa = Mth.rotLerp(partialTick, owner.yHeadRotO, owner.yHeadRot)
                - Mth.rotLerp(partialTick, owner.yBodyRotO, owner.yBodyRot);
        final float becco = Mth.lerp(partialTick, owner.xRotO, owner.getXRot());
        // Si catturano i quad di tutti i layer, poi si tengono solo quelli vicini al pezzo.
        final List<UniversalParts.Quad> quads = UniversalParts.capture(src -> {
            for (final Object o : layers) {
                // A layer class that once threw is skipped for good. The set only gets it on the
                // first throw, so the warning below appears once per class.
                if (o instanceof RenderLayer layer && !STRATI_ROTTI.contains(o.getClass())) {
                    try {
                        layer.render(nel, src, light, standIn, passo, velocita,
                                partialTick, eta, testa, becco);
                    } catch (Throwable rotto) {
                        // Un layer che si rompe si avvisa una volta e poi si salta.
                        if (STRATI_ROTTI.add(o.getClass())) {
                            LustMod.LOGGER.warn("Chimera: il layer {} non disegna sul pezzo, saltato",
                                    o.getClass().getName(), rotto);
                        }
                    }
                }
            }
        });
        final float[] b = pezzo.rest();
        // The margin is 10% of the box on each axis plus one pixel. Example: width 0.5 gives 0.05
        // + 0.0625 = 0.1125.
        final float mx = (b[3] - b[0]) * 0.10f + PIXEL;
        final float my = (b[4] - b[1]) * 0.10f + PIXEL;
        final float mz = (b[5] - b[2]) * 0.10f + PIXEL;
        for (final UniversalParts.Quad q : quads) {
            final float[] c = UniversalParts.centre(q);
            if (c[0] < b[0] - mx || c[0] > b[3] + mx
                    || c[1] < b[1] - my || c[1] > b[4] + my
                    || c[2] < b[2] - mz || c[2] > b[5] + mz) {
                continue;
            }
            UniversalParts.emit(q, at.last().pose(), at.last().normal(), buffers, light);
        }
    }

    /**
     * La matrice che posa il pezzo (scatola di riposo b) sul punto di attacco
     * dello slot, scalato di k. Un arto piu' largo che alto si gira di 90 gradi,
     * dal lato del suo perno.
     */
    static Matrix4f aggancio(final VoxelBodyPart slot, final float[] b, final float[] pivot,
                             final float k) {
        final Matrix4f r = new Matrix4f();
        final boolean arto = slot != VoxelBodyPart.HEAD && slot != VoxelBodyPart.BODY;
        final float dx = b[3] - b[0];
        final float dy = b[4] - b[1];
        final float dz = b[5] - b[2];
        // A limb is turned only when its widest horizontal side is more than 1.2 times its height.
        // The turn goes toward the side where the box centre lies relative to the pivot.
        if (arto && pivot != null && Math.max(dx, dz) > dy * 1.2f) {
            if (dx >= dz) {
                r.rotateZ(((b[0] + b[3]) * 0.5f >= pivot[0] ? 1 : -1) * (float) Math.PI * 0.5f);
            } else {
                r.rotateX(((b[2] + b[5]) * 0.5f >= pivot[2] ? -1 : 1) * (float) Math.PI * 0.5f);
            }
        }
        final float[] g = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        final Vector3f v = new Vector3f();
        // The eight corners are picked by the three low bits of c. Their turned box gives the
        // centre and the edge used for the fit.
        for (int c = 0; c < 8; c++) {
            r.transformPosition((c & 1) == 0 ? b[0] : b[3],
                    (c & 2) == 0 ? b[1] : b[4],
                    (c & 4) == 0 ? b[2] : b[5], v);
            ChimeraRig.grow(g, v.x, v.y, v.z);
        }
        final float cx = (g[0] + g[3]) * 0.5f;
        final float cz = (g[2] + g[5]) * 0.5f;
        // The head hangs from its top, every other slot stands on its base.
        final float bordo = slot == VoxelBodyPart.HEAD ? g[4] : g[1];
        final float[] a = ATTACCO.get(slot);
        // Applied right to left: turn, move the centre and edge to the origin, scale by k, then
        // move to the attach point.
        return new Matrix4f()
                .translation(a[0], a[1], 0f).scale(k).translate(-cx, -bordo, -cz)
                .mul(r);
    }

    /** Il punto di attacco di ogni slot, nello spazio dell'osso del giocatore. */
    private static final Map<VoxelBodyPart, float[]> ATTACCO = Map.of(
            VoxelBodyPart.HEAD,      new float[]{0f, 0f},
            VoxelBodyPart.BODY,      new float[]{0f, 0f},
            VoxelBodyPart.RIGHT_ARM, new float[]{-PIXEL, -0.125f},
            VoxelBodyPart.LEFT_ARM,  new float[]{PIXEL, -0.125f},
            VoxelBodyPart.RIGHT_LEG, new float[]{0f, 0f},
            VoxelBodyPart.LEFT_LEG,  new float[]{0f, 0f});

    /** Il punto di attacco di questo slot. */
    static float[] attacco(final VoxelBodyPart slot) {
        return ATTACCO.get(slot);
    }

    /**
     * Il busto della creatura in posa: la sua altezza massima e la profondita'
     * minima, a scala di modello. Null se non si legge.
     */
    static float[] busto(final LivingEntity standIn) {
        if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(standIn)
                instanceof LivingEntityRenderer<?, ?> living)) {
            return null;
        }
        final float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        final PoseStack misura = new PoseStack();
        radice(misura, 0f, 1f, 1f);
        // Col rig si misura solo la catena del busto, altrimenti tutto il modello.
        final CreaturePartRender.Rig rig = CreaturePartRender.rigOf(standIn);
        final List<ModelPart> catena = rig == null ? List.of() : rig.catena(VoxelBodyPart.BODY);
        if (catena.isEmpty()) {
            for (final ModelPart root : rootsOf(living.getModel())) {
                raccogli(root, misura, b, false);
            }
        } else {
            // Every link but the last only moves the stack. raccogli applies the last one itself.
            for (int i = 0; i < catena.size() - 1; i++) {
                catena.get(i).translateAndRotate(misura);
            }
            raccogli(catena.get(catena.size() - 1), misura, b, false);
        }
        if (b[0] > b[3]) {
            return null;
        }
        // Only the top edge (max y) and the front edge (min z) are returned.
        return new float[]{b[4], b[2]};
    }

    private static void raccogli(final ModelPart part, final PoseStack misura, final float[] b,
                                 final boolean giaQui) {
        // A hidden part hides its children from the measure as well.
        if (!part.visible) {
            return;
        }
        misura.pushPose();
        // With giaQui true the part's own transform is taken as already applied. Every call shown
        // passes false.
        if (!giaQui) {
            part.translateAndRotate(misura);
        }
        final Matrix4f m = misura.last().pose();
        final Vector4f punto = new Vector4f();
        for (final ModelPart.Cube cube : cubesOf(part)) {
            for (int angolo = 0; angolo < 8; angolo++) {
                m.transform(((angolo & 1) == 0 ? cube.minX : cube.maxX) * PIXEL,
                        ((angolo & 2) == 0 ? cube.minY : cube.maxY) * PIXEL,
                        ((angolo & 4) == 0 ? cube.minZ : cube.maxZ) * PIXEL, 1f, punto);
                b[0] = Math.min(b[0], punto.x());
                b[1] = Math.min(b[1], punto.y());
                b[2] = Math.min(b[2], punto.z());
                b[3] = Math.max(b[3], punto.x());
                b[4] = Math.max(b[4], punto.y());
                b[5] = Math.max(b[5], punto.z());
            }
        }
        for (final ModelPart child : childrenOf(part).values()) {
            raccogli(child, misura, b, false);
        }
        misura.popPose();
    }

    private static void renderPart(final ModelPart part, final PoseStack poseStack, final PoseStack locale,
                                   final VertexConsumer consumer, final int light, final float progress,
                                   final boolean growing, final int gore, final NativeImage texture,
                                   final float height, final Conto conto, final Verso verso, final Set<ModelPart> soloQueste, final boolean dentro, final CreaturePartRender.Rig rig) {
        // The cap on voxels is checked per part and also inside each cube. Once it is reached,
        // nothing more is drawn in this pass.
        if (!part.visible || conto.voxels >= maxVoxels()) {
            return;
        }
        // Once a part is kept, all its children are kept too. When soloQueste is null everything
        // is kept.
        final boolean tenuta = dentro || soloQueste != null && soloQueste.contains(part);
        poseStack.pushPose();
        locale.pushPose();
        // Both stacks take the same transform, so the measuring stack always equals the drawing
        // one without the body yaw.
        part.translateAndRotate(poseStack);
        part.translateAndRotate(locale);
        if (rig != null) {
            final VoxelBodyPart slot = rig.slotOf(part);
            if (slot != null) {
                ancora(poseStack, locale, slot, progress);
            }
        }
        if (tenuta) {
            for (final ModelPart.Cube cube : cubesOf(part)) {
                renderCube(cube, poseStack, locale, consumer, light, progress, growing, gore, texture, height,
                        conto, verso);
            }
        }
        for (final ModelPart child : childrenOf(part).values()) {
            renderPart(child, poseStack, locale, consumer, light, progress, growing, gore, texture, height,
                    conto, verso, soloQueste, tenuta, rig);
        }
        locale.popPose();
        poseStack.popPose();
    }

    private static void renderCube(final ModelPart.Cube cube, final PoseStack poseStack, final PoseStack locale,
                                   final VertexConsumer consumer, final int light, final float progress,
                                   final boolean growing, final int gore, final NativeImage texture,
                                   final float height, final Conto conto, final Verso verso) {
        // Each size is rounded and kept at 1 or more, so a flat cube still gets one layer of
        // voxels. Example: 8x0x4 becomes 8x1x4, and a 2.5 side becomes 3.
        final int sizeX = Math.max(1, Math.round(cube.maxX - cube.minX));
        final int sizeY = Math.max(1, Math.round(cube.maxY - cube.minY));
        final int sizeZ = Math.max(1, Math.round(cube.maxZ - cube.minZ));
        final Faccia[] facce = facceDi(cube);
        if (facce == null) {
            return;
        }
        final PoseStack.Pose pose = poseStack.last();
        final Matrix4f misura = locale.last().pose();
        final Vector4f centro = new Vector4f();
        final Vector3f rel = new Vector3f();

        // In crescita con un'anatomia la parte cresce a fibre.
        if (growing && SEZIONE != null && progress < 1.0f) {
            fibre(cube, sizeX, sizeY, sizeZ, facce, pose, misura, consumer, light, progress,
                    gore, texture, height, conto, verso);
            return;
        }
        for (int i = 0; i < sizeX; i++) {
            for (int j = 0; j < sizeY; j++) {
                for (int k = 0; k < sizeZ; k++) {
                    if (conto.voxels >= maxVoxels()) {
                        return;
                    }
                    // L'interno si considera solo se c'e' un'anatomia e la
                    // passata e' a meta'; altrimenti solo il guscio.
                    final boolean guscio = i == 0 || j == 0 || k == 0
                            || i == sizeX - 1 || j == sizeY - 1 || k == sizeZ - 1;
                    // Java binds && before ||, so this skips a non-shell voxel in three cases:
                    // there is no anatomy, progress is at or below 0, or progress is at or above
                    // 1. Shell voxels always go on to the front test.
                    if (!guscio && SEZIONE == null || progress <= 0.0f && !guscio || progress >= 1.0f && !guscio) {
                        continue;
                    }
                    final float x0 = cube.minX + i;
                    final float y0 = cube.minY + j;
                    final float z0 = cube.minZ + k;
                    misura.transform((x0 + 0.5f) * PIXEL, (y0 + 0.5f) * PIXEL,
                            (z0 + 0.5f) * PIXEL, 1f, centro);
                    // Il ritardo del voxel, secondo il verso.
                    final float lateness = verso == Verso.DAL_CORPO
                            ? latenessDalCorpo(centro.x() - conto.cx, centro.y() - conto.cy,
                            centro.z() - conto.cz, conto.raggio, x0, y0, z0)
                            : lateness(centro.y(), height, x0, y0, z0);
                    // Oltre il fronte: il voxel non c'e' ancora, o non c'e' piu'.
                    boolean bordoChiaro = growing ? lateness > progress : lateness <= progress;
                    // Growing keeps voxels with lateness up to progress. Vanishing keeps those
                    // beyond it. Example: progress 0.4 from the top, growing, shows the top 40% of
                    // the height; vanishing at 0.4 shows the rest, so the top goes first.
                    if (bordoChiaro) {
                        continue;
                    }
                    // Together with the front test above, an interior voxel shows only while
                    // lateness is within BANDA_SEZIONE of progress. Growing at 0.5, that is
                    // lateness in (0.44, 0.5].
                    if (!guscio) {
                        // L'interno si vede solo in una banda sottile sul fronte.
                        if (Math.abs(lateness - progress) >= BANDA_SEZIONE) {
                            continue;
                        }
                        box(pose, consumer, light,
                                Anatomia.colore(SEZIONE, gore, i, j, k, sizeX, sizeY, sizeZ, hash01(x0, y0, z0)),
                                x0 * PIXEL, y0 * PIXEL, z0 * PIXEL, PIXEL);
                        conto.voxels++;
                        continue;
                    }
                    // Il guscio prende il colore del pixel della texture che copre.
                    final int colore = coloreDi(facce, texture, x0 + 0.5f, y0 + 0.5f, z0 + 0.5f, gore, rel);
                    // A voxel over transparent pixels leaves a hole. Otherwise, while progress is
                    // below 1 and lateness is within BANDA_VIVA of progress, the shell draws gore
                    // instead of the texture colour.
                    if (colore == TRASPARENTE) {
                        continue;
                    }
                    // Sulla banda del fronte il guscio prende il colore gore.
                    box(pose, consumer, light, progress < 1.0f && Math.abs(lateness - progress) < BANDA_VIVA ? gore : colore,
                            x0 * PIXEL, y0 * PIXEL, z0 * PIXEL, PIXEL);
                    conto.voxels++;
                }
            }
        }
    }

    /**
     * La crescita a fibre: il cubo cresce lungo il suo asse piu' lungo, dalla
     * radice verso la punta. Il nucleo mostra l'anatomia, le fibre sono scure
     * in punta, e la pelle copre il guscio quando la parte e' quasi formata.
     */
    private static void fibre(final ModelPart.Cube cube, final int sx, final int sy, final int sz,
                              final Faccia[] facce, final PoseStack.Pose pose, final Matrix4f misura,
                              final VertexConsumer consumer, final int light, final float progress,
                              final int gore, final NativeImage texture, final float height,
                              final Conto conto, final Verso verso) {
        final Vector4f centro = new Vector4f();
        final Vector3f rel = new Vector3f();
        final float mx = (cube.minX + cube.maxX) * 0.5f;
        final float my = (cube.minY + cube.maxY) * 0.5f;
        final float mz = (cube.minZ + cube.maxZ) * 0.5f;
        misura.transform(mx * PIXEL, my * PIXEL, mz * PIXEL, 1f, centro);
        final float ritardo = verso == Verso.DAL_CORPO
                ? latenessDalCorpo(centro.x() - conto.cx, centro.y() - conto.cy, centro.z() - conto.cz, conto.raggio, mx, my, mz)
                : lateness(centro.y(), height, mx, my, mz);
        // Late cubes start later but everything finishes on time. Lateness 1 waits until progress
        // 0.35. Lateness 0 reaches t = 1 at progress 0.65, and any cube reaches t = 1 by progress
        // 1.
        final float t = Mth.clamp((progress - ritardo * 0.35f) / 0.65f, 0.0f, 1.0f);
        if (t <= 0.0f) {
            return;
        }

        final int asse = sy >= sx && sy >= sz ? 1 : sx >= sz ? 0 : 2;
        final float min = asse == 0 ? cube.minX : asse == 1 ? cube.minY : cube.minZ;
        final float max = asse == 0 ? cube.maxX : asse == 1 ? cube.maxY : cube.maxZ;
        // Cube coordinates are relative to the part's pivot, so the end nearer zero is the root.
        // Example: minY -2, maxY 10 gives the root at min.
        final boolean radiceInMin = Math.abs(min) <= Math.abs(max);
        final int lungo = asse == 0 ? sx : asse == 1 ? sy : sz;
        // m is half the smallest side less one, at least 1, so f reaches 1 one step in. Example:
        // an 8x12x4 cube gives m = 1, and every voxel at depth 1 counts as nucleus.
        final int m = Math.max(1, (Math.min(sx, Math.min(sy, sz)) - 1) / 2);

        for (int i = 0; i < sx; i++) {
            for (int j = 0; j < sy; j++) {
                for (int k = 0; k < sz; k++) {
                    if (conto.voxels >= maxVoxels()) {
                        return;
                    }
                    final int l = asse == 0 ? i : asse == 1 ? j : k;
                    // lungoA runs from 0 at the root to 1 at the tip. A one-voxel-long axis
                    // divides by 1 and stays at 0.
                    final float lungoA = (float) (radiceInMin ? l : lungo - 1 - l) / Math.max(1, lungo - 1);
                    // a and b are the two indices across the growth axis, so every voxel of one
                    // column along the axis shares the same fibre noise hc.
                    final int a = asse == 0 ? j : i;
                    final int b = asse == 2 ? j : k;
                    final int d = Math.min(Math.min(i, sx - 1 - i), Math.min(Math.min(j, sy - 1 - j), Math.min(k, sz - 1 - k)));
                    final float f = (float) d / m;      // 0 guscio .. 1 nucleo
                    final boolean guscio = d == 0;
                    final float x0 = cube.minX + i;
                    final float y0 = cube.minY + j;
                    final float z0 = cube.minZ + k;
                    final float rumore = hash01(x0, y0, z0);

                    final int colore;
                    // The nucleus needs f above 0.65 and not the shell. Along the axis it appears
                    // from the root at t 0.05 to the tip at t 0.35.
                    if (f > 0.65f && !guscio) {
                        // Il nucleo: la sezione anatomica, che avanza lungo l'asse.
                        if (t < 0.05f + 0.30f * lungoA) {
                            continue;
                        }
                        colore = Anatomia.colore(SEZIONE, gore, i, j, k, sx, sy, sz, rumore);
                    } else {
                        // A fibre's length grows with t, delayed by up to 0.15 by hc, then scaled
                        // by 0.85 to 1.15. Example: hc 0.5 at t 0.8 gives (0.8 - 0.225) / 0.5,
                        // clamped to 1, times 1.0, so the full length.
                        final float hc = hash01(a * 7.0f, b * 13.0f, sx + sy * 3.0f);
                        // Ogni fibra ha la sua lunghezza, con un po' di rumore per colonna.
                        final float fibra = Mth.clamp((t - 0.15f - 0.15f * hc) / 0.50f, 0.0f, 1.0f)
                                * (0.85f + 0.30f * hc);
                        if (lungoA > fibra) {
                            continue;
                        }
                        // La pelle sul guscio, quando la parte e' abbastanza cresciuta.
                        final boolean pelle = guscio && t > 0.55f + 0.35f * lungoA + (rumore - 0.5f) * 0.06f;
                        // The shell turns to skin from t 0.55 at the root to t 0.90 at the tip,
                        // with noise of plus or minus 0.03. Otherwise the last 0.08 of a fibre's
                        // length is darker, and the rest takes the fibre colour.
                        if (pelle) {
                            colore = coloreDi(facce, texture, x0 + 0.5f, y0 + 0.5f, z0 + 0.5f, gore, rel);
                            if (colore == TRASPARENTE) {
                                continue;
                            }
                        } else if (fibra - lungoA < 0.08f) {
                            // La punta della fibra, piu' scura.
                            colore = Anatomia.scuro(gore, 0.70f);
                        } else {
                            colore = Anatomia.fibre(gore, a, b, rumore);
                        }
                    }
                    box(pose, consumer, light, colore,
                            x0 * PIXEL, y0 * PIXEL, z0 * PIXEL, PIXEL);
                    conto.voxels++;
                }
            }
        }
    }

    /**
     * Quanto ritarda questo voxel rispetto al fronte dall'alto: 0 = la cima,
     * 1 = i piedi.
     */
    private static float lateness(final float y, final float height,
                                  final float x0, final float y0, final float z0) {
        // y is the height above the feet in scaled units, so y = height gives 0 and y = 0 gives 1.
        // The jitter is at most half of 1.6 pixels over the height. Example: height 2.0 gives plus
        // or minus 0.025.
        final float base = 1.0f - Mth.clamp(y / height, 0.0f, 1.0f);
        final float jitter = (hash01(x0, y0, z0) - 0.5f) * JITTER_VOXELS * PIXEL / height;
        return Mth.clamp(base + jitter, 0.0f, 1.0f);
    }

    /**
     * Il ritardo del voxel per la materializzazione dal corpo: lontano dal
     * centro esce per ultimo. Disturbato come il verso dall'alto.
     */
    private static float latenessDalCorpo(final float x, final float y, final float z,
                                          final float raggio,
                                          final float x0, final float y0, final float z0) {
        // Distance is taken as a fraction of the radius, so a voxel at the radius or beyond is the
        // last to appear. The jitter shrinks as the radius grows: radius 1 gives plus or minus
        // 0.05.
        final float distanza = (float) Math.sqrt(x * x + y * y + z * z) / raggio;
        final float jitter = (hash01(x0, y0, z0) - 0.5f) * JITTER_VOXELS * PIXEL / raggio;
        return Mth.clamp(distanza + jitter, 0.0f, 1.0f);
    }

    /**
     * Il raggio del corpo: la distanza massima degli angoli dei cubi dal
     * centro del corpo, a meta' altezza.
     */
    private static float raggioDi(final List<ModelPart> roots, final float xzScale, final float yScale,
                                  final float height, final Set<ModelPart> soloQueste) {
        final PoseStack misura = new PoseStack();
        radice(misura, 0f, xzScale, yScale);
        final float[] massimo = {0f};
        for (final ModelPart root : roots) {
            misuraPart(root, misura, height, massimo, soloQueste, soloQueste == null);
        }
        // The radius is at least 0.25, so the front never divides by a tiny value.
        return Math.max(0.25f, massimo[0]);
    }

    private static void misuraPart(final ModelPart part, final PoseStack misura, final float height,
                                   final float[] massimo, final Set<ModelPart> soloQueste,
                                   final boolean dentro) {
        if (!part.visible) {
            return;
        }
        // Tenuta is inherited as in renderPart, so the radius covers exactly the parts that will
        // be drawn.
        final boolean tenuta = dentro || soloQueste != null && soloQueste.contains(part);
        misura.pushPose();
        part.translateAndRotate(misura);
        if (tenuta) {
            final Matrix4f m = misura.last().pose();
            final Vector4f punto = new Vector4f();
            for (final ModelPart.Cube cube : cubesOf(part)) {
                for (int angolo = 0; angolo < 8; angolo++) {
                    final float x = ((angolo & 1) == 0 ? cube.minX : cube.maxX) * PIXEL;
                    final float y = ((angolo & 2) == 0 ? cube.minY : cube.maxY) * PIXEL;
                    final float z = ((angolo & 4) == 0 ? cube.minZ : cube.maxZ) * PIXEL;
                    m.transform(x, y, z, 1f, punto);
                    // The distance is from the body centre at half the height, the same centre the
                    // front uses in render.
                    final float dy = punto.y() - height * 0.5f;
                    final float d = (float) Math.sqrt(punto.x() * punto.x() + dy * dy
                            + punto.z() * punto.z());
                    if (d > massimo[0]) {
                        massimo[0] = d;
                    }
                }
            }
        }
        for (final ModelPart child : childrenOf(part).values()) {
            misuraPart(child, misura, height, massimo, soloQueste, tenuta);
        }
        misura.popPose();
    }

    /** Rumore stabile per coordinate: niente random, ogni voxel ha sempre lo stesso. */
    private static float hash01(final float x, final float y, final float z) {
        // Coordinates are rounded first, so a voxel gets the same value every frame. Java int
        // multiplication wraps on overflow, and the mixing depends on that.
        int h = Math.round(x) * 374761393 + Math.round(y) * 668265263 + Math.round(z) * 1103515245;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        // The low 16 bits over 65535 give a value from 0 to 1, both ends included.
        return (h & 0xFFFF) / 65535.0f;
    }

    /**
     * Una faccia del cubo, come poligono: l'origine e i due lati che partono da
     * li' (d1 e d3), le UV agli angoli 0, 1 e 3, e la normale.
     */
    private record Faccia(Vector3f origine, Vector3f d1, Vector3f d3, Vector3f normale,
                          float u0, float u1, float u3,
                          float v0, float v1, float v3) {
    }

    /** Il voxel cade su un pixel trasparente: non si disegna. */
    private static final int TRASPARENTE = -1;

    /**
     * Il colore del pixel della texture sotto il centro del voxel, dalla
     * prima faccia che lo copre. TRASPARENTE se le facce che lo coprono hanno
     * solo pixel trasparenti; gore se nessuna faccia lo copre.
     */
    private static int coloreDi(final Faccia[] facce, final NativeImage texture,
                                final float cx, final float cy, final float cz,
                                final int gore, final Vector3f rel) {
        boolean trasparente = false;
        for (final Faccia faccia : facce) {
            if (faccia == null) {
                continue;
            }
            rel.set(cx, cy, cz).sub(faccia.origine());
            final float l1 = faccia.d1().lengthSquared();
            final float l3 = faccia.d3().lengthSquared();
            // A zero-length edge, as on the faces of a zero-thickness cube, would divide by zero
            // below.
            if (l1 <= 1e-6f || l3 <= 1e-6f) {
                continue;
            }
            // Projection along each edge. It treats d1 and d3 as the two perpendicular sides of a
            // rectangle; s and t from 0 to 1 mean the point falls over the face.
            final float s = rel.dot(faccia.d1()) / l1;
            final float t = rel.dot(faccia.d3()) / l3;
            if (s < 0f || s > 1f || t < 0f || t > 1f) {
                continue;
            }
            // The normal is unit length, so this dot product is the voxel centre's distance from
            // the face plane, in the same units as cube.minX. Shell voxel centres sit 0.5 from
            // their face, so 0.75 lets in only the layer that touches the face. Deeper voxels are
            // not coloured by a face they do not touch.
            if (Math.abs(rel.dot(faccia.normale())) > 0.75f) {
                continue;
            }
            // Dal quad alla texture lungo i due lati, cosi' un quad ruotato non si scompagina.
            final float u = faccia.u0() + s * (faccia.u1() - faccia.u0()) + t * (faccia.u3() - faccia.u0());
            final float v = faccia.v0() + s * (faccia.v1() - faccia.v0()) + t * (faccia.v3() - faccia.v0());
            // Example: u 0.5 on a 64-wide texture reads column 32. The clamp keeps u = 1.0 on
            // column 63 instead of 64.
            final int x = Mth.clamp((int) (u * texture.getWidth()), 0, texture.getWidth() - 1);
            final int y = Mth.clamp((int) (v * texture.getHeight()), 0, texture.getHeight() - 1);
            final int abgr = texture.getPixelRGBA(x, y);
            // NativeImage packs pixels as ABGR. Alpha below 16 counts as transparent, as in
            // mediaDi.
            if (((abgr >> 24) & 0xFF) < 16) {
                // Pixel trasparente: si prova con le altre facce.
                trasparente = true;
                continue;
            }
            // Da ABGR a RGB.
            return ((abgr & 0xFF) << 16) | (((abgr >> 8) & 0xFF) << 8) | ((abgr >> 16) & 0xFF);
        }
        // TRASPARENTE is -1, and the colours built here fit in 24 bits, so they never take that
        // value.
        return trasparente ? TRASPARENTE : gore;
    }

    /** Un cubetto di lato 'lato': sei quad dello stesso colore. */
    private static void box(final PoseStack.Pose pose, final VertexConsumer consumer, final int light,
                            final int argb, final float x, final float y, final float z, final float lato) {
        final int r = (argb >> 16) & 0xFF;
        final int g = (argb >> 8) & 0xFF;
        final int b = argb & 0xFF;
        final float x1 = x + lato;
        final float y1 = y + lato;
        final float z1 = z + lato;

        // Six faces, each with its outward normal. Any alpha in argb is ignored.
        quad(pose, consumer, light, r, g, b, 0f, 0f, -1f, x, y, z, x, y1, z, x1, y1, z, x1, y, z);
        quad(pose, consumer, light, r, g, b, 0f, 0f, 1f, x1, y, z1, x1, y1, z1, x, y1, z1, x, y, z1);
        quad(pose, consumer, light, r, g, b, -1f, 0f, 0f, x, y, z1, x, y1, z1, x, y1, z, x, y, z);
        quad(pose, consumer, light, r, g, b, 1f, 0f, 0f, x1, y, z, x1, y1, z, x1, y1, z1, x1, y, z1);
        quad(pose, consumer, light, r, g, b, 0f, -1f, 0f, x, y, z, x1, y, z, x1, y, z1, x, y, z1);
        quad(pose, consumer, light, r, g, b, 0f, 1f, 0f, x, y1, z1, x1, y1, z1, x1, y1, z, x, y1, z);
    }

    private static void quad(final PoseStack.Pose pose, final VertexConsumer consumer, final int light,
                             final int r, final int g, final int b,
                             final float nx, final float ny, final float nz,
                             final float ax, final float ay, final float az,
                             final float bx, final float by, final float bz,
                             final float cx, final float cy, final float cz,
                             final float dx, final float dy, final float dz) {
        final Matrix4f matrix = pose.pose();
        final Matrix3f normal = pose.normal();
        vertex(consumer, matrix, normal, light, r, g, b, nx, ny, nz, ax, ay, az);
        vertex(consumer, matrix, normal, light, r, g, b, nx, ny, nz, bx, by, bz);
        vertex(consumer, matrix, normal, light, r, g, b, nx, ny, nz, cx, cy, cz);
        vertex(consumer, matrix, normal, light, r, g, b, nx, ny, nz, dx, dy, dz);
    }

    private static void vertex(final VertexConsumer consumer, final Matrix4f matrix, final Matrix3f normal,
                               final int light, final int r, final int g, final int b,
                               final float nx, final float ny, final float nz,
                               final float x, final float y, final float z) {
        // Every vertex samples the same UV of WHITE, so the colour comes from the vertex colour.
        // Alpha is always 255.
        FastTris.put(consumer, matrix, normal, x, y, z, r, g, b, 255,
                0.5f, 0.5f, OverlayTexture.NO_OVERLAY, light, nx, ny, nz);
    }

    private static List<ModelPart> rootsOf(final Model model) {
        if (model instanceof HierarchicalModel<?> hierarchical) {
            // A hierarchical model has one root. Otherwise the roots are the field parts that are
            // no child of another.
            return List.of(hierarchical.root());
        }
        // Senza radice unica: le parti nei campi del modello che non sono
        // figlie di altre parti.
        final List<ModelPart> campi = new ArrayList<>(CreaturePartRender.fieldParts(model).values());
        final Map<ModelPart, Boolean> figlie = new IdentityHashMap<>();
        for (final ModelPart part : campi) {
            segnaFiglie(part, figlie);
        }
        final List<ModelPart> roots = new ArrayList<>();
        for (final ModelPart part : campi) {
            if (!figlie.containsKey(part)) {
                roots.add(part);
            }
        }
        return roots;
    }

    private static void segnaFiglie(final ModelPart part, final Map<ModelPart, Boolean> figlie) {
        for (final ModelPart child : childrenOf(part).values()) {
            // A child is only recursed into the first time it is seen, so shared or repeated
            // children are walked once.
            if (figlie.put(child, Boolean.TRUE) == null) {
                segnaFiglie(child, figlie);
            }
        }
    }

    /** {@link CreaturePartRender#childrenOf}. */
    private static Map<String, ModelPart> childrenOf(final ModelPart part) {
        return CreaturePartRender.childrenOf(part);
    }

    private static final Field VERTICES = POLYGONS == null ? null
            : arrayField(POLYGONS.getType().getComponentType());

    private static final Field POS = VERTICES == null ? null
            : typedField(VERTICES.getType().getComponentType(), org.joml.Vector3f.class, 0);

    private static final Field U = VERTICES == null ? null
            : typedField(VERTICES.getType().getComponentType(), float.class, 0);

    private static final Field V = VERTICES == null ? null
            : typedField(VERTICES.getType().getComponentType(), float.class, 1);

    /**
     * Le facce di ogni cubo, lette dai suoi poligoni. I cubi non cambiano: si
     * leggono una volta sola per cubo.
     */
    private static final Map<Object, Faccia[]> FACCE = new IdentityHashMap<>();

    private static Faccia[] facceDi(final ModelPart.Cube cube) {
        final Faccia[] gia = FACCE.get(cube);
        if (gia != null) {
            return gia;
        }
        try {
            final Object[] poligoni = (Object[]) POLYGONS.get(cube);
            final Faccia[] facce = new Faccia[poligoni.length];
            for (int i = 0; i < poligoni.length; i++) {
                final Object[] vertici = (Object[]) VERTICES.get(poligoni[i]);
                // A polygon with fewer than four vertices leaves a null face, which coloreDi
                // skips.
                if (vertici == null || vertici.length < 4) {
                    continue;
                }
                final Vector3f origine = new Vector3f((Vector3f) POS.get(vertici[0]));
                final Vector3f p1 = new Vector3f((Vector3f) POS.get(vertici[1]));
                final Vector3f p3 = new Vector3f((Vector3f) POS.get(vertici[3]));
                final Vector3f d1 = new Vector3f(p1).sub(origine);
                final Vector3f d3 = new Vector3f(p3).sub(origine);
                // The normal comes from the two edges out of vertex 0. A degenerate face keeps a
                // zero normal.
                final Vector3f normale = new Vector3f(d1).cross(d3);
                if (normale.lengthSquared() > 1e-6f) {
                    normale.normalize();
                }
                // An inflated cube draws its faces beyond minX..maxX. The plane is moved back
                // along the normal onto the cube bounds, where the shell voxels sit; s and t do
                // not change, since the edges are perpendicular to the normal.
                final float h = new Vector3f(origine).sub((cube.minX + cube.maxX) * 0.5f,
                        (cube.minY + cube.maxY) * 0.5f, (cube.minZ + cube.maxZ) * 0.5f).dot(normale);
                final float e = (Math.abs(normale.x) * (cube.maxX - cube.minX)
                        + Math.abs(normale.y) * (cube.maxY - cube.minY)
                        + Math.abs(normale.z) * (cube.maxZ - cube.minZ)) * 0.5f;
                if (Math.abs(h) > e) {
                    origine.sub(new Vector3f(normale).mul(h - Math.signum(h) * e));
                }
                facce[i] = new Faccia(origine, d1, d3, normale,
                        U.getFloat(vertici[0]), U.getFloat(vertici[1]),
                        U.getFloat(vertici[3]),
                        V.getFloat(vertici[0]), V.getFloat(vertici[1]),
                        V.getFloat(vertici[3]));
            }
            // Faces are cached by the cube's identity until forget.
            FACCE.put(cube, facce);
            return facce;
        } catch (final ReflectiveOperationException | RuntimeException rotto) {
            // A failed read is not cached, so it is tried again on the next call. For now the cube
            // is skipped.
            return null;
        }
    }

    private static Field polygonsField() {
        for (final Field field : ModelPart.Cube.class.getDeclaredFields()) {
            // The first array of objects declared on the cube is taken as its polygons.
            if (field.getType().isArray() && !field.getType().getComponentType().isPrimitive()) {
                try {
                    field.setAccessible(true);
                    return field;
                } catch (RuntimeException moduleBlocked) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Field arrayField(final Class<?> owner) {
        for (final Field field : owner.getDeclaredFields()) {
            if (field.getType().isArray() && !field.getType().getComponentType().isPrimitive()) {
                try {
                    field.setAccessible(true);
                    return field;
                } catch (RuntimeException moduleBlocked) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Field typedField(final Class<?> owner, final Class<?> type, final int skip) {
        int visti = 0;
        for (final Field field : owner.getDeclaredFields()) {
            if (type.isAssignableFrom(field.getType()) || field.getType() == type) {
                // The first skip matching fields are passed over. V is the second float field, U
                // the first.
                if (visti++ < skip) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    return field;
                } catch (RuntimeException moduleBlocked) {
                    return null;
                }
            }
        }
        return null;
    }

    private static final Field CUBES = cubesField();

    private static Field cubesField() {
        for (final Field field : ModelPart.class.getDeclaredFields()) {
            // The first List field declared on ModelPart is taken as its cubes.
            if (List.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    return field;
                } catch (RuntimeException moduleBlocked) {
                    return null;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<ModelPart.Cube> cubesOf(final ModelPart part) {
        try {
            // An unreadable part gives no cubes, so it draws and measures as empty.
            return (List<ModelPart.Cube>) CUBES.get(part);
        } catch (final ReflectiveOperationException | RuntimeException ignored) {
            return List.of();
        }
    }

    @SuppressWarnings("unchecked")
    private static void animate(final EntityModel<?> model, final LivingEntity standIn,
                                final LivingEntity owner, final float partialTick) {
        try {
            final EntityModel<LivingEntity> typed = (EntityModel<LivingEntity>) model;
            final float passo = owner.walkAnimation.position(partialTick);
            final float velocita = owner.walkAnimation.speed(partialTick);
            final float eta = owner.tickCount + partialTick;
            // The head yaw is taken relative to the body yaw.
            final float testa = Mth.rotLerp(partialTick, owner.yHeadRotO, owner.yHeadRot)
                    - Mth.rotLerp(partialTick, owner.yBodyRotO, owner.yBodyRot);
            final float becco = Mth.lerp(partialTick, owner.xRotO, owner.getXRot());
            // prepareMobModel goes before setupAnim. The walk, age and head angles come from
            // owner, while the model is posed for standIn.
            typed.prepareMobModel(standIn, passo, velocita, partialTick);
            typed.setupAnim(standIn, passo, velocita, eta, testa, becco);
        } catch (final Throwable e) {
            // Un modello che non si anima resta nella posa che ha.
        }
    }

    /** Gli slot d'armatura che si disegnano. */
    private static final EquipmentSlot[] PEZZI = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** I due modelli d'armatura di ogni renderer, letti una volta sola. */
    private static final Map<LivingEntityRenderer<?, ?>, HumanoidModel<?>[]> ARMATURE =
            new IdentityHashMap<>();

    /**
     * Disegna a voxel l'armatura indossata, con le texture vere del gioco: un
     * modello per le gambiere, l'altro per gli altri pezzi.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void armatura(final LivingEntityRenderer<?, ?> living, final LivingEntity standIn,
                                 final PoseStack poseStack, final PoseStack locale,
                                 final VertexConsumer consumer, final int light, final float progress,
                                 final boolean growing, final int gore, final float height,
                                 final Conto conto, final Verso verso) {
        if (!(living.getModel() instanceof HumanoidModel corpo)) {
            return;
        }
        // computeIfAbsent records nothing when the function returns null, so a renderer without
        // armour models is checked again every frame.
        final HumanoidModel<?>[] modelli = ARMATURE.computeIfAbsent(living, MobVoxel::modelliArmatura);
        if (modelli == null) {
            return;
        }
        for (final EquipmentSlot posto : PEZZI) {
            final ItemStack pezzo = standIn.getItemBySlot(posto);
            // Only armour made for this very slot is drawn.
            if (!(pezzo.getItem() instanceof ArmorItem armatura) || armatura.getEquipmentSlot() != posto) {
                continue;
            }
            final boolean interno = posto == EquipmentSlot.LEGS;
            // Model 0 is used for leggings and model 1 for the other pieces.
            final HumanoidModel m = modelli[interno ? 0 : 1];
            // Tipi grezzi: copyPropertiesTo chiede lo stesso tipo di creatura.
            corpo.copyPropertiesTo(m);
            // Everything is hidden first, then only the parts of this slot are shown.
            m.setAllVisible(false);
            switch (posto) {
                case HEAD -> {
                    m.head.visible = true;
                    m.hat.visible = true;
                }
                case CHEST -> {
                    m.body.visible = true;
                    m.rightArm.visible = true;
                    m.leftArm.visible = true;
                }
                case LEGS -> {
                    m.body.visible = true;
                    m.rightLeg.visible = true;
                    m.leftLeg.visible = true;
                }
                // Given PEZZI, this case is only FEET.
                default -> {
                    m.rightLeg.visible = true;
                    m.leftLeg.visible = true;
                }
            }
            final NativeImage tex = leggi(textureArmatura(standIn, pezzo, armatura, posto, interno));
            if (tex == null) {
                continue;
            }
            for (final ModelPart root : rootsOf(m)) {
                renderPart(root, poseStack, locale, consumer, light, progress, growing, gore,
                        tex, height, conto, verso, null, true, null);
            }
        }
    }

    /**
     * I due modelli umanoidi del layer d'armatura del renderer, letti dai suoi
     * campi per tipo. Null se il renderer non ne ha o non si leggono.
     */
    private static HumanoidModel<?>[] modelliArmatura(final LivingEntityRenderer<?, ?> living) {
        try {
            for (final Field f : LivingEntityRenderer.class.getDeclaredFields()) {
                if (!List.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                for (final Object strato : (List<?>) f.get(living)) {
                    if (!(strato instanceof HumanoidArmorLayer<?, ?, ?>)) {
                        continue;
                    }
                    final List<HumanoidModel<?>> due = new ArrayList<>();
                    for (final Field g : HumanoidArmorLayer.class.getDeclaredFields()) {
                        if (HumanoidModel.class.isAssignableFrom(g.getType())) {
                            g.setAccessible(true);
                            due.add((HumanoidModel<?>) g.get(strato));
                        }
                    }
                    if (due.size() >= 2) {
                        return new HumanoidModel<?>[] { due.get(0), due.get(1) };
                    }
                }
            }
            return null;
        } catch (final Throwable e) {
            return null;
        }
    }

    /** La texture del primo strato del materiale dell'armatura, per questo pezzo. */
    private static ResourceLocation textureArmatura(final LivingEntity chi, final ItemStack pezzo,
                                                    final ArmorItem armatura, final EquipmentSlot posto,
                                                    final boolean interno) {
        // Only the first layer of the material is read. A material with no layers gives no
        // texture.
        final List<ArmorMaterial.Layer> strati = armatura.getMaterial().value().layers();
        if (strati.isEmpty()) {
            return null;
        }
        return ClientHooks.getArmorTexture(chi, pezzo, strati.get(0), interno, posto);
    }

    private static NativeImage leggi(final ResourceLocation loc) {
        if (loc == null || TEXTURES_ROTTE.contains(loc)) {
            return null;
        }
        final NativeImage gia = TEXTURES.get(loc);
        if (gia != null) {
            return gia;
        }
        try (final InputStream stream = Minecraft.getInstance().getResourceManager().open(loc)) {
            final NativeImage image = NativeImage.read(stream);
            TEXTURES.put(loc, image);
            return image;
        } catch (final Throwable rotta) {
            TEXTURES_ROTTE.add(loc);
            return null;
        }
    }

    private static NativeImage textureOf(final LivingEntityRenderer<?, ?> renderer,
                                         final LivingEntity standIn) {
        final ResourceLocation loc = texturePath(renderer, standIn);
        // Broken textures give null at once, without a new warning in the log.
        if (loc == null || TEXTURES_ROTTE.contains(loc)) {
            return null;
        }
        final NativeImage gia = TEXTURES.get(loc);
        if (gia != null) {
            return gia;
        }
        // A downloaded skin is not among the resources, so it is read from the disk cache.
        if (loc.getPath().startsWith("skins/")) {
            // Una skin scaricata non sta fra le risorse: si legge dalla cache su disco.
            return skinScaricata(loc);
        }
        try (final InputStream stream = Minecraft.getInstance().getResourceManager().open(loc)) {
            final NativeImage image = NativeImage.read(stream);
            TEXTURES.put(loc, image);
            return image;
        } catch (final Throwable rotta) {
            TEXTURES_ROTTE.add(loc);
            LustMod.LOGGER.warn("Non si puo' leggere la texture {}: niente corpo voxel per questo tipo", loc, rotta);
            return null;
        }
    }

    /**
     * La skin scaricata, letta dalla cartella della cache delle skin: il file
     * sta in una sottocartella con le prime due lettere del suo hash.
     */
    private static NativeImage skinScaricata(final ResourceLocation loc) {
        final File cartella = cartellaSkin();
        if (cartella == null) {
            return null;
        }
        final String hash = loc.getPath().substring("skins/".length());
        // A hash of two characters or fewer goes under the folder "xx".
        final File file = new File(new File(cartella, hash.length() > 2 ? hash.substring(0, 2) : "xx"), hash);
        // A missing file is not marked as broken, so it is looked for again while the download has
        // not arrived.
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            final NativeImage image = NativeImage.read(stream);
            TEXTURES.put(loc, image);
            return image;
        } catch (final Throwable rotta) {
            TEXTURES_ROTTE.add(loc);
            LustMod.LOGGER.warn("Non si legge la skin scaricata {}", file, rotta);
            return null;
        }
    }

    /** La cartella della cache delle skin. */
    private static File CARTELLA_SKIN;

    /** La cartella delle skin, letta dal campo File del gestore delle skin. */
    static File cartellaSkin() {
        if (CARTELLA_SKIN == null) {
            final Object gestore = Minecraft.getInstance().getSkinManager();
            // The loop does not stop, so if there are several File fields the last one read is
            // kept. On failure nothing is cached and the search runs again.
            for (final Field field : gestore.getClass().getDeclaredFields()) {
                if (field.getType() == File.class) {
                    try {
                        field.setAccessible(true);
                        CARTELLA_SKIN = (File) field.get(gestore);
                    } catch (final ReflectiveOperationException | RuntimeException malleable) {
                        return null;
                    }
                }
            }
        }
        return CARTELLA_SKIN;
    }

    private static ResourceLocation texturePath(final LivingEntityRenderer<?, ?> renderer,
                                                final LivingEntity standIn) {
        try {
            return renderer.getTextureLocation(standIn);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /** Libera le texture lette e dimentica i colori e le facce. */
    static void forget() {
        // NativeImage holds native memory, so each image is closed before the map is cleared. Face
        // caches go too, since reloaded models bring new cubes.
        for (final NativeImage image : TEXTURES.values()) {
            image.close();
        }
        TEXTURES.clear();
        TEXTURES_ROTTE.clear();
        COLORI.clear();
        FACCE.clear();
    }
}
