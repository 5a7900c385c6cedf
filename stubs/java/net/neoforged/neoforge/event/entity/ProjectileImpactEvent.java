// Stand-in for NeoForge's ProjectileImpactEvent.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends EntityEvent implements ICancellableEvent {
    /**
     * Stored, but unlike NeoForge's getRayTraceResult, never handed out.
     */
    private final HitResult ray;
    private final Projectile projectile;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) { super(projectile); this.projectile = projectile; this.ray = ray; }

    public Projectile getProjectile() { return projectile; }
}
