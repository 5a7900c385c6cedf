// Stand-in for GeckoLib's GeoAnimatable: marks an object animated by GeckoLib.
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
