/*
 * Defines the mod's custom network messages in the reauthlust namespace, together with the helpers
 * that send them. onRegister runs on the mod event bus and registers the payloads with a registrar
 * tied to VERSION, marking each one as server-to-client or client-to-server. A message record
 * carries its fields, a TYPE id built by payloadType, and a CODEC that delegates to its static
 * encode and decode, which must read fields in the same order and with the same length limits used
 * to write them. Incoming messages reach a static handle that queues work through the payload
 * context. Client-bound handlers pass that work through onClient to client classes, while
 * server-bound ones first resolve the sending ServerPlayer and drop the message if there is none.
 * The send helpers pick recipients: the server side targets one player, the players tracking an
 * entity (with or without that entity), or players within 64 blocks, and the client side sends to
 * the server.
 */
package com.alvevo.lust;

import com.alvevo.lust.client.ClientArmatura;
import com.alvevo.lust.client.ClientCarica;
import com.alvevo.lust.client.ClientCarne;
import com.alvevo.lust.client.ClientCoda;
import com.alvevo.lust.client.ClientDrago;
import com.alvevo.lust.client.ClientLife;
import com.alvevo.lust.client.ClientMobAzioni;
import com.alvevo.lust.client.ClientMobShapes;
import com.alvevo.lust.client.ClientMutation;
import com.alvevo.lust.client.ClientShapeParts;
import com.alvevo.lust.client.ClientShapes;
import com.alvevo.lust.client.ClientSosia;
import com.alvevo.lust.client.ClientTopi;
import com.alvevo.lust.client.ClientWings;
import com.alvevo.lust.client.GateScreen;
import com.alvevo.lust.client.GraffioParticle;
import com.alvevo.lust.client.LustCinematic;
import com.alvevo.lust.client.MutationScreen;
import com.alvevo.lust.client.ShapeChooserScreen;
import com.alvevo.lust.client.SkinsScreen;
import com.alvevo.lust.client.SonarView;
import com.alvevo.lust.client.VexSfatti;
import com.alvevo.lust.client.WingsVoxel;
import com.alvevo.lust.client.ZampeAnim;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The MOD-bus subscriber annotation makes the mod event bus call the static onRegister at startup,
 * so the payloads are registered without an explicit call from elsewhere in the mod.
 */
@EventBusSubscriber(modid = "reauthlust", bus = EventBusSubscriber.Bus.MOD)
public final class LustNetwork {

    /**
     * Passed to the registrar as the network version for these payloads; changing it marks this
     * wire format as incompatible with peers that still use the old value.
     */
    private static final String VERSION = "1";

    private LustNetwork() {}

    public static void register() {
    }

    /**
     * Listener for payload registration; the mod event bus calls it once, before any of these
     * messages can be sent or received.
     */
    @SubscribeEvent
    public static void onRegister(RegisterPayloadHandlersEvent event) {
        // All payloads share one registrar, and therefore one version string; registering a new
        // message type means adding a line here with the matching direction.
        PayloadRegistrar r = event.registrar(VERSION);
        // playToClient entries are messages the server sends and the client handles, and
        // playToServer entries go the other way; registering a payload in the wrong direction
        // leaves it unhandled on the side that receives it.
        r.playToClient(Life.TYPE, Life.CODEC, (msg, ctx) -> Life.handle(msg, ctx));
        r.playToClient(ShapeMsg.TYPE, ShapeMsg.CODEC, (msg, ctx) -> ShapeMsg.handle(msg, ctx));
        r.playToClient(OpenChooserMsg.TYPE, OpenChooserMsg.CODEC, (msg, ctx) -> OpenChooserMsg.handle(msg, ctx));
        r.playToServer(ChooseShapeMsg.TYPE, ChooseShapeMsg.CODEC, (msg, ctx) -> ChooseShapeMsg.handle(msg, ctx));
        r.playToClient(CarneMsg.TYPE, CarneMsg.CODEC, (msg, ctx) -> CarneMsg.handle(msg, ctx));
        r.playToClient(MobShapeMsg.TYPE, MobShapeMsg.CODEC, (msg, ctx) -> MobShapeMsg.handle(msg, ctx));
        r.playToServer(UsePowerMsg.TYPE, UsePowerMsg.CODEC, (msg, ctx) -> UsePowerMsg.handle(msg, ctx));
        r.playToServer(ChooseScaleMsg.TYPE, ChooseScaleMsg.CODEC, (msg, ctx) -> ChooseScaleMsg.handle(msg, ctx));
        r.playToServer(ChoosePartsMsg.TYPE, ChoosePartsMsg.CODEC, (msg, ctx) -> ChoosePartsMsg.handle(msg, ctx));
        r.playToServer(ChoosePickMsg.TYPE, ChoosePickMsg.CODEC, (msg, ctx) -> ChoosePickMsg.handle(msg, ctx));
        r.playToClient(ShapePartsMsg.TYPE, ShapePartsMsg.CODEC, (msg, ctx) -> ShapePartsMsg.handle(msg, ctx));
        r.playToClient(WingsMsg.TYPE, WingsMsg.CODEC, (msg, ctx) -> WingsMsg.handle(msg, ctx));
        r.playToServer(AssettoSuMsg.TYPE, AssettoSuMsg.CODEC, (msg, ctx) -> AssettoSuMsg.handle(msg, ctx));
        r.playToClient(AssettoMsg.TYPE, AssettoMsg.CODEC, (msg, ctx) -> AssettoMsg.handle(msg, ctx));
        r.playToServer(ChoosePlayerMsg.TYPE, ChoosePlayerMsg.CODEC, (msg, ctx) -> ChoosePlayerMsg.handle(msg, ctx));
        r.playToClient(SosiaMsg.TYPE, SosiaMsg.CODEC, (msg, ctx) -> SosiaMsg.handle(msg, ctx));
        r.playToServer(RotellaMsg.TYPE, RotellaMsg.CODEC, (msg, ctx) -> RotellaMsg.handle(msg, ctx));
        r.playToClient(FeriteAliMsg.TYPE, FeriteAliMsg.CODEC, (msg, ctx) -> FeriteAliMsg.handle(msg, ctx));
        r.playToServer(BoostMsg.TYPE, BoostMsg.CODEC, (msg, ctx) -> BoostMsg.handle(msg, ctx));
        r.playToClient(StaminaMsg.TYPE, StaminaMsg.CODEC, (msg, ctx) -> StaminaMsg.handle(msg, ctx));
        r.playToClient(CaricaMsg.TYPE, CaricaMsg.CODEC, (msg, ctx) -> CaricaMsg.handle(msg, ctx));
        r.playToClient(ApriMutationMsg.TYPE, ApriMutationMsg.CODEC, (msg, ctx) -> ApriMutationMsg.handle(msg, ctx));
        r.playToServer(ApplicaMutationMsg.TYPE, ApplicaMutationMsg.CODEC, (msg, ctx) -> ApplicaMutationMsg.handle(msg, ctx));
        r.playToClient(MutationMsg.TYPE, MutationMsg.CODEC, (msg, ctx) -> MutationMsg.handle(msg, ctx));
        r.playToServer(SkinDiMsg.TYPE, SkinDiMsg.CODEC, (msg, ctx) -> SkinDiMsg.handle(msg, ctx));
        r.playToClient(ProfiloSkinMsg.TYPE, ProfiloSkinMsg.CODEC, (msg, ctx) -> ProfiloSkinMsg.handle(msg, ctx));
        r.playToClient(GraffioMsg.TYPE, GraffioMsg.CODEC, (msg, ctx) -> GraffioMsg.handle(msg, ctx));
        r.playToClient(ZampaMsg.TYPE, ZampaMsg.CODEC, (msg, ctx) -> ZampaMsg.handle(msg, ctx));
        r.playToServer(CodaMsg.TYPE, CodaMsg.CODEC, (msg, ctx) -> CodaMsg.handle(msg, ctx));
        r.playToClient(CodaStatoMsg.TYPE, CodaStatoMsg.CODEC, (msg, ctx) -> CodaStatoMsg.handle(msg, ctx));
        r.playToClient(CodaPresaMsg.TYPE, CodaPresaMsg.CODEC, (msg, ctx) -> CodaPresaMsg.handle(msg, ctx));
        r.playToClient(SciameMsg.TYPE, SciameMsg.CODEC, (msg, ctx) -> SciameMsg.handle(msg, ctx));
        r.playToClient(FolliaCodaMsg.TYPE, FolliaCodaMsg.CODEC, (msg, ctx) -> FolliaCodaMsg.handle(msg, ctx));
        r.playToClient(MobAzioneMsg.TYPE, MobAzioneMsg.CODEC, (msg, ctx) -> MobAzioneMsg.handle(msg, ctx));
        r.playToServer(GateChiediMsg.TYPE, GateChiediMsg.CODEC, (msg, ctx) -> GateChiediMsg.handle(msg, ctx));
        r.playToClient(GateMsg.TYPE, GateMsg.CODEC, (msg, ctx) -> GateMsg.handle(msg, ctx));
        r.playToServer(GateImpostaMsg.TYPE, GateImpostaMsg.CODEC, (msg, ctx) -> GateImpostaMsg.handle(msg, ctx));
        r.playToClient(FusiMsg.TYPE, FusiMsg.CODEC, (msg, ctx) -> FusiMsg.handle(msg, ctx));
        r.playToServer(ColloMsg.TYPE, ColloMsg.CODEC, (msg, ctx) -> ColloMsg.handle(msg, ctx));
        r.playToClient(VexSfattiMsg.TYPE, VexSfattiMsg.CODEC, (msg, ctx) -> VexSfattiMsg.handle(msg, ctx));
        r.playToServer(ShulkerSaltoMsg.TYPE, ShulkerSaltoMsg.CODEC, (msg, ctx) -> ShulkerSaltoMsg.handle(msg, ctx));
        r.playToClient(ArmaturaMsg.TYPE, ArmaturaMsg.CODEC, (msg, ctx) -> ArmaturaMsg.handle(msg, ctx));
        r.playToClient(PingMsg.TYPE, PingMsg.CODEC, (msg, ctx) -> PingMsg.handle(msg, ctx));
    }

    /**
     * Builds the payload id as "reauthlust:" plus the given path, so "life" becomes
     * reauthlust:life. Paths must be unique across the messages, because the id is how a received
     * packet is matched to its codec and handler.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String name) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("reauthlust", name));
    }

    // Client-bound work is wrapped in a supplier so client classes load only when it runs.
    private static void onClient(java.util.function.Supplier<Runnable> work) {
        // get() builds the Runnable and run() executes it straight away on the calling thread,
        // which is inside work that enqueueWork already queued; no extra deferral is added.
        work.get().run();
    }

    /**
     * Server-to-client update of one player's life points, their maximum, and a reviving flag,
     * sent only to the player it concerns by sendLife.
     */
    public record Life(float points, float max, boolean reviving) implements CustomPacketPayload {

        /**
         * Id reauthlust:life; the same TYPE object is returned by type() and used in registration,
         * so the two stay consistent.
         */
        static final CustomPacketPayload.Type<Life> TYPE = payloadType("life");

        /**
         * Adapts the static encode and decode into a StreamCodec; encode takes the message first,
         * so the lambda swaps the (buf, message) order that StreamCodec.of supplies.
         */
        static final StreamCodec<FriendlyByteBuf, Life> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<Life> type() {
            return TYPE;
        }

        /**
         * Wire layout is float points, float max, boolean reviving; decode reads the same three
         * values in the same order, which it must, since the buffer carries no field names.
         */
        public static void encode(Life msg, FriendlyByteBuf buf) {
            buf.writeFloat(msg.points);
            buf.writeFloat(msg.max);
            buf.writeBoolean(msg.reviving);
        }

        public static Life decode(FriendlyByteBuf buf) {
            return new Life(buf.readFloat(), buf.readFloat(), buf.readBoolean());
        }

        /**
         * Queues the update and then hands all three values to ClientLife.set on the client.
         */
        public static void handle(Life msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () ->
                    ClientLife.set(msg.points, msg.max, msg.reviving)));
        }
    }

    /**
     * Goes to one player only, unlike the shape and wing updates, which are also sent to the
     * players tracking the subject.
     */
    public static void sendLife(ServerPlayer lei, float points, float max, boolean reviving) {
        PacketDistributor.sendToPlayer(lei, new Life(points, max, reviving));
    }

    /**
     * Server-to-client description of a player's shape, keyed by UUID: entity type id, width,
     * height, eye height and scale. An empty typeId tells the client the player has no shape.
     */
    public record ShapeMsg(UUID who, String typeId,
            float width, float height, float eye, float scale) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ShapeMsg> TYPE = payloadType("shape_msg");

        static final StreamCodec<FriendlyByteBuf, ShapeMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ShapeMsg> type() {
            return TYPE;
        }

        /**
         * Builds the message from the player's current Shape state, for both sendShape (broadcast)
         * and sendShapeTo (a single viewer).
         */
        public static ShapeMsg of(ServerPlayer player) {
            // Without a shape, sends the player's UUID with an empty type id, zero dimensions and
            // scale 1, so the receiver can clear whatever shape it held for that player.
            if (!Shape.is(player)) {
                return new ShapeMsg(player.getUUID(), "",
                        0f, 0f, 0f, 1f);
            }
            return new ShapeMsg(player.getUUID(), Shape.typeIdOf(player),
                    Shape.widthOf(player), Shape.heightOf(player), Shape.eyeOf(player),
                    Shape.scaleOf(player));
        }

        /**
         * Writes UUID, type id string (default length limit), then four floats in width, height,
         * eye, scale order; decode mirrors this order exactly.
         */
        public static void encode(ShapeMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeUtf(msg.typeId);
            buf.writeFloat(msg.width);
            buf.writeFloat(msg.height);
            buf.writeFloat(msg.eye);
            buf.writeFloat(msg.scale);
        }

        public static ShapeMsg decode(FriendlyByteBuf buf) {
            return new ShapeMsg(buf.readUUID(), buf.readUtf(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        /**
         * Passes the whole message to ClientShapes.accept, leaving the client side to interpret an
         * empty typeId.
         */
        public static void handle(ShapeMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientShapes.accept(msg)));
        }
    }

    /**
     * Server-to-client list of per-body-part grafts for one player, keyed by UUID, taken from
     * ShapeParts.grafts.
     */
    public record ShapePartsMsg(UUID who,
            Map<com.alvevo.authcore.voxel.common.VoxelBodyPart, ShapeParts.Graft> grafts)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ShapePartsMsg> TYPE = payloadType("shape_parts_msg");

        static final StreamCodec<FriendlyByteBuf, ShapePartsMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ShapePartsMsg> type() {
            return TYPE;
        }

        /**
         * Snapshot of the player's grafts at send time, shared by the broadcast and single-viewer
         * senders.
         */
        public static ShapePartsMsg of(ServerPlayer player) {
            return new ShapePartsMsg(player.getUUID(), ShapeParts.grafts(player));
        }

        /**
         * Layout is UUID, then a VarInt count, then for each entry the part as an enum ordinal,
         * the type and from strings, the scale float and the variant string.
         */
        public static void encode(ShapePartsMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeVarInt(msg.grafts.size());
            msg.grafts.forEach((part, g) -> {
                buf.writeEnum(part);
                buf.writeUtf(g.type());
                buf.writeUtf(g.from());
                buf.writeFloat(g.scale());
                // The 8192-character limit here must match readUtf(8192) in decode; a longer
                // variant throws while encoding rather than being truncated.
                buf.writeUtf(g.variant(), 8192);
            });
        }

        public static ShapePartsMsg decode(FriendlyByteBuf buf) {
            UUID who = buf.readUUID();
            // The count read from the wire is capped at the number of VoxelBodyPart values; for
            // example, a claimed count of 1000 with a 6-value enum reads at most 6 entries.
            int n = Math.min(buf.readVarInt(), com.alvevo.authcore.voxel.common.VoxelBodyPart.values().length);
            EnumMap<com.alvevo.authcore.voxel.common.VoxelBodyPart, ShapeParts.Graft> grafts =
                    new EnumMap<>(com.alvevo.authcore.voxel.common.VoxelBodyPart.class);
            for (int k = 0; k < n; k++) {
                com.alvevo.authcore.voxel.common.VoxelBodyPart part =
                        buf.readEnum(com.alvevo.authcore.voxel.common.VoxelBodyPart.class);
                // Because the map is keyed by part, a repeated part in the stream overwrites the
                // earlier graft, so the map may end up with fewer entries than were read.
                grafts.put(part, new ShapeParts.Graft(buf.readUtf(), buf.readUtf(),
                        buf.readFloat(), buf.readUtf(8192)));
            }
            return new ShapePartsMsg(who, grafts);
        }

        /**
         * Hands the decoded map to ClientShapeParts.accept.
         */
        public static void handle(ShapePartsMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientShapeParts.accept(msg)));
        }
    }

    /**
     * Server-to-client request to open the shape chooser screen, carrying the player's current
     * scale multiplier as its starting value.
     */
    public record OpenChooserMsg(float multiplier)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<OpenChooserMsg> TYPE = payloadType("open_chooser_msg");

        static final StreamCodec<FriendlyByteBuf, OpenChooserMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<OpenChooserMsg> type() {
            return TYPE;
        }

        public static void encode(OpenChooserMsg msg, FriendlyByteBuf buf) {
            buf.writeFloat(msg.multiplier);
        }

        public static OpenChooserMsg decode(FriendlyByteBuf buf) {
            return new OpenChooserMsg(buf.readFloat());
        }

        /**
         * Opens ShapeChooserScreen with the multiplier sent by openChooser, which reads it from
         * ChosenShape.scaleOf.
         */
        public static void handle(OpenChooserMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ShapeChooserScreen.open(msg.multiplier)));
        }
    }

    /**
     * Client-to-server shape choice. typeId is either an entity type id, the empty string, or the
     * literal "reauthlust:none", and ossa is passed through to ChosenShape.set.
     */
    public record ChooseShapeMsg(String typeId, int ossa) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ChooseShapeMsg> TYPE = payloadType("choose_shape_msg");

        static final StreamCodec<FriendlyByteBuf, ChooseShapeMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ChooseShapeMsg> type() {
            return TYPE;
        }

        public static void encode(ChooseShapeMsg msg, FriendlyByteBuf buf) {
            buf.writeUtf(msg.typeId);
            buf.writeInt(msg.ossa);
        }

        public static ChooseShapeMsg decode(FriendlyByteBuf buf) {
            return new ChooseShapeMsg(buf.readUtf(), buf.readInt());
        }

        /**
         * Three outcomes depend on typeId: empty clears the choice and reverts the transformation,
         * "reauthlust:none" clears the choice and arms a restore, and anything else picks a new
         * entity type shape.
         */
        public static void handle(ChooseShapeMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                // context.player() is the sender; the instanceof pattern turns anything other than
                // a ServerPlayer into null, and the message is then dropped.
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei == null) {
                    return;
                }

                // Sent by sendChooseShape(null, ...): clears the stored choice, reverts any active
                // transfiguration and disarms the pending metamorphosis, in that order.
                if (msg.typeId().isEmpty()) {
                    ChosenShape.clear(lei);
                    Transfiguration.revert(lei);
                    Metamorphosis.disarm(lei);
                } else if ("reauthlust:none".equals(msg.typeId())) {
                    // Sent by sendChooseNone: clears the stored choice like the empty case, but
                    // arms a restore through Metamorphosis.armRestore instead of reverting at
                    // once.
                    ChosenShape.clear(lei);
                    Metamorphosis.armRestore(lei);
                } else {
                    // tryParse yields null for a malformed id instead of throwing; the registry
                    // lookup then decides which EntityType, if any, is used.
                    EntityType<?> forma = BuiltInRegistries.ENTITY_TYPE.get(
                            ResourceLocation.tryParse(msg.typeId()));
                    // Only a non-null type is stored and armed; otherwise the message has no
                    // effect.
                    if (forma != null) {
                        ChosenShape.set(lei, forma, msg.ossa());
                        Metamorphosis.arm(lei, forma);
                    }
                }
            });
        }
    }

    /**
     * Client-to-server choice of a scale multiplier, stored through ChosenShape.setScale for the
     * sending player.
     */
    public record ChooseScaleMsg(float multiplier) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ChooseScaleMsg> TYPE = payloadType("choose_scale_msg");

        static final StreamCodec<FriendlyByteBuf, ChooseScaleMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ChooseScaleMsg> type() {
            return TYPE;
        }

        public static void encode(ChooseScaleMsg msg, FriendlyByteBuf buf) {
            buf.writeFloat(msg.multiplier);
        }

        public static ChooseScaleMsg decode(FriendlyByteBuf buf) {
            return new ChooseScaleMsg(buf.readFloat());
        }

        public static void handle(ChooseScaleMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    ChosenShape.setScale(lei, msg.multiplier);
                }
            });
        }
    }

    /**
     * Client-to-server choice of body parts, packed as a bit mask over VoxelBodyPart ordinals.
     */
    public record ChoosePartsMsg(int mask) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ChoosePartsMsg> TYPE = payloadType("choose_parts_msg");

        static final StreamCodec<FriendlyByteBuf, ChoosePartsMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ChoosePartsMsg> type() {
            return TYPE;
        }

        public static void encode(ChoosePartsMsg msg, FriendlyByteBuf buf) {
            // Sent as a VarInt, so small masks use a single byte on the wire.
            buf.writeVarInt(msg.mask);
        }

        public static ChoosePartsMsg decode(FriendlyByteBuf buf) {
            return new ChoosePartsMsg(buf.readVarInt());
        }

        /**
         * Rebuilds the part set on the server from the mask before storing it with
         * ChosenParts.set.
         */
        public static void handle(ChoosePartsMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei == null) {
                    return;
                }
                // Each bit of the mask selects the body part with that ordinal.
                java.util.EnumSet<com.alvevo.authcore.voxel.common.VoxelBodyPart> parti =
                        java.util.EnumSet.noneOf(com.alvevo.authcore.voxel.common.VoxelBodyPart.class);
                for (com.alvevo.authcore.voxel.common.VoxelBodyPart p2
                        : com.alvevo.authcore.voxel.common.VoxelBodyPart.values()) {
                    // For example, mask 5 (binary 101) selects the parts with ordinals 0 and 2;
                    // bits at or above the number of enum values match no part and are ignored.
                    if ((msg.mask & (1 << p2.ordinal())) != 0) {
                        parti.add(p2);
                    }
                }
                // The set passed on holds only parts whose bit was set, so a mask of 0 stores an
                // empty set.
                ChosenParts.set(lei, parti);
            });
        }
    }

    /**
     * Client-to-server pick for one body part: the mob type id, a from string and a variant,
     * length-limited to 256, 64 and 8192 characters.
     */
    public record ChoosePickMsg(com.alvevo.authcore.voxel.common.VoxelBodyPart part, String mob,
                                String from, String variant) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ChoosePickMsg> TYPE = payloadType("choose_pick_msg");

        static final StreamCodec<FriendlyByteBuf, ChoosePickMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ChoosePickMsg> type() {
            return TYPE;
        }

        /**
         * Layout is the part ordinal, then the three strings with limits that decode reuses; a
         * string longer than its limit throws during encoding on the client.
         */
        public static void encode(ChoosePickMsg msg, FriendlyByteBuf buf) {
            buf.writeEnum(msg.part);
            buf.writeUtf(msg.mob, 256);
            buf.writeUtf(msg.from, 64);
            buf.writeUtf(msg.variant, 8192);
        }

        public static ChoosePickMsg decode(FriendlyByteBuf buf) {
            return new ChoosePickMsg(buf.readEnum(com.alvevo.authcore.voxel.common.VoxelBodyPart.class),
                    buf.readUtf(256), buf.readUtf(64), buf.readUtf(8192));
        }

        /**
         * Checks the mob id before storing the pick, so only a living entity type, or an empty mob
         * id, reaches ChosenParts.setPick.
         */
        public static void handle(ChoosePickMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei == null) {
                    return;
                }

                // A non-empty mob id must name a living entity type.
                if (!msg.mob.isEmpty()) {
                    // byString returns an empty Optional for an unknown id, which becomes null
                    // here.
                    EntityType<?> forma = EntityType.byString(msg.mob).orElse(null);
                    // Creating a throwaway instance in the player's level is how the code decides
                    // the type is living; a null from create also fails the instanceof test and
                    // rejects the pick.
                    if (forma == null || !(forma.create(lei.level()) instanceof LivingEntity)) {
                        return;
                    }
                }
                // An empty mob id skips the check above and is passed through unchanged, together
                // with part, from and variant.
                ChosenParts.setPick(lei, msg.part, msg.mob, msg.from, msg.variant);
            });
        }
    }

    /**
     * Server-to-client shape state for a non-player living entity, keyed by its UUID: type id and
     * scale.
     */
    public record MobShapeMsg(UUID who, String typeId, float scale)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<MobShapeMsg> TYPE = payloadType("mob_shape_msg");

        static final StreamCodec<FriendlyByteBuf, MobShapeMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<MobShapeMsg> type() {
            return TYPE;
        }

        /**
         * An entity without a MobShape gets an empty type id and scale 1, which the client uses to
         * clear its state for that entity.
         */
        public static MobShapeMsg of(LivingEntity subject) {
            if (!MobShape.is(subject)) {
                return new MobShapeMsg(subject.getUUID(), "", 1f);
            }
            return new MobShapeMsg(subject.getUUID(), MobShape.typeIdOf(subject), MobShape.scaleOf(subject));
        }

        public static void encode(MobShapeMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeUtf(msg.typeId);
            buf.writeFloat(msg.scale);
        }

        public static MobShapeMsg decode(FriendlyByteBuf buf) {
            return new MobShapeMsg(buf.readUUID(), buf.readUtf(), buf.readFloat());
        }

        /**
         * Hands the message to ClientMobShapes.accept.
         */
        public static void handle(MobShapeMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientMobShapes.accept(msg)));
        }
    }

    /**
     * Server-to-client start of a shape transition for an entity: target type id, a direction
     * flag, the server game time at start, scale and a duration in ticks.
     */
    public record CarneMsg(UUID who, String typeId, boolean forward, long startTime, float scale,
            int ticks) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<CarneMsg> TYPE = payloadType("carne_msg");

        static final StreamCodec<FriendlyByteBuf, CarneMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<CarneMsg> type() {
            return TYPE;
        }

        /**
         * startTime is written as a full long and ticks as a VarInt; decode reads them in this
         * same position and width.
         */
        public static void encode(CarneMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeUtf(msg.typeId);
            buf.writeBoolean(msg.forward);
            buf.writeLong(msg.startTime);
            buf.writeFloat(msg.scale);
            buf.writeVarInt(msg.ticks);
        }

        public static CarneMsg decode(FriendlyByteBuf buf) {
            return new CarneMsg(buf.readUUID(), buf.readUtf(), buf.readBoolean(), buf.readLong(),
                    buf.readFloat(), buf.readVarInt());
        }

        /**
         * Hands the message to ClientCarne.accept.
         */
        public static void handle(CarneMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientCarne.accept(msg)));
        }
    }

    /**
     * Server-to-client wing state for a player: whether the wings are out and whether the player
     * is in flight (Wings.inVolo).
     */
    public record WingsMsg(UUID who, boolean out, boolean volo)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<WingsMsg> TYPE = payloadType("wings_msg");

        static final StreamCodec<FriendlyByteBuf, WingsMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<WingsMsg> type() {
            return TYPE;
        }

        public static void encode(WingsMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeBoolean(msg.out);
            buf.writeBoolean(msg.volo);
        }

        public static WingsMsg decode(FriendlyByteBuf buf) {
            return new WingsMsg(buf.readUUID(), buf.readBoolean(), buf.readBoolean());
        }

        public static void handle(WingsMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientWings.accept(msg)));
        }
    }

    /**
     * Client-to-server orientation quaternion (x, y, z, w) sent while flying, which the server
     * checks and relays to the sender's trackers.
     */
    public record AssettoSuMsg(float x, float y, float z, float w) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<AssettoSuMsg> TYPE = payloadType("assetto_su_msg");

        static final StreamCodec<FriendlyByteBuf, AssettoSuMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<AssettoSuMsg> type() {
            return TYPE;
        }

        public static void encode(AssettoSuMsg msg, FriendlyByteBuf buf) {
            buf.writeFloat(msg.x);
            buf.writeFloat(msg.y);
            buf.writeFloat(msg.z);
            buf.writeFloat(msg.w);
        }

        public static AssettoSuMsg decode(FriendlyByteBuf buf) {
            return new AssettoSuMsg(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        /**
         * Ignored unless the sender is a ServerPlayer that Wings.inVolo reports as flying.
         */
        public static void handle(AssettoSuMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei == null || !Wings.inVolo(lei)) {
                    return;
                }

                // Reject quaternions far from unit length, then normalise before relaying.
                float lung = (float) Math.sqrt(msg.x * msg.x + msg.y * msg.y + msg.z * msg.z + msg.w * msg.w);
                // For example, (0, 0, 0.6, 0.6) has length about 0.849 and passes, then becomes
                // about (0, 0, 0.707, 0.707) below; (0, 0, 0, 2) has length 2 and is dropped; NaN
                // or infinite components give a non-finite length and are dropped too.
                if (!Float.isFinite(lung) || lung < 0.5f || lung > 1.5f) {
                    return;
                }

                // The relay goes to tracking players only, not back to the sender, and carries the
                // sender's UUID so receivers know whose orientation it is.
                PacketDistributor.sendToPlayersTrackingEntity(lei, new AssettoMsg(lei.getUUID(),
                        msg.x / lung, msg.y / lung, msg.z / lung, msg.w / lung));
            });
        }
    }

    /**
     * Server-to-client relay of a flying player's unit quaternion, created only by
     * AssettoSuMsg.handle after normalisation.
     */
    public record AssettoMsg(UUID who, float x, float y, float z, float w) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<AssettoMsg> TYPE = payloadType("assetto_msg");

        static final StreamCodec<FriendlyByteBuf, AssettoMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<AssettoMsg> type() {
            return TYPE;
        }

        public static void encode(AssettoMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeFloat(msg.x);
            buf.writeFloat(msg.y);
            buf.writeFloat(msg.z);
            buf.writeFloat(msg.w);
        }

        public static AssettoMsg decode(FriendlyByteBuf buf) {
            return new AssettoMsg(buf.readUUID(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        /**
         * Hands the message to ClientWings.assetto.
         */
        public static void handle(AssettoMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientWings.assetto(msg)));
        }
    }

    /**
     * Client-to-server player name for Sosia.scegli, length-limited to 32 characters.
     */
    public record ChoosePlayerMsg(String nome) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ChoosePlayerMsg> TYPE = payloadType("choose_player_msg");

        static final StreamCodec<FriendlyByteBuf, ChoosePlayerMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ChoosePlayerMsg> type() {
            return TYPE;
        }

        public static void encode(ChoosePlayerMsg msg, FriendlyByteBuf buf) {
            // The limit of 32 is enforced on both sides: writing a longer name throws here, and
            // readUtf(32) rejects a longer one.
            buf.writeUtf(msg.nome, 32);
        }

        public static ChoosePlayerMsg decode(FriendlyByteBuf buf) {
            return new ChoosePlayerMsg(buf.readUtf(32));
        }

        public static void handle(ChoosePlayerMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    Sosia.scegli(lei, msg.nome);
                }
            });
        }
    }

    /**
     * Server-to-client profile tag for a player's Sosia state, keyed by UUID; an empty tag stands
     * for no profile.
     */
    public record SosiaMsg(UUID who, CompoundTag profilo) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<SosiaMsg> TYPE = payloadType("sosia_msg");

        static final StreamCodec<FriendlyByteBuf, SosiaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<SosiaMsg> type() {
            return TYPE;
        }

        /**
         * Sosia.di may return null; that case is sent as an empty CompoundTag so encode always has
         * a tag to write.
         */
        public static SosiaMsg of(ServerPlayer subject) {
            CompoundTag p = Sosia.di(subject);
            return new SosiaMsg(subject.getUUID(), p == null ? new CompoundTag() : p);
        }

        public static void encode(SosiaMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeNbt(msg.profilo);
        }

        public static SosiaMsg decode(FriendlyByteBuf buf) {
            UUID who = buf.readUUID();
            // readNbt can return null, which is replaced with an empty tag so ClientSosia.accept
            // receives a non-null profile.
            CompoundTag p = buf.readNbt();
            return new SosiaMsg(who, p == null ? new CompoundTag() : p);
        }

        public static void handle(SosiaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientSosia.accept(msg)));
        }
    }

    /**
     * Client-to-server trigger with no fields, asking the server to use the current shape's power.
     */
    public record UsePowerMsg() implements CustomPacketPayload {

        static final CustomPacketPayload.Type<UsePowerMsg> TYPE = payloadType("use_power_msg");

        static final StreamCodec<FriendlyByteBuf, UsePowerMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<UsePowerMsg> type() {
            return TYPE;
        }

        /**
         * Nothing is written; the payload id alone carries the request.
         */
        public static void encode(UsePowerMsg msg, FriendlyByteBuf buf) {
        }

        public static UsePowerMsg decode(FriendlyByteBuf buf) {
            return new UsePowerMsg();
        }

        public static void handle(UsePowerMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                // The power is used only when the sender currently has a shape per Shape.is;
                // otherwise the request is dropped.
                if (lei != null && Shape.is(lei)) {
                    ShapePowers.use(lei);
                }
            });
        }
    }

    /**
     * Sends the given block positions to the player and everyone tracking them.
     */
    static void sendFusi(ServerPlayer lei, List<BlockPos> fusi) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei, new FusiMsg(fusi));
    }

    /**
     * Server-to-client list of block positions passed to ClientDrago.fusi.
     */
    public record FusiMsg(List<BlockPos> fusi) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<FusiMsg> TYPE = payloadType("fusi_msg");

        static final StreamCodec<FriendlyByteBuf, FusiMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<FusiMsg> type() {
            return TYPE;
        }

        public static void encode(FusiMsg msg, FriendlyByteBuf buf) {
            // Layout is a VarInt count followed by the positions, with writeBlockPos packing each
            // one into a single long.
            buf.writeVarInt(msg.fusi.size());
            for (BlockPos p : msg.fusi) {
                buf.writeBlockPos(p);
            }
        }

        public static FusiMsg decode(FriendlyByteBuf buf) {
            // Reads at most 4096 positions regardless of the count sent, which also bounds the
            // initial list capacity.
            int n = Math.min(buf.readVarInt(), 4096);
            List<BlockPos> l = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                l.add(buf.readBlockPos());
            }
            return new FusiMsg(l);
        }

        public static void handle(FusiMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientDrago.fusi(msg.fusi)));
        }
    }

    /**
     * Client-to-server int named testa, passed unchanged to LionHead.colpoAlCollo for the sender.
     */
    public record ColloMsg(int testa) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ColloMsg> TYPE = payloadType("collo_msg");

        static final StreamCodec<FriendlyByteBuf, ColloMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ColloMsg> type() {
            return TYPE;
        }

        public static void encode(ColloMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.testa);
        }

        public static ColloMsg decode(FriendlyByteBuf buf) {
            return new ColloMsg(buf.readVarInt());
        }

        /**
         * Runs only for a ServerPlayer sender; the value is not range-checked here.
         */
        public static void handle(ColloMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    LionHead.colpoAlCollo(lei, msg.testa);
                }
            });
        }
    }

    /**
     * Replies to one player with gate data; a null state becomes a GateMsg with ok false, empty
     * strings, flusso 0 and assorbe -1, while a present state copies its fields and converts
     * affinita and the two lists to strings.
     */
    static void sendGate(ServerPlayer lei, int chi, String nome,
                         RemagicGate.Stato s, boolean altri) {

        PacketDistributor.sendToPlayer(lei, s == null
                ? new GateMsg(chi, nome, false, "", 0f, -1f, "", "", "", altri)
                : new GateMsg(chi, nome, true, s.gate(), s.flusso(), s.assorbe(),
                        RemagicGate.affinitaTesto(s.affinita()),
                        RemagicGate.unisci(s.tratti()),
                        RemagicGate.unisci(s.tutti()), altri));
    }

    /**
     * Client-side helper asking the server for gate data about the target chi; the server answers
     * through RemagicGate.chiedi.
     */
    public static void sendGateChiedi(int chi) {
        PacketDistributor.sendToServer(new GateChiediMsg(chi));
    }

    /**
     * Client-side helper sending new gate settings; the strings must fit the 32, 64 and 4096
     * limits in GateImpostaMsg.encode or encoding throws.
     */
    public static void sendGateImposta(int chi, String gate, float flusso,
                                       float assorbe, String affinita, String tratti) {
        PacketDistributor.sendToServer(
                new GateImpostaMsg(chi, gate, flusso, assorbe, affinita, tratti));
    }

    /**
     * Client-to-server request for gate data, identified by the int chi.
     */
    public record GateChiediMsg(int chi) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<GateChiediMsg> TYPE = payloadType("gate_chiedi_msg");

        static final StreamCodec<FriendlyByteBuf, GateChiediMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<GateChiediMsg> type() {
            return TYPE;
        }

        public static void encode(GateChiediMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.chi);
        }

        public static GateChiediMsg decode(FriendlyByteBuf buf) {
            return new GateChiediMsg(buf.readVarInt());
        }

        /**
         * Forwards the request to RemagicGate.chiedi, which is where a reply via sendGate can come
         * from.
         */
        public static void handle(GateChiediMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    RemagicGate.chiedi(lei, msg.chi);
                }
            });
        }
    }

    /**
     * Server-to-client gate data for the GateScreen. ok tells whether the state fields carry data,
     * and altri is passed through from sendGate.
     */
    public record GateMsg(int chi, String nome, boolean ok, String gate, float flusso,
                          float assorbe, String affinita, String tratti, String tutti,
                          boolean altri) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<GateMsg> TYPE = payloadType("gate_msg");

        static final StreamCodec<FriendlyByteBuf, GateMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<GateMsg> type() {
            return TYPE;
        }

        /**
         * Field order and string limits here must match decode exactly; tratti and tutti use the
         * default readUtf limit, while the other strings are capped at 64 or 32.
         */
        public static void encode(GateMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.chi);
            buf.writeUtf(msg.nome, 64);
            buf.writeBoolean(msg.ok);
            buf.writeUtf(msg.gate, 32);
            buf.writeFloat(msg.flusso);
            buf.writeFloat(msg.assorbe);
            buf.writeUtf(msg.affinita, 64);
            buf.writeUtf(msg.tratti);
            buf.writeUtf(msg.tutti);
            buf.writeBoolean(msg.altri);
        }

        public static GateMsg decode(FriendlyByteBuf buf) {
            return new GateMsg(buf.readVarInt(), buf.readUtf(64), buf.readBoolean(),
                    buf.readUtf(32), buf.readFloat(), buf.readFloat(), buf.readUtf(64),
                    buf.readUtf(), buf.readUtf(), buf.readBoolean());
        }

        /**
         * Delivers the message to GateScreen.ricevi.
         */
        public static void handle(GateMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> GateScreen.ricevi(msg)));
        }
    }

    /**
     * Client-to-server gate settings for the target chi, with affinita and tratti sent as strings.
     */
    public record GateImpostaMsg(int chi, String gate, float flusso,
                                 float assorbe, String affinita, String tratti) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<GateImpostaMsg> TYPE = payloadType("gate_imposta_msg");

        static final StreamCodec<FriendlyByteBuf, GateImpostaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<GateImpostaMsg> type() {
            return TYPE;
        }

        public static void encode(GateImpostaMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.chi);
            buf.writeUtf(msg.gate, 32);
            buf.writeFloat(msg.flusso);
            buf.writeFloat(msg.assorbe);
            buf.writeUtf(msg.affinita, 64);
            buf.writeUtf(msg.tratti, 4096);
        }

        public static GateImpostaMsg decode(FriendlyByteBuf buf) {
            return new GateImpostaMsg(buf.readVarInt(), buf.readUtf(32), buf.readFloat(),
                    buf.readFloat(), buf.readUtf(64), buf.readUtf(4096));
        }

        public static void handle(GateImpostaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                // Drops the message if flusso or assorbe is NaN or infinite; otherwise the strings
                // are turned into server values by RemagicGate.affinitaDa and RemagicGate.dividi
                // before RemagicGate.imposta.
                if (lei != null && Float.isFinite(msg.flusso) && Float.isFinite(msg.assorbe)) {
                    RemagicGate.imposta(lei, msg.chi, msg.gate, msg.flusso, msg.assorbe,
                            RemagicGate.affinitaDa(msg.affinita),
                            RemagicGate.dividi(msg.tratti));
                }
            });
        }
    }

    /**
     * Client-side helper for ColloMsg.
     */
    public static void sendCollo(int testa) {
        PacketDistributor.sendToServer(new ColloMsg(testa));
    }

    /**
     * Server-to-client mutation data for a player: skin bytes and a float array, keyed by UUID.
     */
    public record MutationMsg(UUID who, byte[] png, float[] scale)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<MutationMsg> TYPE = payloadType("mutation_msg");

        static final StreamCodec<FriendlyByteBuf, MutationMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<MutationMsg> type() {
            return TYPE;
        }

        /**
         * Writes the byte array with a VarInt length prefix, followed by the scale floats with no
         * count, so the receiver relies on the fixed count of four read in decode.
         */
        public static void encode(MutationMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeByteArray(msg.png);
            for (float f : msg.scale) {
                buf.writeFloat(f);
            }
        }

        public static MutationMsg decode(FriendlyByteBuf buf) {
            UUID who = buf.readUUID();
            // The 32768-byte cap makes readByteArray throw on a longer array instead of allocating
            // it.
            byte[] png = buf.readByteArray(32768);
            float[] scale = new float[4];
            for (int i = 0; i < 4; i++) {
                scale[i] = buf.readFloat();
            }
            return new MutationMsg(who, png, scale);
        }

        /**
         * Applies the data through ClientMutation.accept first and only then starts
         * LustCinematic.mutation for the same player.
         */
        public static void handle(MutationMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> {
                ClientMutation.accept(msg);
                LustCinematic.mutation(msg.who());
            }));
        }
    }

    /**
     * Server-to-client trigger with no fields that opens the MutationScreen; sent by openMutation.
     */
    public record ApriMutationMsg() implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ApriMutationMsg> TYPE = payloadType("apri_mutation_msg");

        static final StreamCodec<FriendlyByteBuf, ApriMutationMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ApriMutationMsg> type() {
            return TYPE;
        }

        public static void encode(ApriMutationMsg msg, FriendlyByteBuf buf) {
        }

        public static ApriMutationMsg decode(FriendlyByteBuf buf) {
            return new ApriMutationMsg();
        }

        public static void handle(ApriMutationMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> MutationScreen.apri()));
        }
    }

    /**
     * Client-side helper that sends mutation bytes, scale floats and a parts value to the server.
     */
    public static void sendApplicaMutation(byte[] png, float[] scale, int parti) {
        PacketDistributor.sendToServer(new ApplicaMutationMsg(png, scale, parti));
    }

    /**
     * Client-to-server mutation request with the same byte and float layout as MutationMsg, plus a
     * parts value.
     */
    public record ApplicaMutationMsg(byte[] png, float[] scale, int parti)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ApplicaMutationMsg> TYPE = payloadType("applica_mutation_msg");

        static final StreamCodec<FriendlyByteBuf, ApplicaMutationMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ApplicaMutationMsg> type() {
            return TYPE;
        }

        /**
         * Layout is the length-prefixed bytes, the scale floats with no count, then parti as a
         * single byte.
         */
        public static void encode(ApplicaMutationMsg msg, FriendlyByteBuf buf) {
            buf.writeByteArray(msg.png);
            for (float f : msg.scale) {
                buf.writeFloat(f);
            }
            // writeByte keeps only the low 8 bits and readByte returns a signed byte, so for
            // example 200 is read back as -56; values from 0 to 127 survive unchanged.
            buf.writeByte(msg.parti);
        }

        public static ApplicaMutationMsg decode(FriendlyByteBuf buf) {
            byte[] png = buf.readByteArray(32768);
            float[] scale = new float[4];
            for (int i = 0; i < 4; i++) {
                scale[i] = buf.readFloat();
            }
            return new ApplicaMutationMsg(png, scale, buf.readByte());
        }

        /**
         * Passes the decoded values to Mutation.applica for the sending player.
         */
        public static void handle(ApplicaMutationMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    Mutation.applica(lei, msg.png, msg.scale, msg.parti);
                }
            });
        }
    }

    /**
     * Sends the open-screen trigger to one player only.
     */
    public static void openMutation(ServerPlayer lei) {
        PacketDistributor.sendToPlayer(lei, new ApriMutationMsg());
    }

    /**
     * Broadcasts the subject's current mutation to the subject and all trackers, reading
     * Mutation.skin and Mutation.scale at send time.
     */
    public static void sendMutation(ServerPlayer subject) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, new MutationMsg(
                subject.getUUID(), Mutation.skin(subject), Mutation.scale(subject)));
    }

    /**
     * Sends the subject's mutation to a single viewer, using the same data as sendMutation.
     */
    public static void sendMutationTo(ServerPlayer lei, ServerPlayer subject) {
        PacketDistributor.sendToPlayer(lei, new MutationMsg(subject.getUUID(),
                Mutation.skin(subject), Mutation.scale(subject)));
    }

    /**
     * Client-to-server name, capped at 16 characters, passed to Sosia.skinDi.
     */
    public record SkinDiMsg(String nome) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<SkinDiMsg> TYPE = payloadType("skin_di_msg");

        static final StreamCodec<FriendlyByteBuf, SkinDiMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<SkinDiMsg> type() {
            return TYPE;
        }

        public static void encode(SkinDiMsg msg, FriendlyByteBuf buf) {
            // The 16-character limit applies on both write and read; a longer name throws during
            // encoding.
            buf.writeUtf(msg.nome, 16);
        }

        public static SkinDiMsg decode(FriendlyByteBuf buf) {
            return new SkinDiMsg(buf.readUtf(16));
        }

        public static void handle(SkinDiMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    Sosia.skinDi(lei, msg.nome);
                }
            });
        }
    }

    /**
     * Client-side helper for SkinDiMsg.
     */
    public static void sendSkinDi(String nome) {
        PacketDistributor.sendToServer(new SkinDiMsg(nome));
    }

    /**
     * Server-to-client skin profile tag, delivered to SkinsScreen.profiloArrivato.
     */
    public record ProfiloSkinMsg(CompoundTag profilo) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ProfiloSkinMsg> TYPE = payloadType("profilo_skin_msg");

        static final StreamCodec<FriendlyByteBuf, ProfiloSkinMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ProfiloSkinMsg> type() {
            return TYPE;
        }

        public static void encode(ProfiloSkinMsg msg, FriendlyByteBuf buf) {
            buf.writeNbt(msg.profilo);
        }

        public static ProfiloSkinMsg decode(FriendlyByteBuf buf) {
            return new ProfiloSkinMsg(buf.readNbt());
        }

        /**
         * The tag read by decode is passed on as it is, without replacing a null the way SosiaMsg
         * does.
         */
        public static void handle(ProfiloSkinMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> SkinsScreen.profiloArrivato(msg.profilo)));
        }
    }

    /**
     * Sends a profile tag to one player.
     */
    public static void sendProfiloSkin(ServerPlayer lei, CompoundTag profilo) {
        PacketDistributor.sendToPlayer(lei, new ProfiloSkinMsg(profilo));
    }

    /**
     * Sends the literal "reauthlust:none" that ChooseShapeMsg.handle treats as a restore; ossa is
     * 0 because that branch does not read it.
     */
    public static void sendChooseNone() {
        PacketDistributor.sendToServer(new ChooseShapeMsg("reauthlust:none", 0));
    }

    /**
     * A null type becomes the empty string, which takes the revert branch on the server; otherwise
     * the registry key is sent as a "namespace:path" string.
     */
    public static void sendChooseShape(EntityType<?> type, int ossa) {
        PacketDistributor.sendToServer(new ChooseShapeMsg(
                type == null ? "" : EntityType.getKey(type).toString(), ossa));
    }

    /**
     * Client-side helper for ChooseScaleMsg; the multiplier is sent as is.
     */
    public static void sendChooseScale(float multiplier) {
        PacketDistributor.sendToServer(new ChooseScaleMsg(multiplier));
    }

    /**
     * The mask uses VoxelBodyPart ordinals as bit positions, as ChoosePartsMsg.handle decodes
     * them.
     */
    public static void sendChooseParts(int mask) {
        PacketDistributor.sendToServer(new ChoosePartsMsg(mask));
    }

    /**
     * Client-side helper for ChoosePickMsg; the type string is sent as the mob field.
     */
    public static void sendChoosePick(com.alvevo.authcore.voxel.common.VoxelBodyPart part,
                                      String type, String from, String variant) {
        PacketDistributor.sendToServer(new ChoosePickMsg(part, type, from, variant));
    }

    /**
     * Broadcasts the subject's grafts to the subject and everyone tracking them.
     */
    public static void sendShapeParts(ServerPlayer subject) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, ShapePartsMsg.of(subject));
    }

    /**
     * Sends the subject's grafts to one viewer.
     */
    public static void sendShapePartsTo(ServerPlayer lei, ServerPlayer subject) {
        PacketDistributor.sendToPlayer(lei, ShapePartsMsg.of(subject));
    }

    /**
     * Broadcasts the subject's shape to the subject and all trackers; a subject without a shape
     * produces the empty-typeId form.
     */
    public static void sendShape(ServerPlayer subject) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, ShapeMsg.of(subject));
    }

    /**
     * Sends the subject's shape to one viewer.
     */
    public static void sendShapeTo(ServerPlayer lei, ServerPlayer subject) {
        PacketDistributor.sendToPlayer(lei, ShapeMsg.of(subject));
    }

    /**
     * Opens the chooser for one player and seeds it with ChosenShape.scaleOf for that player.
     */
    public static void openChooser(ServerPlayer lei) {
        PacketDistributor.sendToPlayer(lei, new OpenChooserMsg(ChosenShape.scaleOf(lei)));
    }

    /**
     * Client-side helper for UsePowerMsg.
     */
    public static void sendUsePower() {
        PacketDistributor.sendToServer(new UsePowerMsg());
    }

    /**
     * Goes only to players tracking the entity; the entity itself receives nothing.
     */
    public static void sendMobShape(LivingEntity subject) {
        PacketDistributor.sendToPlayersTrackingEntity(subject, MobShapeMsg.of(subject));
    }

    /**
     * Sends an entity's mob shape to one player.
     */
    public static void sendMobShapeTo(ServerPlayer lei, LivingEntity subject) {
        PacketDistributor.sendToPlayer(lei, MobShapeMsg.of(subject));
    }

    /**
     * Reports a transition for any living entity and stamps it with the entity level's current
     * game time.
     */
    public static void sendCarne(LivingEntity subject, EntityType<?> type, boolean forward,
            float scale, int ticks) {
        // EntityType.getKey gives the registry id, written as a "namespace:path" string.
        CarneMsg msg = new CarneMsg(subject.getUUID(), EntityType.getKey(type).toString(),
                forward, subject.level().getGameTime(), scale, ticks);
        // A player subject also receives its own message, while any other entity only reaches its
        // trackers.
        if (subject instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, msg);
        } else {
            PacketDistributor.sendToPlayersTrackingEntity(subject, msg);
        }
    }

    /**
     * Broadcasts wing state to the subject and trackers, reading Wings.out and Wings.inVolo at
     * send time.
     */
    public static void sendWings(ServerPlayer subject) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, new WingsMsg(subject.getUUID(),
                Wings.out(subject), Wings.inVolo(subject)));
    }

    /**
     * Sends a subject's wing state to one viewer.
     */
    public static void sendWingsTo(ServerPlayer lei, ServerPlayer subject) {
        PacketDistributor.sendToPlayer(lei, new WingsMsg(subject.getUUID(),
                Wings.out(subject), Wings.inVolo(subject)));
    }

    /**
     * Client-side helper that splits a JOML quaternion into x, y, z, w; the server drops it unless
     * its length is between 0.5 and 1.5.
     */
    public static void sendAssetto(org.joml.Quaternionf q) {
        PacketDistributor.sendToServer(new AssettoSuMsg(q.x(), q.y(), q.z(), q.w()));
    }

    /**
     * Client-side helper for ChoosePlayerMsg; names over 32 characters throw during encoding.
     */
    public static void sendChoosePlayer(String nome) {
        PacketDistributor.sendToServer(new ChoosePlayerMsg(nome));
    }

    /**
     * Broadcasts the subject's Sosia profile to the subject and trackers.
     */
    public static void sendSosia(ServerPlayer subject) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, SosiaMsg.of(subject));
    }

    /**
     * Sends the subject's Sosia profile to one viewer.
     */
    public static void sendSosiaTo(ServerPlayer lei, ServerPlayer subject) {
        PacketDistributor.sendToPlayer(lei, SosiaMsg.of(subject));
    }

    /**
     * Client-to-server boost flag, forwarded to Wings.boost for the sender.
     */
    public record BoostMsg(boolean vuole) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<BoostMsg> TYPE = payloadType("boost_msg");

        static final StreamCodec<FriendlyByteBuf, BoostMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<BoostMsg> type() {
            return TYPE;
        }

        public static void encode(BoostMsg msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.vuole);
        }

        public static BoostMsg decode(FriendlyByteBuf buf) {
            return new BoostMsg(buf.readBoolean());
        }

        /**
         * Runs only for a ServerPlayer sender; the flag is forwarded whether true or false.
         */
        public static void handle(BoostMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    Wings.boost(lei, msg.vuole);
                }
            });
        }
    }

    /**
     * Client-side helper for BoostMsg.
     */
    public static void sendBoost(boolean vuole) {
        PacketDistributor.sendToServer(new BoostMsg(vuole));
    }

    /**
     * Server-to-client stamina value and boost flag for a player, keyed by UUID.
     */
    public record StaminaMsg(UUID who, float stamina, boolean boost) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<StaminaMsg> TYPE = payloadType("stamina_msg");

        static final StreamCodec<FriendlyByteBuf, StaminaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<StaminaMsg> type() {
            return TYPE;
        }

        public static void encode(StaminaMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeFloat(msg.stamina);
            buf.writeBoolean(msg.boost);
        }

        public static StaminaMsg decode(FriendlyByteBuf buf) {
            return new StaminaMsg(buf.readUUID(), buf.readFloat(), buf.readBoolean());
        }

        /**
         * Hands the message to ClientWings.stamina.
         */
        public static void handle(StaminaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientWings.stamina(msg)));
        }
    }

    /**
     * Broadcasts Wings.stamina and Wings.inBoost to the subject and trackers.
     */
    public static void sendStamina(ServerPlayer subject) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, new StaminaMsg(subject.getUUID(),
                Wings.stamina(subject), Wings.inBoost(subject)));
    }

    /**
     * Server-to-client wing wound values for a player, keyed by UUID, as a float array of variable
     * length.
     */
    public record FeriteAliMsg(UUID who, float[] ferite) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<FeriteAliMsg> TYPE = payloadType("ferite_ali_msg");

        static final StreamCodec<FriendlyByteBuf, FeriteAliMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<FeriteAliMsg> type() {
            return TYPE;
        }

        public static void encode(FeriteAliMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            // Unlike the mutation scales, this array carries its own VarInt length, so any length
            // can be sent.
            buf.writeVarInt(msg.ferite.length);
            for (float f : msg.ferite) {
                buf.writeFloat(f);
            }
        }

        public static FeriteAliMsg decode(FriendlyByteBuf buf) {
            UUID who = buf.readUUID();
            // At most 256 floats are read; a larger claimed count still yields a 256-entry array.
            float[] f = new float[Math.min(buf.readVarInt(), 256)];
            for (int i = 0; i < f.length; i++) {
                f[i] = buf.readFloat();
            }
            return new FeriteAliMsg(who, f);
        }

        /**
         * Passes the UUID and array to WingsVoxel.ferite.
         */
        public static void handle(FeriteAliMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () ->
                    WingsVoxel.ferite(msg.who, msg.ferite)));
        }
    }

    /**
     * Broadcasts WingsWounds.di for the subject to the subject and trackers.
     */
    public static void sendWingWounds(ServerPlayer subject) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject,
                new FeriteAliMsg(subject.getUUID(), WingsWounds.di(subject)));
    }

    /**
     * Sends the subject's wing wounds to one viewer.
     */
    public static void sendWingWoundsTo(ServerPlayer lei, ServerPlayer subject) {
        PacketDistributor.sendToPlayer(lei, new FeriteAliMsg(subject.getUUID(), WingsWounds.di(subject)));
    }

    /**
     * Server-to-client event for a player with an int target and a presa flag.
     */
    public record CaricaMsg(UUID who, int bersaglio, boolean presa) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<CaricaMsg> TYPE = payloadType("carica_msg");

        static final StreamCodec<FriendlyByteBuf, CaricaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<CaricaMsg> type() {
            return TYPE;
        }

        public static void encode(CaricaMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.who);
            buf.writeVarInt(msg.bersaglio);
            buf.writeBoolean(msg.presa);
        }

        public static CaricaMsg decode(FriendlyByteBuf buf) {
            return new CaricaMsg(buf.readUUID(), buf.readVarInt(), buf.readBoolean());
        }

        /**
         * ClientCarica.accept runs first, and LustCinematic.charge is started only when presa is
         * true.
         */
        public static void handle(CaricaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> {
                ClientCarica.accept(msg);
                if (msg.presa()) {
                    LustCinematic.charge();
                }
            }));
        }
    }

    /**
     * Broadcasts to the player and trackers, keyed by the player's UUID.
     */
    public static void sendCarica(ServerPlayer lei, int bersaglio, boolean presa) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei,
                new CaricaMsg(lei.getUUID(), bersaglio, presa));
    }

    /**
     * Server-to-client claw effect at a world point, with orientation, angle and scale, plus the
     * int chi, for which the shorter sendGraffio overload passes -1.
     */
    public record GraffioMsg(int chi, float x, float y, float z, float yaw, float pitch,
            float angolo, float scala) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<GraffioMsg> TYPE = payloadType("graffio_msg");

        static final StreamCodec<FriendlyByteBuf, GraffioMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<GraffioMsg> type() {
            return TYPE;
        }

        public static void encode(GraffioMsg msg, FriendlyByteBuf buf) {
            // chi is written as a fixed 4-byte int instead of a VarInt, so -1 costs 4 bytes rather
            // than 5.
            buf.writeInt(msg.chi);
            buf.writeFloat(msg.x);
            buf.writeFloat(msg.y);
            buf.writeFloat(msg.z);
            buf.writeFloat(msg.yaw);
            buf.writeFloat(msg.pitch);
            buf.writeFloat(msg.angolo);
            buf.writeFloat(msg.scala);
        }

        public static GraffioMsg decode(FriendlyByteBuf buf) {
            // Only the scale is bounded on arrival: 10 becomes 4 and 0 becomes 0.1, while position
            // and angles pass through unchanged.
            return new GraffioMsg(buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    Mth.clamp(buf.readFloat(), 0.1f, 4f));
        }

        /**
         * Both the particle and LustCinematic.claw receive the same point and clamped scale.
         */
        public static void handle(GraffioMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> {
                Vec3 pt = new Vec3(msg.x, msg.y, msg.z);
                GraffioParticle.graffia(msg.chi, pt, msg.yaw, msg.pitch, msg.angolo, msg.scala);
                LustCinematic.claw(msg.chi, pt, msg.scala);
            }));
        }
    }

    /**
     * Overload without chi, delegating with -1.
     */
    public static void sendGraffio(ServerLevel level, Vec3 dove, float yaw, float pitch,
            float angolo, float scala) {
        sendGraffio(level, -1, dove, yaw, pitch, angolo, scala);
    }

    public static void sendGraffio(ServerLevel level, int chi, Vec3 dove, float yaw, float pitch,
            float angolo, float scala) {
        // Reaches players within 64 blocks of the point; the null exclusion means no player is
        // left out. Coordinates are narrowed to float for the wire.
        PacketDistributor.sendToPlayersNear(level, null, dove.x, dove.y, dove.z, 64.0,
                new GraffioMsg(chi, (float) dove.x, (float) dove.y,
                        (float) dove.z, yaw, pitch, angolo, scala));
    }

    /**
     * Sends an animation name for the player's network entity id to the player and trackers.
     */
    public static void sendZampa(ServerPlayer lei, String nome) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei,
                new ZampaMsg(lei.getId(), nome));
    }

    /**
     * Server-to-client animation trigger keyed by int entity id rather than UUID, handled by
     * ZampeAnim.play.
     */
    public record ZampaMsg(int entity, String nome) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ZampaMsg> TYPE = payloadType("zampa_msg");

        static final StreamCodec<FriendlyByteBuf, ZampaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ZampaMsg> type() {
            return TYPE;
        }

        public static void encode(ZampaMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.entity);
            // The name is limited to 64 characters on both sides.
            buf.writeUtf(msg.nome, 64);
        }

        public static ZampaMsg decode(FriendlyByteBuf buf) {
            return new ZampaMsg(buf.readVarInt(), buf.readUtf(64));
        }

        public static void handle(ZampaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () ->
                    ZampeAnim.play(msg.entity, msg.nome)));
        }
    }

    /**
     * Client-to-server scroll direction for LionHead.allunga.
     */
    public record RotellaMsg(int verso) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<RotellaMsg> TYPE = payloadType("rotella_msg");

        static final StreamCodec<FriendlyByteBuf, RotellaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<RotellaMsg> type() {
            return TYPE;
        }

        public static void encode(RotellaMsg msg, FriendlyByteBuf buf) {
            // Sent as one byte: -1 is written as 0xFF and read back as -1 by readByte.
            buf.writeByte(msg.verso);
        }

        public static RotellaMsg decode(FriendlyByteBuf buf) {
            // Any byte is clamped into -1..1 before use, so for example 5 becomes 1 and -100
            // becomes -1.
            return new RotellaMsg(Mth.clamp(buf.readByte(), -1, 1));
        }

        /**
         * Forwards the clamped direction for the sending player.
         */
        public static void handle(RotellaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    LionHead.allunga(lei, msg.verso);
                }
            });
        }
    }

    /**
     * Client-side helper for RotellaMsg.
     */
    public static void sendRotella(int verso) {
        PacketDistributor.sendToServer(new RotellaMsg(verso));
    }

    /**
     * Client-to-server on/off choice passed to Coda.imposta.
     */
    public record CodaMsg(boolean attiva) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<CodaMsg> TYPE = payloadType("coda_msg");

        static final StreamCodec<FriendlyByteBuf, CodaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<CodaMsg> type() {
            return TYPE;
        }

        public static void encode(CodaMsg msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.attiva);
        }

        public static CodaMsg decode(FriendlyByteBuf buf) {
            return new CodaMsg(buf.readBoolean());
        }

        /**
         * Runs only for a ServerPlayer sender.
         */
        public static void handle(CodaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    Coda.imposta(lei, msg.attiva);
                }
            });
        }
    }

    /**
     * Client-side helper for CodaMsg.
     */
    public static void sendCodaScelta(boolean attiva) {
        PacketDistributor.sendToServer(new CodaMsg(attiva));
    }

    /**
     * Server-to-client state for a player keyed by UUID, with flags attiva and anima, handled by
     * ClientCoda.imposta.
     */
    public record CodaStatoMsg(UUID chi, boolean attiva, boolean anima)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<CodaStatoMsg> TYPE = payloadType("coda_stato_msg");

        static final StreamCodec<FriendlyByteBuf, CodaStatoMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<CodaStatoMsg> type() {
            return TYPE;
        }

        public static void encode(CodaStatoMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.chi);
            buf.writeBoolean(msg.attiva);
            buf.writeBoolean(msg.anima);
        }

        public static CodaStatoMsg decode(FriendlyByteBuf buf) {
            return new CodaStatoMsg(buf.readUUID(), buf.readBoolean(), buf.readBoolean());
        }

        public static void handle(CodaStatoMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () ->
                    ClientCoda.imposta(msg.chi, msg.attiva, msg.anima)));
        }
    }

    /**
     * Server-to-client event for a player keyed by UUID with an int target, handled by
     * ClientCoda.presa.
     */
    public record CodaPresaMsg(UUID chi, int bersaglio) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<CodaPresaMsg> TYPE = payloadType("coda_presa_msg");

        static final StreamCodec<FriendlyByteBuf, CodaPresaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<CodaPresaMsg> type() {
            return TYPE;
        }

        public static void encode(CodaPresaMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.chi);
            buf.writeVarInt(msg.bersaglio);
        }

        public static CodaPresaMsg decode(FriendlyByteBuf buf) {
            return new CodaPresaMsg(buf.readUUID(), buf.readVarInt());
        }

        public static void handle(CodaPresaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () ->
                    ClientCoda.presa(msg.chi, msg.bersaglio)));
        }
    }

    /**
     * Broadcasts to the player and trackers.
     */
    public static void sendCodaPresa(ServerPlayer lei, int bersaglio) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei,
                new CodaPresaMsg(lei.getUUID(), bersaglio));
    }

    /**
     * solo selects the recipients: when non-null only that player receives the state, otherwise it
     * goes to the subject and all trackers.
     */
    public static void sendCoda(ServerPlayer lei, ServerPlayer solo, boolean attiva, boolean anima) {
        CodaStatoMsg msg = new CodaStatoMsg(lei.getUUID(), attiva, anima);
        if (solo != null) {
            PacketDistributor.sendToPlayer(solo, msg);
        } else {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei, msg);
        }
    }

    /**
     * Server-to-client effect at a point for the entity whose int id is lei, handled by
     * ClientTopi.sciame.
     */
    public record SciameMsg(int lei, float x, float y, float z) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<SciameMsg> TYPE = payloadType("sciame_msg");

        static final StreamCodec<FriendlyByteBuf, SciameMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<SciameMsg> type() {
            return TYPE;
        }

        public static void encode(SciameMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.lei);
            buf.writeFloat(msg.x);
            buf.writeFloat(msg.y);
            buf.writeFloat(msg.z);
        }

        public static SciameMsg decode(FriendlyByteBuf buf) {
            return new SciameMsg(buf.readVarInt(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        public static void handle(SciameMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () ->
                    ClientTopi.sciame(msg.lei, new Vec3(msg.x, msg.y, msg.z))));
        }
    }

    /**
     * Reaches players within 64 blocks of the point in the player's level, not only that player's
     * trackers.
     */
    public static void sendSciame(ServerPlayer lei, Vec3 dove) {
        PacketDistributor.sendToPlayersNear(lei.serverLevel(), null, dove.x, dove.y, dove.z, 64.0,
                new SciameMsg(lei.getId(), (float) dove.x, (float) dove.y,
                        (float) dove.z));
    }

    /**
     * Server-to-client trigger for a player keyed by UUID, handled by ClientCoda.follia.
     */
    public record FolliaCodaMsg(UUID chi) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<FolliaCodaMsg> TYPE = payloadType("follia_coda_msg");

        static final StreamCodec<FriendlyByteBuf, FolliaCodaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<FolliaCodaMsg> type() {
            return TYPE;
        }

        public static void encode(FolliaCodaMsg msg, FriendlyByteBuf buf) {
            buf.writeUUID(msg.chi);
        }

        public static FolliaCodaMsg decode(FriendlyByteBuf buf) {
            return new FolliaCodaMsg(buf.readUUID());
        }

        public static void handle(FolliaCodaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientCoda.follia(msg.chi)));
        }
    }

    /**
     * Broadcasts to the player and trackers.
     */
    public static void sendFolliaCoda(ServerPlayer lei) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei, new FolliaCodaMsg(lei.getUUID()));
    }

    /**
     * Server-to-client action start for an entity id: a one-byte action code, a duration and an
     * int target.
     */
    public record MobAzioneMsg(int chi, byte azione, int durata, int bersaglio)
            implements CustomPacketPayload {

        static final CustomPacketPayload.Type<MobAzioneMsg> TYPE = payloadType("mob_azione_msg");

        static final StreamCodec<FriendlyByteBuf, MobAzioneMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<MobAzioneMsg> type() {
            return TYPE;
        }

        /**
         * chi and durata are VarInts, azione a single byte and bersaglio a fixed 4-byte int;
         * decode reads them with the same widths in the same order.
         */
        public static void encode(MobAzioneMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.chi);
            buf.writeByte(msg.azione);
            buf.writeVarInt(msg.durata);
            buf.writeInt(msg.bersaglio);
        }

        public static MobAzioneMsg decode(FriendlyByteBuf buf) {
            return new MobAzioneMsg(buf.readVarInt(), buf.readByte(),
                    buf.readVarInt(), buf.readInt());
        }

        /**
         * Passes the four values to ClientMobAzioni.inizia.
         */
        public static void handle(MobAzioneMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientMobAzioni.inizia(
                    msg.chi, msg.azione, msg.durata, msg.bersaglio)));
        }
    }

    /**
     * Keys the action by the player's entity id and sends it to the player and trackers.
     */
    public static void sendMobAzione(ServerPlayer chi, byte azione, int durata, int bersaglio) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(chi,
                new MobAzioneMsg(chi.getId(), azione, durata, bersaglio));
    }

    /**
     * Server-to-client list of entity ids passed to VexSfatti.sfalda.
     */
    public record VexSfattiMsg(List<Integer> ids) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<VexSfattiMsg> TYPE = payloadType("vex_sfatti_msg");

        static final StreamCodec<FriendlyByteBuf, VexSfattiMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<VexSfattiMsg> type() {
            return TYPE;
        }

        public static void encode(VexSfattiMsg msg, FriendlyByteBuf buf) {
            // A VarInt count, then each id as a VarInt.
            buf.writeVarInt(msg.ids.size());
            msg.ids.forEach(buf::writeVarInt);
        }

        public static VexSfattiMsg decode(FriendlyByteBuf buf) {
            // Reads at most 64 ids, whatever count was written.
            int n = Math.min(buf.readVarInt(), 64);
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                ids.add(buf.readVarInt());
            }
            return new VexSfattiMsg(ids);
        }

        public static void handle(VexSfattiMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> VexSfatti.sfalda(msg.ids)));
        }
    }

    /**
     * Broadcasts the id list to the player and trackers.
     */
    public static void sendVexSfatti(ServerPlayer lei, List<Integer> ids) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei, new VexSfattiMsg(ids));
    }

    /**
     * Client-to-server horizontal offsets passed to ShulkerSalto.salta.
     */
    public record ShulkerSaltoMsg(float dx, float dz) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ShulkerSaltoMsg> TYPE = payloadType("shulker_salto_msg");

        static final StreamCodec<FriendlyByteBuf, ShulkerSaltoMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ShulkerSaltoMsg> type() {
            return TYPE;
        }

        public static void encode(ShulkerSaltoMsg msg, FriendlyByteBuf buf) {
            buf.writeFloat(msg.dx);
            buf.writeFloat(msg.dz);
        }

        public static ShulkerSaltoMsg decode(FriendlyByteBuf buf) {
            return new ShulkerSaltoMsg(buf.readFloat(), buf.readFloat());
        }

        public static void handle(ShulkerSaltoMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer lei = context.player() instanceof ServerPlayer p ? p : null;
                if (lei != null) {
                    ShulkerSalto.salta(lei, msg.dx, msg.dz);
                }
            });
        }
    }

    /**
     * Client-side helper; the double offsets are narrowed to float before sending.
     */
    public static void sendShulkerSalto(double dx, double dz) {
        PacketDistributor.sendToServer(new ShulkerSaltoMsg((float) dx, (float) dz));
    }

    /**
     * Server-to-client event for an entity id and an equipment slot ordinal, handled by
     * ClientArmatura.nasce.
     */
    public record ArmaturaMsg(int chi, int slot) implements CustomPacketPayload {

        static final CustomPacketPayload.Type<ArmaturaMsg> TYPE = payloadType("armatura_msg");

        static final StreamCodec<FriendlyByteBuf, ArmaturaMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<ArmaturaMsg> type() {
            return TYPE;
        }

        public static void encode(ArmaturaMsg msg, FriendlyByteBuf buf) {
            buf.writeVarInt(msg.chi);
            // The slot travels as one byte, which holds any EquipmentSlot ordinal.
            buf.writeByte(msg.slot);
        }

        public static ArmaturaMsg decode(FriendlyByteBuf buf) {
            return new ArmaturaMsg(buf.readVarInt(), buf.readByte());
        }

        public static void handle(ArmaturaMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () -> ClientArmatura.nasce(msg.chi, msg.slot)));
        }
    }

    /**
     * Sends the slot as its enum ordinal, so the receiver must map ordinals in the same
     * EquipmentSlot order.
     */
    public static void sendArmatura(ServerPlayer lei, net.minecraft.world.entity.EquipmentSlot slot) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(lei, new ArmaturaMsg(lei.getId(), slot.ordinal()));
    }

    /** Un ping del sonar: dove, se far eco la stanza, e chi ha fatto il suono (-1 = nessuno). */
    public record PingMsg(float x, float y, float z, boolean room, int body) implements CustomPacketPayload {

        /**
         * Id reauthlust:ping_msg.
         */
        static final CustomPacketPayload.Type<PingMsg> TYPE = payloadType("ping_msg");

        static final StreamCodec<FriendlyByteBuf, PingMsg> CODEC = StreamCodec.of(
                (buf, m) -> encode(m, buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<PingMsg> type() {
            return TYPE;
        }

        /**
         * Position floats, the room flag, then body as a VarInt; a body of -1 takes 5 bytes as a
         * VarInt.
         */
        public static void encode(PingMsg msg, FriendlyByteBuf buf) {
            buf.writeFloat(msg.x);
            buf.writeFloat(msg.y);
            buf.writeFloat(msg.z);
            buf.writeBoolean(msg.room);
            buf.writeVarInt(msg.body);
        }

        public static PingMsg decode(FriendlyByteBuf buf) {
            return new PingMsg(buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readBoolean(), buf.readVarInt());
        }

        /**
         * Passes all five values to SonarView.heard.
         */
        public static void handle(PingMsg msg, IPayloadContext context) {
            context.enqueueWork(() -> onClient(() -> () ->
                    SonarView.heard(msg.x, msg.y, msg.z, msg.room, msg.body)));
        }
    }

    /**
     * Sends a ping to a single listener, narrowing the position to float.
     */
    public static void sendPing(ServerPlayer lei, Vec3 dove, boolean room, int body) {
        PacketDistributor.sendToPlayer(lei, new PingMsg((float) dove.x, (float) dove.y,
                (float) dove.z, room, body));
    }
}
