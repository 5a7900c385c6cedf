// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf that also carries registry access.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;
import net.neoforged.neoforge.network.connection.ConnectionType;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;
    private final ConnectionType connectionType;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess, ConnectionType connectionType) {
        super(source);
        this.registryAccess = registryAccess;
        this.connectionType = connectionType;
    }

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) { this(source, registryAccess, ConnectionType.NEOFORGE); }

    public RegistryAccess registryAccess() { return registryAccess; }
}
