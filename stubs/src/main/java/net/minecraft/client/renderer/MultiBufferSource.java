// Stand-in for Minecraft's MultiBufferSource (host not available here): buffers count the quads put in them per pass; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> pending = new LinkedHashMap<>();
        /** Stand-in: quads ended per pass this frame (the console prints them; the client clears them each frame). */
        public final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return (pose, quad, r, g, b, a, light, overlay) -> pending.merge(type, 1, Integer::sum);
        }

        public void endBatch(RenderType type) {
            Integer n = pending.remove(type);
            if (n != null) drawn.merge(type, n, Integer::sum);
        }
    }
}
