// Stand-in for Minecraft's HumanoidMobRenderer (host not available here): a mob renderer with a humanoid model; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends EntityRenderer<T> {
    /**
     * Drops model and shadowRadius; the game's renderer keeps both.
     */
    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
    }
}
