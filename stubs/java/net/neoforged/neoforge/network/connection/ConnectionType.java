// Stand-in for NeoForge's ConnectionType: the kind of connection a buffer belongs to.
package net.neoforged.neoforge.network.connection;

public enum ConnectionType {
    NEOFORGE, OTHER;

}
