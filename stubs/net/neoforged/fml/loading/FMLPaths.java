// Stand-in for NeoForge's loader (net.neoforged.fml): the game folder and its config folder. The
// system property supernaturalcore.gamedir points the game folder elsewhere (default ./run).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("supernaturalcore.gamedir", "run")).toAbsolutePath();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
