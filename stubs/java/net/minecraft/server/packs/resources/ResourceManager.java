// Stand-in for Minecraft's ResourceManager: finds "ns:path" as /<root>/<ns>/<path> on the classpath
// (root "assets" for the client's manager, "data" for the server's).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    default InputStream open(ResourceLocation location) throws IOException {
        Resource r = getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        return r.open();
    }

    /** The classpath-backed manager for one root ("assets" or "data"). */
    static ResourceManager classpath(String root) {
        return location -> {
            URL url = ResourceManager.class.getResource("/" + root + "/" + location.getNamespace() + "/" + location.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url));
        };
    }
}
