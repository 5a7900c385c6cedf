/*
 * Sends the LustNetwork payloads that carry lists, arrays, maps and optional fields through their
 * StreamCodecs and back. Each pass goes through a real Netty-backed RegistryFriendlyByteBuf with
 * builtin registry access. Decoded messages are compared with the originals, and the buffer must
 * be fully consumed. Payloads holding arrays are compared field by field, because a record's
 * equals compares array components by reference. The second test covers empty collections, an
 * absent profile and the cap on vex ids.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

/** I carichi con liste, array e campi facoltativi: andata e ritorno sul buffer vero. */
class PayloadCodecsTest {

    /**
     * Holds the buffer of the latest round trip; each giro call, and each hand-built decode below,
     * replaces it.
     */
    private static RegistryFriendlyByteBuf buffer;

    /** Codifica, decodifica e controlla che il buffer sia letto tutto. */
    private static <T> T giro(StreamCodec<FriendlyByteBuf, T> codec, T msg) {
        // A fresh buffer on every call keeps bytes left by an earlier message out of this one.
        buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        codec.encode(buffer, msg);
        T letto = codec.decode(buffer);
        // Zero readable bytes means the decoder consumed exactly what the encoder wrote; a decoder
        // that read a field too few would leave bytes behind.
        assertEquals(0, buffer.readableBytes(), "bytes left after " + msg.getClass().getSimpleName());
        return letto;
    }

    @Test
    void andataERitorno() {
        UUID chi = UUID.randomUUID();

        Map<VoxelBodyPart, ShapeParts.Graft> innesti = new EnumMap<>(VoxelBodyPart.class);
        // One graft has an empty string in the last field and the other a JSON string, so both
        // forms must survive.
        innesti.put(VoxelBodyPart.HEAD, new ShapeParts.Graft("minecraft:wolf", "head", 1.25f, ""));
        innesti.put(VoxelBodyPart.LEFT_ARM, new ShapeParts.Graft("minecraft:spider", "leg3", 0.5f, "{\"c\":7}"));
        var parti = new LustNetwork.ShapePartsMsg(chi, innesti);
        assertEquals(parti, giro(LustNetwork.ShapePartsMsg.CODEC, parti));

        // Negative, large and zero coordinates all have to come back unchanged.
        var fusi = new LustNetwork.FusiMsg(List.of(new BlockPos(1, 64, -3), new BlockPos(-300, -60, 29999), BlockPos.ZERO));
        assertEquals(fusi, giro(LustNetwork.FusiMsg.CODEC, fusi));

        var vex = new LustNetwork.VexSfattiMsg(List.of(7, 300, 2_000_000));
        assertEquals(vex, giro(LustNetwork.VexSfattiMsg.CODEC, vex));

        // Arrays are checked with assertArrayEquals because the record's equals would compare
        // array references.
        var ferite = giro(LustNetwork.FeriteAliMsg.CODEC, new LustNetwork.FeriteAliMsg(chi, new float[]{0f, 0.5f, 1f}));
        assertEquals(chi, ferite.who());
        assertArrayEquals(new float[]{0f, 0.5f, 1f}, ferite.ferite());

        // These bytes include 0 and -1, so every byte value must come back unchanged, not only
        // printable ones.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, -1};
        float[] scala = {1f, 1.5f, 0.75f, 2f};
        var mutazione = giro(LustNetwork.MutationMsg.CODEC, new LustNetwork.MutationMsg(chi, png, scala));
        assertEquals(chi, mutazione.who());
        assertArrayEquals(png, mutazione.png());
        assertArrayEquals(scala, mutazione.scale());

        // 0b101101 is 45, with bits 0, 2, 3 and 5 set, so the bitmask in parti must round-trip
        // whole.
        var applica = giro(LustNetwork.ApplicaMutationMsg.CODEC, new LustNetwork.ApplicaMutationMsg(png, scala, 0b101101));
        assertArrayEquals(png, applica.png());
        assertArrayEquals(scala, applica.scale());
        assertEquals(0b101101, applica.parti());

        // A nested compound, with a string and a boolean inside it, is carried by both the sosia
        // and the skin payload.
        CompoundTag profilo = new CompoundTag();
        profilo.putString("name", "Ada");
        CompoundTag texture = new CompoundTag();
        texture.putString("value", "e30=");
        texture.putBoolean("slim", true);
        profilo.put("textures", texture);
        var sosia = new LustNetwork.SosiaMsg(chi, profilo);
        assertEquals(sosia, giro(LustNetwork.SosiaMsg.CODEC, sosia));
        var skin = new LustNetwork.ProfiloSkinMsg(profilo);
        assertEquals(skin, giro(LustNetwork.ProfiloSkinMsg.CODEC, skin));
    }

    @Test
    void vuotiAssentiELimiti() {
        UUID chi = UUID.randomUUID();
        // Nessun innesto, nessun fuso, nessuna ferita, nessuna mutazione.
        var parti = new LustNetwork.ShapePartsMsg(chi, new EnumMap<>(VoxelBodyPart.class));
        assertEquals(parti, giro(LustNetwork.ShapePartsMsg.CODEC, parti));
        assertEquals(List.of(), giro(LustNetwork.FusiMsg.CODEC, new LustNetwork.FusiMsg(List.of())).fusi());
        assertEquals(0, giro(LustNetwork.FeriteAliMsg.CODEC, new LustNetwork.FeriteAliMsg(chi, new float[0])).ferite().length);
        // An empty PNG array decodes as length 0 while the four scale values are still sent.
        assertEquals(0, giro(LustNetwork.MutationMsg.CODEC, new LustNetwork.MutationMsg(chi, new byte[0], new float[]{1, 1, 1, 1})).png().length);

        // Un profilo assente resta assente per la skin, e vuoto per il sosia.
        assertNull(giro(LustNetwork.ProfiloSkinMsg.CODEC, new LustNetwork.ProfiloSkinMsg(null)).profilo());
        // The sosia payload is written by hand, a UUID followed by null NBT, because decoding must
        // turn the missing profile into an empty CompoundTag.
        buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        buffer.writeUUID(chi);
        buffer.writeNbt(null);
        assertEquals(new CompoundTag(), LustNetwork.SosiaMsg.CODEC.decode(buffer).profilo());

        // Troppi vex: se ne leggono al piu' 64.
        List<Integer> tanti = new ArrayList<>();
        // Seventy ids are encoded, but decoding keeps only the first 64.
        for (int i = 0; i < 70; i++) tanti.add(i);
        buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        LustNetwork.VexSfattiMsg.CODEC.encode(buffer, new LustNetwork.VexSfattiMsg(tanti));
        assertEquals(tanti.subList(0, 64), LustNetwork.VexSfattiMsg.CODEC.decode(buffer).ids());
    }
}
