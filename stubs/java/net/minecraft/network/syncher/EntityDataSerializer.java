// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: writes, reads and copies one kind of value.
package net.minecraft.network.syncher;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Unlike the game's interface, which exposes a stream codec, this class wraps separate writer,
 * reader and copier functions.
 */
public final class EntityDataSerializer<T> {
    private final BiConsumer<FriendlyByteBuf, T> writer;
    private final Function<FriendlyByteBuf, T> reader;
    private final UnaryOperator<T> copier;

    EntityDataSerializer(BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader, UnaryOperator<T> copier) {
        this.writer = writer; this.reader = reader; this.copier = copier;
    }
    public void write(FriendlyByteBuf buf, T value) { writer.accept(buf, value); }
    public T read(FriendlyByteBuf buf) { return reader.apply(buf); }
    public T copy(T value) { return copier.apply(value); }
    public EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
