// Stand-in for Minecraft's Path (host not available here): a straight-line route to one target cell; it reaches when the target cell can be stood in.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reached;
    private boolean done;

    public Path(BlockPos target, boolean reached) {
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() { return reached; }
    public BlockPos getTarget() { return target; }
    public boolean isDone() { return done; }
    /**
     * One advance finishes this path. Minecraft's Path needs one advance per node.
     */
    public void advance() { done = true; }
}
