// Stand-in for Minecraft's FriendlyByteBuf: the game's read/write helpers over a real netty ByteBuf
// (wrapped rather than extended; the plain ByteBuf calls the mod makes are passed through).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    // plain ByteBuf calls
    public int readableBytes() { return source.readableBytes(); }
    public boolean release() { return source.release(); }
    public FriendlyByteBuf readBytes(byte[] dst) { source.readBytes(dst); return this; }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }

    // game helpers
    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) { source.writeByte(value & 0x7F | 0x80); value >>>= 7; }
        source.writeByte(value);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        if (bytes < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] data = new byte[bytes];
        source.readBytes(data);
        String s = new String(data, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Only the character count is checked here. The game also rejects a string whose UTF-8
        // encoding is longer than three bytes per allowed character.
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(data.length);
        source.writeBytes(data);
        return this;
    }


    public byte[] readByteArray(int maxSize) {
        int n = readVarInt();
        if (n > maxSize) throw new RuntimeException("ByteArray with size " + n + " is bigger than allowed " + maxSize);
        byte[] data = new byte[n];
        source.readBytes(data);
        return data;
    }

    public FriendlyByteBuf writeByteArray(byte[] data) { writeVarInt(data.length); source.writeBytes(data); return this; }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }
    public FriendlyByteBuf writeUUID(UUID id) { source.writeLong(id.getMostSignificantBits()); source.writeLong(id.getLeastSignificantBits()); return this; }

    public BlockPos readBlockPos() { return new BlockPos(source.readInt(), source.readInt(), source.readInt()); }
    /**
     * Three ints, twelve bytes, in this stub. The game packs a BlockPos into a single long, so the
     * bytes written here do not match the game's wire form.
     */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { source.writeInt(pos.getX()); source.writeInt(pos.getY()); source.writeInt(pos.getZ()); return this; }



    /** A compound in the binary tag form; null is written as the end tag and read back as null. */
    public CompoundTag readNbt() {
        try {
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        try {
            if (tag == null) source.writeByte(0);
            else NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
