// Stand-in for Minecraft's FloatGoal (host not available here): kept on the mob; floating in water is the navigation's canFloat.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
    }
}
