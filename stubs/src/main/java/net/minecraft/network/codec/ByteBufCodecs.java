// Stand-in for Minecraft's ByteBufCodecs (host not available here): codecs for plain values on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxChars) {
        return StreamCodec.of((buf, s) -> {
            // Limits here throw IllegalStateException, where the game throws netty's
            // EncoderException on write and DecoderException on read, and the UTF-8 byte length is
            // not checked on write.
            if (s.length() > maxChars) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxChars + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            VarInt.write(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxChars * 3 || n < 0 || n > buf.readableBytes())
                throw new IllegalStateException("Bad string length " + n + " (max " + maxChars * 3 + ")");
            String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
            buf.skipBytes(n);
            if (s.length() > maxChars) throw new IllegalStateException("String too long: " + s.length() + " > " + maxChars);
            return s;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalStateException("List too big: " + list.size() + " > " + maxSize);
            VarInt.write(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
            List<V> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(element.decode(buf));
            return out;
        });
    }
}
