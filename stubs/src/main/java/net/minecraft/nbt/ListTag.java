// Stand-in for Minecraft's ListTag (host not available here): an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public byte getElementType() { return type; }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }

    @Override public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override public Tag set(int i, Tag tag) {
        check(tag);
        return list.set(i, tag);
    }

    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type != TAG_END && tag.getId() != type && !list.isEmpty())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public ListTag getList(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
    private NumericTag number(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n : null; }
    /**
     * Any numeric element gives its int here; the game's ListTag returns 0 for every element that
     * is not an IntTag.
     */
    public int getInt(int i) { NumericTag n = number(i); return n == null ? 0 : n.getAsInt(); }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public String getAsString() { return list.toString(); }
    @Override public String toString() { return getAsString(); }
}
