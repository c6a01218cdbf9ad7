// Stand-in for Minecraft (net.minecraft): binary NBT reader/writer (own format, see below).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Format: root = byte 10 + compound payload. Compound payload = entries (byte id, string key, payload)
 * ended by byte 0. List = byte element id, int size, payloads. String = int byte length + UTF-8.
 * Int array = int length + ints. Numbers use DataOutput's big-endian primitives.
 */
public final class NbtIo {
    private static final int MAX_DEPTH = 512, MAX_LEN = 1 << 24;

    private NbtIo() {}

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        writePayload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        int id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, got type " + id);
        return (CompoundTag) readPayload(id, in, 0);
    }

    static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.value());
        else if (tag instanceof IntTag t) out.writeInt(t.value());
        else if (tag instanceof LongTag t) out.writeLong(t.value());
        else if (tag instanceof FloatTag t) out.writeFloat(t.value());
        else if (tag instanceof DoubleTag t) out.writeDouble(t.value());
        else if (tag instanceof StringTag t) writeString(t.value(), out);
        else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.size());
            for (int v : t.getAsIntArray()) out.writeInt(v);
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.getElementType());
            out.writeInt(t.size());
            for (Tag e : t) writePayload(e, out);
        } else if (tag instanceof CompoundTag t) {
            for (String key : t.getAllKeys()) {
                Tag v = t.get(key);
                out.writeByte(v.getId());
                writeString(key, out);
                writePayload(v, out);
            }
            out.writeByte(Tag.TAG_END);
        } else throw new IOException("Unsupported tag type " + tag.getClass().getName());
    }

    static Tag readPayload(int id, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readString(in));
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readLength(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                int type = in.readByte(), n = readLength(in);
                if (type == Tag.TAG_END && n > 0) throw new IOException("Non-empty list without element type");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (int t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = readString(in);
                    c.put(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            // Short, byte-array and long-array payloads end up here and throw in this stub,
            // whereas Minecraft's reader accepts those type ids.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    private static int readLength(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > MAX_LEN) throw new IOException("Bad NBT length " + n);
        return n;
    }

    /**
     * Minecraft's NbtIo writes strings with DataOutput.writeUTF, a two-byte length and modified
     * UTF-8; this stub writes a four-byte byte count and standard UTF-8, so the two byte streams
     * do not match.
     */
    private static void writeString(String s, DataOutput out) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInput in) throws IOException {
        byte[] b = new byte[readLength(in)];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
