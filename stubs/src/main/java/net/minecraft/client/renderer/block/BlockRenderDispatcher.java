// Stand-in for Minecraft's BlockRenderDispatcher (host not available here): a block drawn as a model is a plain cube, one quad per side.
package net.minecraft.client.renderer.block;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public BakedModel getBlockModel(BlockState state) {
        boolean cube = !state.isAir() && state.getRenderShape() == RenderShape.MODEL;
        return (s, side, random) -> cube && side != null ? List.of(new BakedQuad(side)) : List.of();
    }
}
