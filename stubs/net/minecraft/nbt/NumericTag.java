// Stand-in for Minecraft (net.minecraft): shared base of the numeric NBT tags.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    default int getAsInt() { return getAsNumber().intValue(); }
    default long getAsLong() { return getAsNumber().longValue(); }
    default double getAsDouble() { return getAsNumber().doubleValue(); }
    default float getAsFloat() { return getAsNumber().floatValue(); }
    default byte getAsByte() { return getAsNumber().byteValue(); }
    default String getAsString() { return toString(); }
}
