// Stand-in for NeoForge (net.neoforged.api.distmarker): which side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
