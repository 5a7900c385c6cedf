// Stand-in for FML's FMLEnvironment: this is a development run, not production; the client side is present.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final boolean production = false;
    public static final Dist dist = Dist.CLIENT;
}
