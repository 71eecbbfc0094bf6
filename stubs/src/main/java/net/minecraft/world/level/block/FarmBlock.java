// Stand-in for Minecraft's FarmBlock (host not available here): farmland that a falling creature tramples to dirt unless FarmlandTrampleEvent is cancelled.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class FarmBlock extends Block {
    public FarmBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // No mob-griefing rule or creature-size check applies here, and dirt is set without
        // pushing entities up, unlike Minecraft.
        if (!level.isClientSide && entity instanceof LivingEntity && level.random.nextFloat() < fallDistance - 0.5F
                && !NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, pos, state, fallDistance, entity)).isCanceled()) {
            level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        }
        super.fallOn(level, state, pos, entity, fallDistance);
    }
}
