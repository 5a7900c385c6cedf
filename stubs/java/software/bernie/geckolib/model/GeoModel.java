// Stand-in for GeckoLib's GeoModel: where an animatable's model and texture are, and the baked models by location.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** Baked models by location; no model files are read, so an unknown location bakes to no bones. */
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return BAKED.computeIfAbsent(location, l -> new BakedGeoModel(List.of()));
    }
}
