// Stand-in for Minecraft's ClientboundGameEventPacket: a game event (e.g. the elder guardian's curse) for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundGameEventPacket implements Packet<Object> {
    public static final Type GUARDIAN_ELDER_EFFECT = new Type(10);

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) { this.event = event; this.param = param; }


    public record Type(int id) {}
}
