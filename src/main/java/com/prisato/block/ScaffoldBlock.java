package com.prisato.block;

import com.prisato.entity.WorkerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A temporary scaffold: on each scheduled tick it stays only while a worker or player is on or
 * near it, otherwise it removes itself.
 */
public class ScaffoldBlock extends Block {

    public ScaffoldBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only workers and players inside the inflated footprint keep the scaffold standing.
        AABB zone = new AABB(pos).inflate(1, 0, 1).expandTowards(0, 3, 0);
        boolean alive = !level.getEntitiesOfClass(LivingEntity.class, zone,
                e -> e instanceof WorkerEntity || e instanceof Player).isEmpty();
        if (alive) {
            level.scheduleTick(pos, this, 40); // 2 seconds
        } else {
            level.destroyBlock(pos, false); // removed without drops
        }
    }
}
