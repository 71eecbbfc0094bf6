// Stand-in for Minecraft's NbtAccounter (host not available here): caps the bytes and depth an NBT read may use.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private final int maxDepth;
    private long usage;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE, 512); }

    public void accountBytes(long bytes) {
        // Usage grows even when refused; the game checks first and leaves usage unchanged.
        usage += bytes;
        if (usage > quota) throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }

    void checkDepth(int depth) {
        if (depth > maxDepth) throw new NbtAccounterException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
    }

    public static class NbtAccounterException extends RuntimeException {
        public NbtAccounterException(String message) { super(message); }
    }
}
