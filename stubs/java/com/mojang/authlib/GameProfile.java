// Stand-in for authlib's GameProfile: an id, a name and a property map.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;
import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    /**
     * Null id or name is accepted here, while authlib's constructor rejects either with a
     * NullPointerException.
     */
    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getId() { return id; }
    public String getName() { return name; }
    public PropertyMap getProperties() { return properties; }
    @Override public boolean equals(Object o) { return o instanceof GameProfile p && Objects.equals(id, p.id) && Objects.equals(name, p.name); }
    @Override public int hashCode() { return Objects.hash(id, name); }
    @Override public String toString() { return "GameProfile{" + id + ", " + name + "}"; }
}
