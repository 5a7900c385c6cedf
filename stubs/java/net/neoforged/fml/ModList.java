// Stand-in for FML's ModList: which mods count as loaded (the mod itself, its core, Re:Magic and Tensura).
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = Set.of("minecraft", "neoforge", "reauthlust", "reauthcore", "remagic", "tensura");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
