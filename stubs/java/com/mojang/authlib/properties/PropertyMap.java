// Stand-in for authlib's PropertyMap: named string properties (e.g. "textures") in a plain map.
package com.mojang.authlib.properties;

import java.util.HashMap;

public class PropertyMap extends HashMap<String, String> {
}
