// Stand-in for Minecraft (net.minecraft): NBT list tag holding tags of one element type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override public byte getId() { return TAG_LIST; }

    /** The id of the elements' type; TAG_END (0) while the list is empty. */
    public byte getElementType() { return type; }

    private void checkType(Tag tag, boolean mayChangeType) {
        Objects.requireNonNull(tag);
        if (type != TAG_END && tag.getId() != type && !mayChangeType)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of type " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }

    @Override public void add(int i, Tag tag) {
        checkType(tag, false);
        list.add(i, tag);
        type = tag.getId();
        modCount++;
    }

    @Override public Tag set(int i, Tag tag) {
        checkType(tag, list.size() == 1);
        Tag old = list.set(i, tag);
        type = tag.getId();
        return old;
    }

    @Override public Tag remove(int i) {
        Tag old = list.remove(i);
        modCount++;
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    public String getString(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag s ? s.value() : t.toString();
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * Converts any numeric tag, so a DoubleTag 2.7 gives 2 here; Minecraft gives 0 unless the
     * element is an IntTag.
     */
    public int getInt(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override public String getAsString() { return toString(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
