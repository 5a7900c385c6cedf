// Stand-in for the core mod's com.alvevo.authcore.api.TouchEvent: one authority touching an entity,
// posted on the game bus.
package com.alvevo.authcore.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

public class TouchEvent extends Event {
    private final Entity by, target;
    private final String kind;

    public TouchEvent(Entity by, ResourceLocation authority, Ability ability, String kind, Entity target, Vec3 at) {
        this.by = by; this.kind = kind; this.target = target;
    }

    public static void post(Entity by, ResourceLocation authorityId, Ability ability, String kind, Entity target, Vec3 at) {
        NeoForge.EVENT_BUS.post(new TouchEvent(by, authorityId, ability, kind, target, at));
    }

    public boolean is(String kind) { return this.kind.equals(kind); }
    public Entity by() { return by; }
    public Entity target() { return target; }
}
