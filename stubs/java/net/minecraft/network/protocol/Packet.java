// Stand-in for Minecraft's Packet: marker for what a connection sends.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
