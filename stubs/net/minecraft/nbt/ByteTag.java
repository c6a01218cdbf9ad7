// Stand-in for Minecraft (net.minecraft): NBT byte tag (booleans are 0/1).
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    /**
     * Always new; Minecraft caches a tag per byte.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "b"; }
}
