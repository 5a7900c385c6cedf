// Stand-in for FML's FMLPaths: the game directory (./run unless loadAbsolutePaths sets another root).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    private static Path root = Path.of("run").toAbsolutePath();

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return relative.isEmpty() ? root : root.resolve(relative); }

    public static void loadAbsolutePaths(Path rootPath) { root = rootPath.toAbsolutePath(); }
}
