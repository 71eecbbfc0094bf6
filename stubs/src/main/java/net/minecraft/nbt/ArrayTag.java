// Stand-in for Minecraft's ByteArrayTag/IntArrayTag/LongArrayTag (host not available here): a primitive array NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Objects;

class ArrayTag implements Tag {
    final byte id;
    final Object array;

    ArrayTag(byte id, Object array) {
        this.id = id;
        this.array = array;
    }

    @Override public byte getId() { return id; }

    @Override public Tag copy() {
        Object c = Array.newInstance(array.getClass().getComponentType(), Array.getLength(array));
        System.arraycopy(array, 0, c, 0, Array.getLength(array));
        return new ArrayTag(id, c);
    }

    @Override public void write(DataOutput out) throws IOException {
        int n = Array.getLength(array);
        out.writeInt(n);
        if (array instanceof byte[] b) out.write(b);
        else if (array instanceof int[] a) for (int v : a) out.writeInt(v);
        else for (long v : (long[]) array) out.writeLong(v);
    }

    @Override public String getAsString() {
        StringBuilder sb = new StringBuilder("[").append(id == TAG_BYTE_ARRAY ? "B;" : id == TAG_INT_ARRAY ? "I;" : "L;");
        // Elements print bare, where the game's string form adds a suffix to each byte and long,
        // such as 1b or 1L.
        for (int i = 0; i < Array.getLength(array); i++) sb.append(i > 0 ? "," : "").append(Array.get(array, i));
        return sb.append(']').toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof ArrayTag t && t.id == id && Objects.deepEquals(t.array, array);
    }
    /**
     * Hashes only the id and length, where the game's array tags hash the elements as well.
     */
    @Override public int hashCode() { return Objects.hash(id, Array.getLength(array)); }
    @Override public String toString() { return getAsString(); }
}
