// Stand-in for Minecraft's MoveControl (host not available here): walks the mob straight toward the wanted position at its movement speed, jumping up one-block steps.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    /** Blocks per tick a mob walks per unit of movement speed (a 0.25 speed mob walks about 2.2 blocks a second). */
    private static final double WALK_FACTOR = 0.45;
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        double dy = wantedY - mob.getY();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-4) {
            mob.setZza(0);
            return;
        }
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setZza((float) Math.min(speed * WALK_FACTOR, dist));
        boolean stepAhead = dy > mob.maxUpStep() && dist < Math.max(1.0F, mob.getBbWidth());
        if (mob.onGround() && (stepAhead || mob.horizontalCollision)) {
            mob.getJumpControl().jump();
        }
    }

    public enum Operation { WAIT, MOVE_TO }
}
