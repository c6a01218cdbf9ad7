// Stand-in for Minecraft (net.minecraft): thrown for an invalid resource location.
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ResourceLocationException(String message) { super(message); }
    public ResourceLocationException(String message, Throwable cause) { super(message, cause); }
}
