// Stand-in for Minecraft's BakedQuad (host not available here): one face of a block model, without vertex data.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    public BakedQuad(Direction direction) {
    }
}
