// Stand-in for FML's FMLPaths (host not available here): the game directory is the working directory (or -DgameDir).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return Path.of(System.getProperty("gameDir", System.getProperty("user.dir"))).toAbsolutePath();
    }
}
